/*
 * Shows a fixed title and message from string resources in an AlertDialog with one button. The
 * fragment takes no arguments and holds no state, so it can be recreated as it is.
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.galverex.unicorn.R;

/**
 * 申请周期说明（我的钱包里申请周期旁的问号）。只显示固定文字，没有参数和回调。
 */
public class ExplainDialog extends DialogFragment {

    public static final String TAG = "ExplainDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.explain_apply_title);
        builder.setMessage(R.string.explain_apply_content);
        // The button only closes the dialog.
        builder.setPositiveButton(R.string.explain_apply_ok, null);
        return builder.create();
    }
}
