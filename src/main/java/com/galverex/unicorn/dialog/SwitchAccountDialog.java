/*
 * Shows a list of accounts in a dialog at the bottom of the screen and reports which one was
 * picked. newInstance puts the list into the arguments as a Serializable. onCreateDialog inflates
 * the layout, lets initRecyclerView copy the list and attach an AccountAdapter, then sizes the
 * window to full width and half height. A tap always closes the dialog, but it only reaches the
 * OnItemSelectedListener when the tapped account is not already selected.
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.AccountAdapter;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.model.AccountBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwitchAccountDialog extends DialogFragment{

    public static final String TAG = "SwitchAccountDialog";
    private OnItemSelectedListener mOnItemSelectedListener;
    private List<AccountBean> data;
    private static final String PARAM_DATA = "data";
    private RecyclerView recyclerView;

    public static SwitchAccountDialog newInstance(List<AccountBean> list) {
        SwitchAccountDialog fragment = new SwitchAccountDialog();
        Bundle args = new Bundle();
        // The cast requires the list's runtime class to be Serializable, such as ArrayList;
        // otherwise it throws ClassCastException here.
        args.putSerializable(PARAM_DATA, (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_switch_account, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        builder.setView(rootView);
        // Assigned before initRecyclerView, which reads this field.
        recyclerView = rootView.findViewById(R.id.recyclerView);
        ImageButton actionCancel = rootView.findViewById(R.id.action_cancel);

        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        initRecyclerView();
        AlertDialog dialog = builder.create();
        // 设置Dialog出现方式
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim1);
        }
        if (window != null) {
            // Width is the full display width and height is half the display height in pixels.
            // With bottom gravity and a y of 0, the window sits on the bottom edge.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = 0;
            wl.width = getResources().getDisplayMetrics().widthPixels;
            wl.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            window.setAttributes(wl);
        }
        return dialog;

    }

    private void initRecyclerView() {

        // A fresh copy of the argument list, so the adapter and the selection check below read the
        // same entries by position.
        data = new ArrayList<>();
        if(getArguments() != null){
            data.clear();
            data.addAll((List<AccountBean>) getArguments().getSerializable(PARAM_DATA));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        AccountAdapter adapter = new AccountAdapter(data);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemSelectedListener(new AccountAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Dismisses first, so tapping the already selected account just closes the dialog
                // without a callback.
                dismiss();
                if(!data.get(position).isSelected() && mOnItemSelectedListener != null){
                    mOnItemSelectedListener.onItemSelected(position);
                }
            }
        });
    }


    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener listener){
        mOnItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener{
        void onItemSelected(int position);
    }

}
