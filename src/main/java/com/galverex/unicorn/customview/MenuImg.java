/*
 * Container view that inflates view_img_menu and sets its RecyclerView to a horizontal list that
 * cannot scroll vertically. When built from XML it first reads two integer attributes, a position
 * and a width interval. It installs no adapter.
 */
package com.galverex.unicorn.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.galverex.unicorn.R;

/**
 * 横向图片菜单
 */
public class MenuImg extends RelativeLayout {
    private RecyclerView recyclerView;
    private Context context;

    /**
     * Defaults used when the view is built in code or the XML leaves the attribute out.
     */
    private int position = 1;//位置 默认第一位
    private int widthInterval = 5;//默认宽度是5
    private int width = 0;//总宽度，默认为0


    public MenuImg(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public MenuImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initAttr(attrs);
        initLayout();
    }

    public MenuImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttr(attrs);
        initLayout();
    }

    /**
     * 属性设置
     *
     * @param attrs 参数
     */
    private void initAttr(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuImg);
        // Indexes 1 and 0 follow the attribute order of the MenuImg styleable; if the attributes
        // are missing, the defaults 5 and 1 are used.
        this.widthInterval = typedArray.getInt(1, 5);
        this.position = typedArray.getInt(0, 1);

        typedArray.recycle();
    }

    private void initLayout() {
        // With attachToRoot set, the layout is added to this view, so findViewById on this view
        // finds its RecyclerView.
        LayoutInflater.from(this.context).inflate(R.layout.view_img_menu, MenuImg.this, true);
        this.recyclerView = findViewById(R.id.recyclerView);
        // canScrollVertically returns false, so the list never scrolls vertically; it moves only
        // left and right.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);

    }
}
