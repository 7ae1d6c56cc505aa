/*
 * Inflates a layout that holds a GridView and fills it from the KEYS array through KeyAdapter, one
 * TextView per key. Every constructor runs init, so the grid and its adapter exist whether the
 * view is created in code or from XML. Click handling lives outside this class: callers get the
 * grid through getGridView and map a clicked position back to KEYS.
 */
package com.galverex.unicorn.pay.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverex.unicorn.R;

/**
 * 数字键盘：3 列 12 格，按网格顺序为 1-9、空白、0、删除。The keys only show; PayPasswordView sets the
 * GridView's item click listener and reads position 9 as no-op and 11 as delete.
 */
public class NumberKeyboardView extends RelativeLayout {

    /**
     * Array index is grid position: index 9 holds the empty string for the blank cell and index 11
     * the delete label.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};

    private GridView gridView;

    public NumberKeyboardView(Context context) {
        super(context);
        init(context);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the inflated layout becomes a child of this view and the
        // returned view is this view itself; findViewById then searches inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_number_keyboard, this, true);
        gridView = view.findViewById(R.id.gv_keyboard);
        gridView.setAdapter(new KeyAdapter());
    }

    public GridView getGridView() {
        return gridView;
    }

    private static class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return KEYS.length;
        }

        @Override
        public Object getItem(int position) {
            return KEYS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView key;
            // Reuses a recycled cell when the grid offers one and inflates a new one only when
            // there is none.
            if (convertView == null) {
                key = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_number_keyboard, parent, false);
            } else {
                key = (TextView) convertView;
            }
            key.setText(KEYS[position]);
            // 空白格不可点
            key.setEnabled(position != 9);
            return key;
        }

        /**
         * Returning false for position 9 makes the grid treat the blank cell as not clickable, so
         * taps on it do not reach the item click listener.
         */
        @Override
        public boolean isEnabled(int position) {
            return position != 9;
        }
    }
}
