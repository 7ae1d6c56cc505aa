package com.galverex.unicorn.account;

import android.app.Activity;
import android.content.Intent;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.UserSettingActivity;
import com.galverex.unicorn.util.UploadImgManagr;

import org.junit.Before;

/** Shared steps of the account tests: the settings screen, clicks that start a screen, a screen closing. */
abstract class AccountScreens extends AppTest {

    @Before
    public void noSharedUploader() {
        // UploadImgManagr keeps a static instance; a test must not inherit the last test's one
        UploadImgManagr.instance(null).clear();
    }

    /** The settings screen, opened from the Mine tab of the main screen (logged in). */
    static UserSettingActivity settings() {
        return open(mainOnMine().get(), R.id.tv_setting, UserSettingActivity.class);
    }

    /** Clicks view id of from and returns the Intent the click started. */
    static Intent clickStarts(Activity from, int id) {
        click(from, id);
        return started(from);
    }

    static void waitForFinish(Activity activity) {
        waitFor(activity.getClass().getSimpleName() + " closes", activity::isFinishing);
    }
}
