/*
 * Shows a list of strings in a top-anchored dialog and reports the tapped row's position.
 * newInstance stores the titles and a vertical offset as arguments. onCreateDialog fills a
 * RecyclerView through TeamLevelAdapter and forwards its selection to the OnItemSelectedListener
 * before dismissing. It then places the window at that offset, at full screen width and half the
 * screen height.
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.TeamLevelAdapter;

import java.util.ArrayList;

public class SelectBusinessDialog extends DialogFragment{

    public static final String TAG = "SelectBusinessDialog";
    private OnItemSelectedListener mOnItemSelectedListener;
    private int select = 0;
    /**
     * Bundle key for the title list; its value only has to match between newInstance and
     * onCreateDialog.
     */
    private static final String PARAM_LIST = "SwitchPackDialog";
    private static final String PARAM_Y = "y";

    public static SelectBusinessDialog newInstance(ArrayList<String> titles,int y) {
        SelectBusinessDialog fragment = new SelectBusinessDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(PARAM_LIST,titles);
        args.putInt(PARAM_Y,y);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_level, null);
        builder.setView(view);

        ArrayList<String> list = new ArrayList<>();

        // The titles are copied into a new list, so the adapter does not hold the Bundle's own
        // list.
        if(getArguments() != null){
            list.addAll(getArguments().getStringArrayList(PARAM_LIST));
        }
        if (list !=null){
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            TeamLevelAdapter adapter = new TeamLevelAdapter(list, getActivity());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemSelectedListener(new TeamLevelAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(position);
                    }
                    // The dialog closes on every selection, whether or not a listener is set.
                    dismiss();
                }
            });
        }

        AlertDialog dialog = builder.create();
        // 设置Dialog出现方式
        Window window = dialog.getWindow();
        assert window != null;
        // With top gravity, wl.y below is the distance from the top edge, so the caller's y
        // decides where the list starts.
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.dialogAnim);

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getArguments().getInt(PARAM_Y);
        wl.width = getResources().getDisplayMetrics().widthPixels;
        // Half the display height in pixels, truncated: a 1920-pixel-high display gives 960.
        wl.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
        window.setAttributes(wl);
        return dialog;

    }

    public void setOnItemSelectedListener(@Nullable SelectBusinessDialog.OnItemSelectedListener listener){
        mOnItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener{
        void onItemSelected(int position);
    }


}
