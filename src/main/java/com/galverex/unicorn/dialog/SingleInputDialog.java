/*
 * Shows a title and a text field with a hint, both taken from the fragment arguments that
 * newInstance sets, plus cancel and confirm buttons. Cancel only closes the dialog. Confirm passes
 * the field's text, with leading and trailing whitespace removed, to the listener that is read at
 * click time.
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galverex.unicorn.R;

/**
 * 单行输入对话框（昵称、备注）。
 * Confirm hands the trimmed text to the listener and then closes the dialog: the nickname caller
 * never closes it itself. A caller that calls dismiss() again later (MemberAdapters) does no harm.
 */
public class SingleInputDialog extends DialogFragment {

    public static final String PARAM_TITLE = "title";
    public static final String PARAM_HINT = "hint";
    public static final String TAG = "SingleInputDialog";

    private OnConfirmListener mOnClickListener;

    public static SingleInputDialog newInstance(String title, String hint) {
        SingleInputDialog fragment = new SingleInputDialog();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_HINT, hint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_single_input, null);
        builder.setView(view);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        // The field is final so the confirm click can read its text when pressed, not when the
        // dialog is built.
        final EditText etInput = view.findViewById(R.id.et_input);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);

        // Without arguments, the title and hint stay as the layout defines them.
        if (getArguments() != null) {
            tvTitle.setText(getArguments().getString(PARAM_TITLE));
            etInput.setHint(getArguments().getString(PARAM_HINT));
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set after show(), so it can still be null here in theory.
                if (mOnClickListener != null) {
                    // Because of trim(), input of only spaces arrives as an empty string, and "
                    // Tom " arrives as "Tom".
                    mOnClickListener.OnConfirmClick(v, etInput.getText().toString().trim());
                }
                // The dialog is dismissed even when no listener is set, so confirm always closes
                // it.
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * This may be called before or after show(), because the field is read only when confirm is
     * clicked.
     */
    public void setOnClickListener(@Nullable OnConfirmListener listener) {
        mOnClickListener = listener;
    }

    public interface OnConfirmListener {
        void OnConfirmClick(View view, String text);
    }
}
