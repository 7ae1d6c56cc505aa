/*
 * Shows a grid picker dialog for one of three filter kinds chosen by the type argument, with a
 * matching title and option list. The options go to FundSelectAdapter, whose item taps are passed
 * on to OnItemClickListener with the position, the type and the option text. The dialog closes
 * itself only through the cancel button, so the host decides whether to dismiss after a pick.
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
import android.widget.GridView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.FundSelectAdapter;
import com.galverex.unicorn.util.UserLevelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单筛选对话框
 */

public class FundSelectDialog extends DialogFragment {
    /**
     * Argument key for the filter kind, written by newInstance and read in onCreateDialog.
     */
    private static final String TYPE = "type";
    public static final String TAG = "FundSelectDialog";
    // 选择类型
    public static final int ORIGIN_SELECT = 1;  // 订单来源
    public static final int INCOME_SELECT = 2;  // 收入类型
    public static final int STATUS_SELECT = 3;  // 结算状态

    /**
     * Replaced in onCreateDialog by the argument, which falls back to ORIGIN_SELECT if the key is
     * missing.
     */
    private int type = ORIGIN_SELECT;
    /**
     * Option labels in grid order; the position from the adapter indexes this list.
     */
    private List<String> datas;
    private View rootView;
    private OnItemClickListener onItemClickListener;

    public static FundSelectDialog newInstance(int type) {
        FundSelectDialog fragment = new FundSelectDialog();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);

        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fund_select, null);
        // Must be read before initView, whose switch picks the title and options from type;
        // getArguments is assumed non-null, as newInstance provides.
        type = getArguments().getInt(TYPE, ORIGIN_SELECT);
        initView();
        builder.setView(rootView);

        AlertDialog dialog = builder.create();
        setAlpha(dialog);

        return dialog;
    }

    private void initView() {
        final GridView gridView = rootView.findViewById(R.id.gridView);
        TextView cancel = rootView.findViewById(R.id.action_cancel);
        TextView title = rootView.findViewById(R.id.tv_fund_select_title);

        datas = new ArrayList<>();
        // For an unknown type the title keeps its layout text and the list stays empty, so the
        // grid shows no options.
        switch (type) {
            case ORIGIN_SELECT:
                title.setText("选择订单渠道");
                datas.add("全部");
                datas.add("淘宝");
                datas.add("京东");
                datas.add("拼多多");
                break;

            case INCOME_SELECT:
                title.setText("选择收入类型");
                datas.add("全部");
                datas.add("自购单");
                // This option is conditional, so later positions shift: if isNormalOrSuper is
                // true, 分享单 is at position 2, otherwise at 3. Receivers should therefore rely on
                // the value, not the position.
                if (!UserLevelUtils.isNormalOrSuper()) {
                    datas.add("被动单");
                }
                datas.add("分享单");
                break;

            case STATUS_SELECT:
                title.setText("选择结算状态");
                datas.add("全部");
                datas.add("未结算");
                datas.add("已结算");
                datas.add("退款");
                break;
        }

        FundSelectAdapter adapter = new FundSelectAdapter(getActivity(), datas);
        gridView.setAdapter(adapter);
        // The text is looked up in datas at tap time; if no listener is set, the tap is ignored.
        adapter.setOnItemClickListener(new FundSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, type, datas.get(position));
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A transparent window background leaves only what the layout draws itself.
     */
    private void setAlpha(AlertDialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int type, String value);
    }
}
