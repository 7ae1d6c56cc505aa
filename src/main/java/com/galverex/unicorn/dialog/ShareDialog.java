/*
 * Shows a grid of two share targets and a cancel button, and both leave through a 3D rotation.
 * onCreateDialog builds the parallel icons and menuList entries, hands them to GridAdapter and
 * wires the clicks. onResume plays the entry rotation on the same root view. A grid tap waits for
 * the exit rotation to end, then reports the view and position to the OnItemSelectedListener and
 * dismisses.
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.GridAdapter;
import com.galverex.unicorn.model.MenuBean;
import com.galverex.unicorn.util.AnimaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareDialog extends DialogFragment{

    public static final String TAG = "ShareDialog";
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Icon per grid cell. Index i here pairs with index i in menuList, so both must hold the same
     * number of entries in the same order.
     */
    private List<Integer> icons;
    private List<MenuBean> menuList;
    /**
     * Kept as a field because the click handlers and onResume animate this root view.
     */
    private View rootView;
    AlertDialog dialog;

    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_share, null);
        builder.setView(rootView);

        GridView gridView = rootView.findViewById(R.id.gridView);
        Button btnCancel = rootView.findViewById(R.id.btn_cancel);
        //图标
        icons = Arrays.asList(new Integer[]{R.drawable.ic_wx_friend,R.drawable.ic_wx_pyq});
        //初始化list数据
        initData();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal waits for the rotation's end callback, so the animation plays out
                // before the window closes.
                AnimaUtils.RightRotate3D(rootView, new AnimaUtils.AnimaStatusListener() {
                    @Override
                    public void onAnimationEnd() {
                        dismiss();
                    }
                });
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                AnimaUtils.RightRotate3D(rootView, new AnimaUtils.AnimaStatusListener() {
                    @Override
                    public void onAnimationEnd() {
                        if (mOnItemSelectedListener != null) {
                            // Position is the grid index: 0 for the first title and icon, 1 for
                            // the second.
                            mOnItemSelectedListener.onItemSelected(view,position);
                        }
                        dismiss();
                    }
                });
            }
        });
        GridAdapter adapter = new GridAdapter(getActivity(), icons, menuList, "shareMenu");
        gridView.setAdapter(adapter);
        dialog = builder.create();
        setAlpha(dialog);
        return dialog;
    }

    private void initData() {
        // Titles are in the same order as the icons.
        String[] title = {"微信好友","朋友圈"};
        menuList = new ArrayList<>();
        MenuBean bean1 = new MenuBean();
        bean1.setName(title[0]);
        menuList.add(bean1);
        MenuBean bean2 = new MenuBean();
        bean2.setName(title[1]);
        menuList.add(bean2);
    }

    private void setAlpha(AlertDialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the entry rotation also replays when the dialog returns to the
        // foreground.
        AnimaUtils.leftRotate3D(rootView);
    }

    public void setOnItemSelectedListener(@Nullable ShareDialog.OnItemSelectedListener listener){
        mOnItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener{
        void onItemSelected(View view, int position);
    }

}
