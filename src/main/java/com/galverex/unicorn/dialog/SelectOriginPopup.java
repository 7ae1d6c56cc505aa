package com.galverex.unicorn.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.galverex.unicorn.R;
import com.galverex.unicorn.enums.Origin;

import java.lang.ref.WeakReference;

/**
 * 选择商城悬浮框
 */
public class SelectOriginPopup extends PopupWindow {

    private RadioGroup mRadioGroup;
    private WeakReference<Context> mWeakContext;
    private onItemClickListener mListener;
    /**
     * One shared popup. It is built from the context passed to show(); later calls from that
     * context reuse it, a call from another context builds a new one, and release() drops it when
     * that context is destroyed.
     */
    private static SelectOriginPopup mPopup;

    /**
     * Shows the shared popup below the anchor view. A listener set earlier stays attached across
     * calls from the same context.
     */
    public static SelectOriginPopup show(@NonNull Context context, @NonNull View view){
        if(null == mPopup || mPopup.mWeakContext.get() != context) {
            mPopup = new SelectOriginPopup(context);
        }
        mPopup.showAsDropDown(view);
        return mPopup;
    }

    /**
     * Closes and drops the shared popup if it was built from this context, so that a destroyed
     * screen is not kept alive by it.
     */
    public static void release(@NonNull Context context){
        if(null != mPopup && mPopup.mWeakContext.get() == context) {
            mPopup.dismiss();
            mPopup = null;
        }
    }

    public SelectOriginPopup(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.popup_select_origin, null);
        // Read during construction, to resolve the background colour, and by show().
        mWeakContext = new WeakReference<>(context);
        initView(rootView);
        initPopWindow(rootView);
    }

    private void initView(View rootView) {
        mRadioGroup = rootView.findViewById(R.id.radioGroup);
        // Checked before the listener is attached, so this default does not trigger a callback.
        mRadioGroup.check(R.id.rb_tb);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Ids outside the three buttons fall back to TB.
                Origin origin = Origin.TB;
                switch (checkedId) {
                    case R.id.rb_tb:
                        origin = Origin.TB;
                        break;
                    case R.id.rb_jd:
                        origin = Origin.JD;
                        break;
                    case R.id.rb_pdd:
                        origin = Origin.PDD;
                        break;
                    default:break;
                }
                if(mListener!=null){
                    mListener.onItemClick(origin);
                }
                // Closes after every change. Tapping the button that is already checked fires no
                // change, so the popup stays open.
                dismiss();
            }
        });
    }

    private void initPopWindow(View rootView) {
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and a background drawable together let a touch outside the
        // popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(mWeakContext.get(), R.color.transparent));
        setBackgroundDrawable(dw);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnItemClickListener(onItemClickListener listener){
        this.mListener = listener;
    }

    public interface onItemClickListener{
        void onItemClick(Origin origin);
    }

}
