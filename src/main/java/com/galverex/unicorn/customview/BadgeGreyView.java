/*
 * Compound view that shows the message icon with a count bubble. It inflates the custom_badge
 * layout into itself, and later calls change only the bubble text and whether it is visible.
 */
package com.galverex.unicorn.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverex.unicorn.R;

public class BadgeGreyView extends RelativeLayout {


    private TextView tvNum;

    public BadgeGreyView(Context context) {
        super(context);
        init(context);
    }

    public BadgeGreyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BadgeGreyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BadgeGreyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot set to true, inflate returns this view, so the lookups below search
        // the badge layout just added.
        View rootView = LayoutInflater.from(context).inflate(R.layout.custom_badge, this, true);
        tvNum = rootView.findViewById(R.id.tv_num);
        ((ImageView) rootView.findViewById(R.id.iv_icon)).setImageResource(R.mipmap.ic_message);
    }

    /**
     * A count of 0 hides the bubble; 1 to 99 show the number; 100 or more show "99+". Any other
     * value below 100, such as -3, is shown as it is.
     */
    public void setMsgCount(int cnt) {

        if (cnt == 0) {
            tvNum.setVisibility(View.GONE);
        } else {
            tvNum.setVisibility(View.VISIBLE);
            if (cnt < 100) {
                tvNum.setText(String.valueOf(cnt));
            } else {
                tvNum.setText("99+");
            }
        }
    }

    /**
     * 设置是否显示数量
     *
     * @param isShow
     */
    public void setShowNum(boolean isShow) {
        // This changes only visibility, so showing the bubble after setMsgCount(0) shows the last
        // text it had.
        if (isShow) {
            tvNum.setVisibility(View.VISIBLE);
        } else {
            tvNum.setVisibility(View.GONE);
        }

    }


}
