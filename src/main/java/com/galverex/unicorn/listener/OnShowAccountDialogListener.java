/*
 * Callback that hands a list of AccountBean entries to whatever shows them.
 */
package com.galverex.unicorn.listener;

import com.galverex.unicorn.model.AccountBean;

import java.util.List;

public interface OnShowAccountDialogListener {
    void onShow(List<AccountBean> data);
}
