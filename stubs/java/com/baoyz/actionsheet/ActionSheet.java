/*
 * Stand-in for ActionSheet (com.baoyz.actionsheet), not served by Maven Central: an iOS-style
 * bottom sheet of buttons, shown as a support Fragment over the activity's content. A tap on an
 * "other" button closes the sheet and reports its index, the cancel button (or a tap outside, when
 * allowed, or Back) closes it as cancelled; onDismiss follows either way. Its colours and sizes
 * come from the activity theme (ActionSheetStyleiOS7 in res/values/stubs.xml; this build merges
 * the library's resources into the app's R).
 */
package com.baoyz.actionsheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galverex.unicorn.R;

/**
 * The Builder packs the titles and the outside-tap flag into the fragment's arguments, and show()
 * adds the sheet with a back-stack entry. onCreateView builds a dimmed backdrop and a bottom panel
 * from the theme and adds them straight to the activity's content view, returning no view of its
 * own. A tap calls dismiss, which pops the back stack and removes the fragment; onDestroyView,
 * which runs once that removal is carried out, takes the panel out and reports onDismiss. Only an
 * other button clears isCancel, after calling onOtherButtonClick. Other buttons get ids from 101
 * upward, so id 103 reports index 2.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    private static final int CANCEL_BUTTON_ID = 100;
    private static final int BG_VIEW_ID = 10;

    private boolean mDismissed = true;
    private boolean isCancel = true;
    private ActionSheetListener mListener;
    private View mView;
    private ViewGroup mGroup;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void show(FragmentManager manager, String tag) {
        if (!mDismissed || manager.isDestroyed()) {
            return;
        }
        mDismissed = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void dismiss() {
        if (mDismissed || getFragmentManager() == null) {
            return;
        }
        mDismissed = true;
        getFragmentManager().popBackStack();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    public void setActionSheetListener(ActionSheetListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = createView();
        mGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
        mGroup.addView(mView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View createView() {
        Context context = getActivity();
        TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, 0, 0);
        Drawable background = a.getDrawable(R.styleable.ActionSheet_actionSheetBackground);
        Drawable cancelBackground = a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground);
        int otherBackgroundColor = a.getColor(R.styleable.ActionSheet_otherButtonSingleBackground, Color.WHITE);
        int cancelTextColor = a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK);
        int otherTextColor = a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK);
        int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, dp(10));
        int spacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, dp(1));
        int cancelMarginTop = a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, dp(10));
        float textSize = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, dp(16));
        a.recycle();

        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        View bg = new View(context);
        bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
        bg.setId(BG_VIEW_ID);
        bg.setOnClickListener(this);
        parent.addView(bg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(padding, padding, padding, padding);
        panel.setBackground(background);
        // The panel takes its own taps, so only taps above it count as outside.
        panel.setClickable(true);

        String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                Button button = makeButton(context, titles[i], otherTextColor, textSize);
                button.setId(CANCEL_BUTTON_ID + i + 1);
                // Every other button gets the same flat colour from otherButtonSingleBackground,
                // whatever its place in the list, whereas the library picks top, middle, bottom or
                // single backgrounds by position.
                button.setBackground(new ColorDrawable(otherBackgroundColor));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    lp.topMargin = spacing;
                }
                panel.addView(button, lp);
            }
        }
        Button cancel = makeButton(context, getArguments().getString(ARG_CANCEL_BUTTON_TITLE), cancelTextColor, textSize);
        cancel.setId(CANCEL_BUTTON_ID);
        cancel.setBackground(cancelBackground != null ? cancelBackground : new ColorDrawable(Color.WHITE));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = cancelMarginTop;
        panel.addView(cancel, lp);

        parent.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return parent;
    }

    private Button makeButton(Context context, String title, int textColor, float textSize) {
        Button button = new Button(context);
        button.setText(title);
        button.setAllCaps(false);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setOnClickListener(this);
        return button;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onDestroyView() {
        if (mGroup != null && mView != null) {
            mGroup.removeView(mView);
        }
        mDismissed = true;
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == BG_VIEW_ID && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
            return;
        }
        dismiss();
        if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
            if (mListener != null) {
                mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
            }
            isCancel = false;
        }
    }

    public static class Builder {

        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private String mTag = "actionSheet";
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.mListener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionSheet show() {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
            bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
            bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), bundle);
            actionSheet.setActionSheetListener(mListener);
            actionSheet.show(mFragmentManager, mTag);
            return actionSheet;
        }
    }

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
