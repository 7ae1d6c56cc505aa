/*
 * Shows a PayPasswordView in a full-width dialog at the bottom of the screen and reports the
 * password once the view signals that input is finished. The outer listener is optional and is
 * read only when the callback fires. Both that callback and the close button end in dismiss().
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.pay.keyboard.PayPasswordView;

/**
 * 底部弹出的支付密码输入框：6 位数字输完即回调并关闭。
 */
public class PayPasswordDialog extends DialogFragment {

    public static final String TAG = "PayPasswordDialog";

    private OnInputFinishListener mOnInputFinishListener;

    public static PayPasswordDialog newInstance() {
        return new PayPasswordDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the window attributes below set the size instead.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pay_password, null);
        builder.setView(view);

        PayPasswordView payPasswordView = view.findViewById(R.id.payPasswordView);
        TextView actionClose = view.findViewById(R.id.action_close);

        payPasswordView.setOnInputFinishListener(new PayPasswordView.OnPayPwdInputFinishListener() {
            @Override
            public void onInputFinish(String pwdString) {
                // The callback runs before the dialog is dismissed.
                if (mOnInputFinishListener != null) {
                    // The password string is passed on exactly as received, and this dialog keeps
                    // no copy of it.
                    mOnInputFinishListener.onInputFinish(pwdString);
                }
                dismiss();
            }
        });
        actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way calls no listener, so the caller receives no password.
                dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // 底部全宽显示
        Window window = dialog.getWindow();
        // The guard means a missing window skips only the placement and the dialog is still
        // returned.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim1);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            // The width is the screen width in pixels, and x and y of 0 keep the dialog flush
            // against the bottom edge.
            params.width = getResources().getDisplayMetrics().widthPixels;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    public void setOnInputFinishListener(@Nullable OnInputFinishListener listener) {
        mOnInputFinishListener = listener;
    }

    public interface OnInputFinishListener {
        void onInputFinish(String payPwd);
    }
}
