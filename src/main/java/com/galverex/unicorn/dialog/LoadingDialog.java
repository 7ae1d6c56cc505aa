/*
 * Keeps one spinner ProgressDialog in a process-wide singleton; the dialog cannot be closed with
 * back or an outside touch. show replaces any current dialog, dismiss cancels it, and distroy also
 * releases the context and clears the singleton.
 */
package com.galverex.unicorn.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 显示加载Dialog
 */

public class LoadingDialog {
    private static LoadingDialog instance;
    private ProgressDialog loadingDialog;
    private Context mContext;

    /**
     * Synchronized lazy creation, so concurrent first calls share one holder.
     */
    public static synchronized LoadingDialog newInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public void show(Context context) {
        // Each call closes the ProgressDialog shown before, then creates a new one and replaces
        // the held reference.
        dismiss();
        mContext = context;
        loadingDialog = new ProgressDialog(mContext);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();
    }

    /**
     * The reference is kept after cancel, so repeated calls simply cancel the same dialog again.
     */
    public void dismiss() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    public void distroy() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        mContext = null;
        // Clearing the static field makes the next newInstance create a new holder.
        instance = null;
    }
}
