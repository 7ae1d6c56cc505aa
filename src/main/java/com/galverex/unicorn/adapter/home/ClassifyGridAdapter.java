/*
 * Binds each menu entry of a nested grid to a cell: the entry's name goes into the title view and
 * its icon URL is loaded into the icon view through GlideUtils.
 */
package com.galverex.unicorn.adapter.home;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galverex.unicorn.R;
import com.galverex.unicorn.model.MenuBean;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.ObjectUtils;

import java.util.List;

public class ClassifyGridAdapter extends BaseQuickAdapter<MenuBean, BaseViewHolder> {


    public ClassifyGridAdapter(int layoutResId, @Nullable List<MenuBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuBean item) {
        helper.setText(R.id.title, item.getName());
        ImageView imgIcon = helper.getView(R.id.icon);
        // The view's tag remembers the last URL loaded into it, so a recycled cell rebound with
        // the same URL is not loaded again; an empty icon leaves the image and its tag as they
        // were.
        if (!ObjectUtils.isEmpty(item.getIcon())) {
            if (!item.getIcon().equals(imgIcon.getTag(R.id.icon))) {
                GlideUtils.load(mContext, item.getIcon(), imgIcon);
                imgIcon.setTag(R.id.icon, item.getIcon());
            }
        }
    }
}
