/*
 * Builds a title, message and confirm/cancel AlertDialog around one fragment kept in a static
 * field. newInstance fills the arguments, and onCreateDialog builds the dialog from them. Both
 * buttons route through DetachableClickListener wrappers, which call onDismiss, and the positive
 * one then calls OnConfirmListener. onDismiss and onDestroy clear the static field, so the next
 * newInstance creates a new fragment; onDestroy also sets the wrappers to drop their delegates
 * once the dialog window detaches.
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewTreeObserver;

/**
 * Shared confirm dialog, kept in the static instance field; one that is shown is not reused.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreateDialog.
     */
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_HINT = "hint";
    public static final String PARAM_BTN_RIGHT_NAME = "btnRightName";

    public static ConfirmDialog instance = null;
    public static final String TAG = "ConfirmDialog";

    private OnConfirmListener mOnClickListener;
    /**
     * Wrapped so that the delegate, which holds this fragment, can be dropped after the window
     * detaches.
     */
    private DetachableClickListener cancelListener = DetachableClickListener.newInstance(new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onDismiss(mDialog);
        }
    });
    /**
     * onDismiss runs first and sets instance to null, so a newInstance call made inside OnConfirm
     * gets a new fragment.
     */
    private DetachableClickListener clickListener = DetachableClickListener.newInstance(new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onDismiss(mDialog);
            if (mOnClickListener != null) {
                mOnClickListener.OnConfirm();
            }
        }
    });
    private AlertDialog mDialog;

    public static ConfirmDialog newInstance(String title, String hint, String btnRightName, Context context) {
        // Reuses the existing instance and overwrites its arguments while it is not shown. A call
        // while it is shown builds a new fragment, since a shown one can take no new arguments.
        if (instance == null || instance.isAdded()) {
            instance = new ConfirmDialog();
        }

        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_HINT, hint);
        args.putString(PARAM_BTN_RIGHT_NAME, btnRightName);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // These defaults apply only when there are no arguments; a fragment from newInstance
        // always has them, and a null passed in arrives as null.
        String title = "提示";
        String message = "";
        String btnRightName = "确认";
        if (getArguments() != null) {
            title = getArguments().getString(PARAM_TITLE);
            message = getArguments().getString(PARAM_HINT);
            btnRightName = getArguments().getString(PARAM_BTN_RIGHT_NAME);
        }
        // The negative label is fixed; only the positive label comes from the arguments.
        builder.setNegativeButton("取消", cancelListener);
        builder.setPositiveButton(btnRightName, clickListener);
        mDialog = builder.create();
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        return mDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A null is ignored and the previous listener is kept; only onDestroy clears it.
     */
    public void setOnClickListener(@Nullable OnConfirmListener listener) {
        if (listener != null) {
            mOnClickListener = listener;
        }
    }

    /**
     * clearOnDetach needs mDialog, so it must run before mDialog is set to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelListener.clearOnDetach(mDialog);
        clickListener.clearOnDetach(mDialog);
        mOnClickListener = null;
        mDialog = null;
        instance = null;
    }

    /**
     * The static instance is cleared before the default dismissal runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        instance = null;
        super.onDismiss(dialog);
    }

    public interface OnConfirmListener {
        void OnConfirm();
    }

    /**
     * Forwards clicks to its delegate until clearOnDetach's window listener sets the delegate to
     * null; after that, clicks do nothing.
     */
    public static class DetachableClickListener implements DialogInterface.OnClickListener {

        private DialogInterface.OnClickListener delegateOrNull;

        public static DetachableClickListener newInstance(DialogInterface.OnClickListener delegate) {
            return new DetachableClickListener(delegate);
        }

        private DetachableClickListener(DialogInterface.OnClickListener delegate) {
            delegateOrNull = delegate;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (delegateOrNull != null) {
                delegateOrNull.onClick(dialog, which);
            }
        }

        /**
         * The delegate is dropped only when the dialog's decor view is detached from its window,
         * not when this is called; addOnWindowAttachListener requires API level 18.
         */
        void clearOnDetach(Dialog dialog) {
            dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                }

                @Override
                public void onWindowDetached() {
                    delegateOrNull = null;
                }
            });
        }
    }
}
