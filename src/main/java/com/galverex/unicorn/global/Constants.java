package com.galverex.unicorn.global;

import com.galverex.unicorn.R;

/**
 * 全局常量
 */
public class Constants {

    /**
     * 列表样式切换按钮的图标：0 = 单列列表（初始样式），1 = 网格/大图。The screens flip the index
     * together with the adapter's view type.
     */
    public static int[] mModeImgRes = {R.drawable.ic_mode_list, R.drawable.ic_mode_grid};
}
