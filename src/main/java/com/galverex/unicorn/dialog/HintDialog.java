/*
 * Builds a one-button AlertDialog from a title, a hint and a button label that newInstance stores
 * in the fragment arguments, with a default for any missing value. The button click calls the
 * listener given to setOnClickListener. The field is only read when the click happens, so a caller
 * may attach the listener after show().
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * One-button notice (ConfirmDialog without the cancel button). The only way out is the button, so
 * the caller's OnConfirm always runs when the notice closes.
 */
public class HintDialog extends DialogFragment {

    public static final String PARAM_TITLE = "title";
    public static final String PARAM_HINT = "hint";
    public static final String PARAM_BTN_NAME = "btnName";

    public static final String TAG = "HintDialog";

    private OnConfirmListener mOnClickListener;

    /**
     * Any of the three may be null, because Bundle.getString with a default also returns that
     * default when the stored value is null.
     */
    public static HintDialog newInstance(String title, String hint, String btnName) {
        HintDialog fragment = new HintDialog();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_HINT, hint);
        args.putString(PARAM_BTN_NAME, btnName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = "提示";
        String message = "";
        String btnName = "确认";
        // The arguments are read on each creation, so a recreated fragment shows the same text.
        if (getArguments() != null) {
            title = getArguments().getString(PARAM_TITLE, title);
            message = getArguments().getString(PARAM_HINT, message);
            btnName = getArguments().getString(PARAM_BTN_NAME, btnName);
        }
        builder.setPositiveButton(btnName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The AlertDialog closes itself after this click.
                if (mOnClickListener != null) {
                    mOnClickListener.OnConfirm();
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Title and message are set on the built dialog, which shows an empty message when no hint
        // is given.
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Back and outside taps do not close it.
        setCancelable(false);
        return dialog;
    }

    public void setOnClickListener(@Nullable OnConfirmListener listener) {
        mOnClickListener = listener;
    }

    public interface OnConfirmListener {
        void OnConfirm();
    }
}
