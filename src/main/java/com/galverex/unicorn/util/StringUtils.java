/*
 * Validates user-entered strings against fixed regular expressions, masks phone and order numbers,
 * shortens numbers and keywords for display, and styles a two-part label with spans. Each
 * validator passes the whole string to Pattern.matches, so the pattern must match the entire
 * input. A null argument throws instead of returning false.
 */
package com.galverex.unicorn.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.regex.Pattern;

/**
 * 使用String工具类
 */

public class StringUtils {

    // 11位手机号：1开头，第二位为3-9
    private static final String REGEX_MOBILE_PHONE = "^1[3-9][0-9]{9}$";

    /**
     * 验证手机号格式是否正确
     */
    public static boolean isMobilePhoneValid(String mobilePhone) {
        // Example: "13812345678" matches; "12812345678" fails on the second digit, and any
        // 10-digit number fails on length.
        return Pattern.matches(REGEX_MOBILE_PHONE, mobilePhone);
    }

    /**
     * 验证登陆密码长度(6-12位)
     */
    public static boolean isLoginPwdValid(String loginPwd) {
        // Counts UTF-16 chars: "abc123" (6) passes and "abc12" (5) fails; a null argument throws.
        return (loginPwd.length() >= 6 && loginPwd.length() <= 12);
    }


    public final static String REGEX_VERIFY_CODE = "^\\d{4,6}$";

    /**
     * 验证验证码
     */
    public static boolean isVerifyCodeValid(String verifyCode) {
        // Accepts 4 to 6 ASCII digits, such as "1234" or "123456".
        return Pattern.matches(REGEX_VERIFY_CODE, verifyCode);
    }

    public final static String REGEX_NUMERIC = "^[0-9]+$";

    public static boolean isNumericValid(String numeric) {
        return Pattern.matches(REGEX_NUMERIC, numeric);
    }


    public static final String REGEX_CHINESE = "^[\u4e00-\u9fa5]{2,9}$";

    /**
     * Accepts 2 to 9 characters from the CJK Unified Ideographs block; Latin letters, spaces or a
     * middle dot make the match fail.
     */
    public static boolean isChineseValid(String name) {
        return Pattern.matches(REGEX_CHINESE, name);
    }

    /**
     * Matches 15 digits, or 17 digits followed by a digit or an uppercase X.
     */
    public static final String REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";


    /**
     * Matches either an email-shaped address or the same 11-digit mobile format as
     * REGEX_MOBILE_PHONE.
     */
    public final static String REGEX_ALI_PAY_ACCOUNT =
            "(^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$)|(^1[3-9][0-9]{9}$)";

    public static boolean isAliPayAccountValid(String alipayAccount) {
        return Pattern.matches(REGEX_ALI_PAY_ACCOUNT, alipayAccount);
    }

    /**
     * 验证金额格式(小数点后最多两位)
     */
    private static final String REGEX_MONEY =
            "(^[1-9]([0-9]+)?(\\.[0-9]{1,2})?$)|(^(0){1}$)|(^[0-9]\\.[0-9]([0-9])?$)";

    /**
     * Examples: "12.5", "100", "0" and "0.05" pass; "01", "12.345" and ".5" fail.
     */
    public static boolean isMoneyValid(String money) {
        return Pattern.matches(REGEX_MONEY, money);
    }


    /**
     * 隐藏手机号的中间4位
     */
    public static String hideMobilePhone4(String phone) {
        String result = null;
        if (phone != null && phone.length() == 11) {
            // Keeps the first 3 and the last 4 digits, so "13812345678" becomes "138****5678";
            // input of any other length returns a fixed message instead.
            result = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        } else {
            result = "未绑定手机号码";
        }
        return result;
    }

    public final static String REGEX_PAY_PWD = "^\\d{6}$";

    public static boolean isPayPwdValid(String payPwd) {
        // Accepts exactly six ASCII digits.
        return Pattern.matches(REGEX_PAY_PWD, payPwd);
    }


    /**
     * 订单号隐藏后5位
     */
    public static String hideOrderNumber5(String orderNumber) {
        // Replaces the last five characters with asterisks, so "ABC123456" gives "ABC1*****".
        // Input shorter than five characters throws StringIndexOutOfBoundsException.
        if (TextUtils.isEmpty(orderNumber)) return "";
        else
            return orderNumber.substring(0, orderNumber.length() - 5) + "*****";
    }

    public static String keepNumTwoDigits(double value) {
        String result = String.valueOf(value);
        if (result.contains(".")) {
            // digits counts the dot plus the fraction. Cutting at the dot + 3 truncates without
            // rounding: 3.14159 gives "3.14", 2.999 gives "2.99", and 2.5 stays "2.5".
            int digits = result.length() - result.indexOf(".");
            if (digits > 3) {
                result = result.substring(0, result.indexOf(".") + 3);
            }
        }
        return result;
    }

    // 关键词显示 (加...)
    public static String hideKeyword(String keyword, int maxLength) {
        if (keyword != null) {
            char[] arrs = keyword.toCharArray();
            // Truncation also applies when the length equals maxLength. Example: "abc" with
            // maxLength = 3 gives "abc...".
            if (arrs.length >= maxLength) {
                keyword = keyword.substring(0, maxLength) + "...";
            }
        }
        return keyword;
    }

    /**
     * @param text     需要拼接字符串
     * @param sizeText 需要调整尺寸的字符串
     */
    public static SpannableString changeTextSizeAndColor(String text, String sizeText, float size, int redColor, int grayColor) {
        //通过Spannable对象控制文字的大小
        SpannableString shouldText = new SpannableString(text + sizeText);
        //将后半部分文字按 size 倍缩放
        shouldText.setSpan(new RelativeSizeSpan(size), text.length(),
                (text.length()) + sizeText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // A value of -1 leaves that part uncoloured. The first colour covers text and the second
        // covers sizeText, while the RelativeSizeSpan always scales sizeText.
        if (redColor != -1)
            shouldText.setSpan(new ForegroundColorSpan(redColor), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (grayColor != -1)
            shouldText.setSpan(new ForegroundColorSpan(grayColor), text.length(), text.length() + sizeText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return shouldText;
    }


    //返回指定字符串首次出现的位置
    public static int textContentCount(String allText, String selectText) {
        // Returns -1 when selectText does not occur in allText.
        return allText.indexOf(selectText);
    }


}
