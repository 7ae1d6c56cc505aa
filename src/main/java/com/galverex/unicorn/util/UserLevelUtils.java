/*
 * Maps the global User.level string onto membership tiers and uses that tier to fill a pair of
 * rebate labels for a coupon. Both labels are hidden unless the coupon carries both commission
 * values. Tourists and normal or super members see only the maximum rebate in red, and every other
 * level sees estimated and maximum earnings in orange.
 */
package com.galverex.unicorn.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.CouponBean;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UserLevelUtils {

    /**
     * Compared with User.level by exact string equality. The fields are public and not final, so
     * reassigning one changes every check.
     */
    public static String NORMAL_MEMBER = "普通会员";
    public static String SUPER_MEMBER = "超级会员";
    public static String OPERATOR = "运营商";
    public static String SERVICE_PROVIDER = "服务商";
    public static String SUPER_SERVICE_PROVIDER = "超级服务商";
    public static String OPERATE_CENTER = "运营中心";


    /** 返利标签设置 */
    public static void setRebateLabel(Context ctx, TextView tvPrefix, TextView tvVal, CouponBean data){

        if (ctx != null && data != null && !TextUtils.isEmpty(data.getMaxCommission()) && !TextUtils.isEmpty(data.getEstimateCommission())){
            // Prints at most two decimals and drops trailing zeros: "12.50" becomes 12.5 and "3.0"
            // becomes 3.
            NumberFormat df = new DecimalFormat("0.##");
            tvPrefix.setVisibility(View.VISIBLE);
            tvVal.setVisibility(View.VISIBLE);
            if(isNormalOrSuper() || isTourist()){
                tvPrefix.setText("超级返");
                tvVal.setText(String.format("最多返￥%s",df.format(Double.valueOf(data.getMaxCommission()))));

                tvPrefix.setBackground(ctx.getDrawable(R.drawable.btn_selector_15));
                tvVal.setBackground(ctx.getDrawable(R.drawable.btn_selector_15));
                tvVal.setTextColor(Color.parseColor("#ffff5353"));

            }else {
                tvPrefix.setText(String.format("预估赚￥%s",df.format(Double.valueOf(data.getEstimateCommission()))));
                tvVal.setText(String.format("最多赚￥%s",df.format(Double.valueOf(data.getMaxCommission()))));

                tvPrefix.setBackground(ctx.getDrawable(R.drawable.btn_selector_15));
                tvVal.setBackground(ctx.getDrawable(R.drawable.btn_selector_20));
                tvVal.setTextColor(Color.parseColor("#FF9100"));

            }

        }else {
            // INVISIBLE instead of GONE keeps the labels' space in the layout.
            tvPrefix.setVisibility(View.INVISIBLE);
            tvVal.setVisibility(View.INVISIBLE);
        }
    }



    /** 是否是游客（未登录，无等级） */
    public static boolean isTourist(){
        // A null or empty level both count as a tourist.
        return TextUtils.isEmpty(User.level);
    }

    /** 是否是超级会员 */
    public static boolean isSuper(){
        return TextUtils.equals(User.level, SUPER_MEMBER);
    }

    /** 是否是普通会员 */
    public static boolean isNormal(){
        return TextUtils.equals(User.level,NORMAL_MEMBER);
    }

    /** 是否是服务商 */
    public static boolean isService(){
        return TextUtils.equals(User.level,SERVICE_PROVIDER);
    }

    /** 是否是普通会员或超级会员 */
    public static boolean isNormalOrSuper(){
        // Gives the same result as isNormal() || isSuper().
        return TextUtils.equals(User.level,NORMAL_MEMBER) || TextUtils.equals(User.level,SUPER_MEMBER);
    }




}
