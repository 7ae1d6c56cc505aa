/*
 * Shows a six-digit payment password entry driven by a numeric keypad grid. Taps on the grid fill
 * or clear six TextViews in order, tracked by currentIndex, and show or hide the matching dot
 * image. The watcher on the sixth TextView then joins all six digits and hands them to the
 * registered listener. valueList maps each grid position to the digit it enters.
 */
package com.galverex.unicorn.pay.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverex.unicorn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义带支付键盘的密码输入框
 */

public class PayPasswordView extends RelativeLayout {

    private OnPayPwdInputFinishListener mOnInputFinishListener;

    private NumberKeyboardView keyboardView;
    private TextView[] tvArray;//用来显示密码的textView
    private ImageView[] ivArray;//密码点
    private int currentIndex = -1;//用于记录当前输入密码格位置
    /**
     * Twelve entries in grid order: positions 0 to 8 hold "1" to "9", position 10 holds "0", and
     * positions 9 and 11 hold empty names.
     */
    private List<ArrayMap<String, String>> valueList;

    public PayPasswordView(Context context) {
        super(context);
        init(context);
    }

    public PayPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PayPasswordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_pay_password, this, true);
        keyboardView = view.findViewById(R.id.numberKeyboard);

        // These TextViews are created in code and not added to this view here; they only hold the
        // digits, while ivArray gives the visible feedback.
        tvArray = new TextView[6];
        for (int i = 0; i < 6; i++) {
            tvArray[i] = new TextView(context);
        }

        ivArray = new ImageView[6];
        ivArray[0] = view.findViewById(R.id.iv_pwd_1);
        ivArray[1] = view.findViewById(R.id.iv_pwd_2);
        ivArray[2] = view.findViewById(R.id.iv_pwd_3);
        ivArray[3] = view.findViewById(R.id.iv_pwd_4);
        ivArray[4] = view.findViewById(R.id.iv_pwd_5);
        ivArray[5] = view.findViewById(R.id.iv_pwd_6);

        // Order matters: valueList and the grid listener must exist before input arrives, and
        // setListener needs tvArray already filled.
        initValueData();
        initGridView();
        setListener();
    }

    private void initValueData() {
        valueList = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            ArrayMap<String, String> map = new ArrayMap<>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", "");
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else if (i == 12) {
                map.put("name", "");
            }
            valueList.add(map);
        }
    }

    private void initGridView() {
        GridView gridView = keyboardView.getGridView();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //位置为9和11的按钮有特定的功能
                if (position == 9 || position == 11) {
                    // Position 9 is a blank key and does nothing; only position 11 deletes.
                    if (position == 11) {
                        // True whenever at least one box is filled; clears the last filled box and
                        // its dot, then steps back so the next digit overwrites that slot.
                        if (currentIndex - 1 >= -1) {
                            tvArray[currentIndex].setText("");
                            ivArray[currentIndex].setVisibility(INVISIBLE);
                            currentIndex--;
                        }
                    }
                } else {
                    // Advances only while fewer than six boxes are filled, so a seventh tap is
                    // ignored. Example: with currentIndex 2, tapping position 10 sets box 3 to "0"
                    // and shows its dot.
                    if (currentIndex >= -1 && currentIndex < 5) {//判断输入位置————要小心数组越界
                        currentIndex++;
                        tvArray[currentIndex].setText(valueList.get(position).get("name"));
                        ivArray[currentIndex].setVisibility(VISIBLE);
                    }
                }
            }

        });
    }

    private void setListener() {
        tvArray[5].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //在6个输入框都被输入值时...
            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the sixth box gains a digit; clearing it leaves length 0, so a
                // delete never reports a password.
                if (s.toString().length() == 1) {
                    String tempPwd = "";
                    for (int i = 0; i < 6; i++) {
                        tempPwd += tvArray[i].getText().toString().trim();
                    }
                    // Without a listener the finished password is simply dropped.
                    if (mOnInputFinishListener != null) {
                        mOnInputFinishListener.onInputFinish(tempPwd);//暴露接口
                    }
                }
            }
        });
    }

    public interface OnPayPwdInputFinishListener {
        void onInputFinish(String pwdString);
    }

    /**
     * Passing null stops further callbacks.
     */
    public void setOnInputFinishListener(@Nullable OnPayPwdInputFinishListener listener) {
        this.mOnInputFinishListener = listener;
    }
}
