/*
 * Lists the names passed as fragment arguments in a GridView inside a full-width dialog. The
 * dialog is pinned to the top of the screen and pushed down by the y offset. Picking a name
 * reports the clicked view and its position in the given list, then dismisses the dialog; any
 * other way of closing it reports nothing.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.galverex.unicorn.R;

import java.util.ArrayList;

/**
 * 栏目切换：屏幕顶部、按像素偏移 y 下移的栏目名网格。点一个栏目回调它的格子和位置，然后关闭。
 */
public class SwitchPackDialog extends DialogFragment {

    public static final String TAG = "SwitchPackDialog";
    private static final String PARAM_LIST = "packNames";
    private static final String PARAM_Y = "y";

    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * y is the vertical offset in pixels from the top edge, applied because the window gravity is
     * TOP.
     */
    public static SwitchPackDialog newInstance(ArrayList<String> packNames, int y) {
        SwitchPackDialog fragment = new SwitchPackDialog();
        Bundle args = new Bundle();
        // A null list is allowed; onCreateDialog then shows an empty grid.
        args.putStringArrayList(PARAM_LIST, packNames);
        args.putInt(PARAM_Y, y);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_switch_pack, null);
        builder.setView(view);

        // The names are copied into a fresh list, so the adapter never holds null.
        ArrayList<String> list = new ArrayList<>();
        int y = 0;
        if (getArguments() != null) {
            ArrayList<String> names = getArguments().getStringArrayList(PARAM_LIST);
            if (names != null) {
                list.addAll(names);
            }
            // getInt returns 0 when the key is absent, which matches the default above.
            y = getArguments().getInt(PARAM_Y);
        }

        GridView gridView = view.findViewById(R.id.gridView);
        // Each name is shown in R.id.tv_title of item_switch_pack. The adapter keeps list order,
        // so a grid position equals the caller's index.
        gridView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_switch_pack, R.id.tv_title, list));
        // Positions follow the list passed in, which the callers keep in tab order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemSelectedListener != null) {
                    // The callback runs before dismiss(), and the dialog closes whether or not a
                    // listener is set.
                    mOnItemSelectedListener.onItemSelected(view, position);
                }
                dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // With TOP gravity, the window's y value is measured down from the top edge.
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // For example, y 168 puts the dialog's top edge 168 px below the top of the window.
            wl.y = y;
            // The dialog spans the full screen width in pixels, and its height wraps the grid.
            wl.width = getResources().getDisplayMetrics().widthPixels;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
        return dialog;
    }

    public void setOnItemSelectedListener(@Nullable SwitchPackDialog.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);
    }
}
