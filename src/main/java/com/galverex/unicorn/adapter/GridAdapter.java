/*
 * Backs a grid of menu entries, one cell per MenuBean with an icon and a title, using the
 * list-adapter pattern where a cell view is reused and its holder kept in the view's tag. The
 * menuType string picks both the cell layout and how the icon is loaded. The home menu loads the
 * icon URL. The mine menu falls back to the launcher icon when the URL is empty or fails to load.
 * Any other type prefers a local resource from the icons list. getCount follows menuList only.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.global.GlideApp;
import com.galverex.unicorn.model.MenuBean;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    /**
     * Local drawable ids indexed by the same position as menuList; only the share-style branch
     * reads it, so there it must be at least as long as menuList.
     */
    private List<Integer> icons;
    private List<MenuBean> menuList;
    private Context context;

    public static final String HOME_MENU = "homeMenu";
    public static final String MINE_MENU = "mineMenu";
    public static final String SHARE_MENU = "shareMenu";

    private String menuType;

    public GridAdapter(Context context, List<Integer> icons, List<MenuBean> menuList, String menuType) {
        this.icons = icons;
        this.menuList = menuList;
        this.context = context;
        this.menuType = menuType;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public MenuBean getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated only when there is no view to reuse, and menuType chooses its
        // layout once, so a reused view keeps that layout.
        if (convertView == null) {
            holder = new ViewHolder();
            if (HOME_MENU.equals(menuType)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid, null);
            } else if (MINE_MENU.equals(menuType)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
            }else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
            }
            holder.icon = convertView.findViewById(R.id.icon);
            holder.title = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuBean bean = getItem(position);
        if (bean != null) {
            holder.title.setText(bean.getName());

            if (HOME_MENU.equals(menuType)) {
                // 首页ICON
                GlideApp.with(context).load(bean.getIcon())
                        .centerInside()
                        .into(holder.icon);
            } else if (MINE_MENU.equals(menuType)) {
                // 个人中心ICON
                if (TextUtils.isEmpty(bean.getIcon())) {
                    holder.icon.setImageResource(R.mipmap.ic_launcher);
                } else {
                    GlideApp.with(context)
                            .load(bean.getIcon())
                            .error(R.mipmap.ic_launcher)
                            .centerInside()
                            .into(holder.icon);
                }
            } else {
                // 分享赚ICON
                if (icons.get(position) != null && TextUtils.isEmpty(bean.getIcon())) {
                    // Uses the local resource only when the list entry is non-null and the bean
                    // has no icon URL; otherwise the else branch loads the URL, with the launcher
                    // icon on error.
                    holder.icon.setImageResource(icons.get(position));
                }
                else {
                    GlideApp.with(context)
                            .load(bean.getIcon())
                            .error(R.mipmap.ic_launcher)
                            .into(holder.icon);
                }

            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
