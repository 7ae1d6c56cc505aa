/*
 * Shows a member-upgrade dialog at the bottom of the screen, full width, with a level name and fee
 * taken from its arguments. Confirm calls OnConfirmListener and then closes the dialog; the cancel
 * button only closes it.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galverex.unicorn.R;

/**
 * 底部弹出的会员升级对话框
 */
public class MemberUpgradeDialog extends DialogFragment {

    public static final String PARAM_NAME = "name";
    public static final String PARAM_FEE = "fee";

    public static final String TAG = "MemberUpgradeDialog";

    private OnConfirmListener mOnClickListener;

    /**
     * Both values are shown exactly as given, so the fee must arrive already formatted.
     */
    public static MemberUpgradeDialog newInstance(String name, String fee) {
        MemberUpgradeDialog fragment = new MemberUpgradeDialog();
        Bundle args = new Bundle();
        args.putString(PARAM_NAME, name);
        args.putString(PARAM_FEE, fee);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_upgrade, null);
        builder.setView(view);
        TextView tvName = view.findViewById(R.id.tv_rank);
        TextView tvFee = view.findViewById(R.id.tv_fee);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        ImageButton btnCancel = view.findViewById(R.id.btn_cancel);

        // getArguments is assumed non-null, as newInstance provides.
        tvName.setText(getArguments().getString(PARAM_NAME));
        tvFee.setText(getArguments().getString(PARAM_FEE));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    // The listener receives the confirm button's view; dismiss follows whether or
                    // not a listener is set.
                    mOnClickListener.OnConfirmClick(v);
                }
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        // 下半部居中显示
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        // The window animation comes from the dialogAnim1 style resource.
        window.setWindowAnimations(R.style.dialogAnim1);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // Display width in pixels makes the dialog as wide as the screen; together with BOTTOM
        // gravity and zero offsets, it sits against the bottom edge.
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        return dialog;
    }

    /**
     * Replaced on each call; null leaves confirm with dismissal only.
     */
    public void setOnClickListener(@Nullable OnConfirmListener listener) {
        mOnClickListener = listener;
    }

    public interface OnConfirmListener {
        void OnConfirmClick(View view);
    }
}
