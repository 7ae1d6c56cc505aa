/*
 * Shows clipboard text in a transparent dialog with three search buttons and a close icon. A
 * search button starts SearchGoodsActivity with the text and a numeric search type, then closes
 * the dialog. Every dismissal calls ClipUtils.clear. setClipData has to be called before the
 * dialog is created, because initView reads clipData while the view is being built.
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.SearchGoodsActivity;
import com.galverex.unicorn.tool.ClipUtils;

public class ClipDataDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Shown as the dialog title and sent as the search key; starts empty until setClipData runs.
     */
    private String clipData = "";
    private View rootView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated without a parent because the AlertDialog supplies the container once setView is
        // called.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_clip_data, null);
        builder.setView(rootView);

        initView();

        AlertDialog dialog = builder.create();
        // A transparent window background leaves only what the layout draws itself.
        setAlpha(dialog);

        return dialog;
    }

    private void initView() {
        if ("".equals(clipData)) {
            dismiss();
        }
        TextView clipTitle = rootView.findViewById(R.id.tv_clip_title);
        TextView actionSearchTaobao = rootView.findViewById(R.id.action_search_taobao);
        TextView actionSearchPdd = rootView.findViewById(R.id.action_search_pdd);
        TextView actionSearchJdCom = rootView.findViewById(R.id.action_search_jdcom);
        ImageView delete = rootView.findViewById(R.id.iv_delete);

        clipTitle.setText(clipData);

        actionSearchTaobao.setOnClickListener(this);
        actionSearchPdd.setOnClickListener(this);
        actionSearchJdCom.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    public void setClipData(String data) {
        clipData = data;
    }

    private void setAlpha(AlertDialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_delete) {
            dismiss();
        } else {
            // 1淘宝 2拼多多 3京东
            int searchType = 1;
            // The three search buttons map to types 1, 2 and 3; any other id keeps the default of
            // 1.
            switch (v.getId()) {
                case R.id.action_search_taobao:
                    searchType = 1;
                    break;
                case R.id.action_search_pdd:
                    searchType = 2;
                    break;
                case R.id.action_search_jdcom:
                    searchType = 3;
                    break;
            }
            // The search starts before dismiss, whose onDismiss then calls ClipUtils.clear.
            toSearch(searchType);
            dismiss();
        }
    }

    private void toSearch(int searchType) {
        Intent intent = new Intent(getActivity(), SearchGoodsActivity.class);
        // The keys are plain string literals, so the activity that reads them has to use the same
        // spelling.
        intent.putExtra("search_key", clipData);
        intent.putExtra("search_type", searchType);
        startActivity(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ClipUtils.clear();
    }
}
