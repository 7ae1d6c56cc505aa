/*
 * Shows a version update prompt with a description, a version label and either an update or an
 * install button. newInstance stores four arguments. onCreateDialog runs initView, which finds the
 * views, picks the button from isShowUpdate and fills the texts. It then runs initListener, which
 * needs those view fields to be set. Button taps go to the OnUpdateClickListener and do not close
 * the dialog; only the delete view dismisses it, and that view is hidden when isupdate is 1.
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galverex.unicorn.R;

/**
 * 版本更新Dialog
 **/

public class UpdateDialog extends DialogFragment {

    public static final String TAG = "UpdateDialog";
    private View rootView;
    private TextView mVersion;
    private Button mActionUpdate, mBtnInstall;
    /**
     * True shows the update button and false the install button; exactly one of the two is visible
     * after initView.
     */
    private boolean mIsShowUpdate;
    private OnUpdateClickListener onUpdateClickListener;
    private TextView mDelete, mTitle;


    public static UpdateDialog newInstance(String describe, String version, int isupdate, boolean isShowUpdate) {
        UpdateDialog fragment = new UpdateDialog();
        Bundle args = new Bundle();
        args.putString("describe", describe);
        args.putString("version", version);
        args.putInt("isupdate", isupdate);
        args.putBoolean("isShowUpdate", isShowUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_update, null);
        initView();
        initListener();
        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        setAlpha(dialog);
        return dialog;
    }

    private void initView() {
        mVersion = rootView.findViewById(R.id.tv_version);
        mActionUpdate = rootView.findViewById(R.id.btn_update);
        mBtnInstall = rootView.findViewById(R.id.btn_install);
        mTitle = rootView.findViewById(R.id.tv_title);
        mDelete = rootView.findViewById(R.id.tv_delete);
        // getArguments must be non-null here, so the dialog has to be created through newInstance.
        mIsShowUpdate = getArguments().getBoolean("isShowUpdate");
        if (mIsShowUpdate) {
            showUpdateButton();
        } else {
            showInstallButton();
        }
        setDescribeAndVersion();

    }

    private void initListener() {
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mActionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onUpdateClickListener != null) {
                    onUpdateClickListener.onUpdateClick();
                }
            }
        });

        mBtnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onUpdateClickListener != null) {
                    onUpdateClickListener.onInstallClick();
                }
            }
        });
    }

    /**
     * Public so a caller can switch buttons after creation. It touches view fields set in
     * initView, so it only works once onCreateDialog has run.
     */
    public void showInstallButton() {
        mActionUpdate.setVisibility(View.GONE);
        mBtnInstall.setVisibility(View.VISIBLE);
    }

    public void showUpdateButton() {
        mActionUpdate.setVisibility(View.VISIBLE);
        mBtnInstall.setVisibility(View.GONE);
    }

    private void setDescribeAndVersion() {

        // A null or empty description or version leaves whatever text the layout already shows.
        if(!TextUtils.isEmpty(getArguments().getString("describe"))){
            mTitle.setText(getArguments().getString("describe"));
        }

        if(!TextUtils.isEmpty(getArguments().getString("version"))){
            mVersion.setText(getArguments().getString("version"));
        }

        // An isupdate of 1 hides the delete view, which removes the dialog's own close control.
        // Any other value, or a missing key read as 0, keeps it.
        if (1 == getArguments().getInt("isupdate", 0)) {
            mDelete.setVisibility(View.GONE);
        }

    }

    public void setUpdateClickListener(@Nullable OnUpdateClickListener listener) {
        onUpdateClickListener = listener;
    }

    private void setAlpha(AlertDialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public interface OnUpdateClickListener {
        void onUpdateClick();
        void onInstallClick();
    }


}
