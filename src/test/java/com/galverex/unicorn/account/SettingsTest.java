/*
 * Runs the settings screen's member actions after a password login. A nickname is checked against
 * the server's session, and an empty one is refused by the server. The sex is switched both ways,
 * each change confirmed by a fresh login decoding it. The test also clears the cache, copies the
 * invitation code to the clipboard and compares the about screen with the settings. The last test
 * logs out, which clears the Mine tab and ends the session on the server, so the settings entry
 * leads to login again.
 */
package com.galverex.unicorn.account;

import android.content.ClipboardManager;
import android.content.Context;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.user.AboutUsActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.activity.user.UserSettingActivity;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J30 nickname, J31 sex, J32 clear cache, J33 copy the invitation code, J34 about us, J35 log out. */
public class SettingsTest extends AccountScreens {

    /**
     * Reads the nickname from the server's session, not from the screen, so a change is only seen
     * once it is saved.
     */
    private static String nickOnServer() throws Exception {
        return UserInfo.objectFromData(call("GetSession").getDataJson()).getNick();
    }

    @Test
    public void changeNickname() throws Exception {
        login(DEMO, PWD);
        UserSettingActivity settings = settings();
        click(settings, R.id.action_nickName);
        typeInDialog("新昵称");
        waitFor("nickname label", () -> "新昵称".equals(text(settings, R.id.tv_nickName)));
        // The dialog closes once the new name is accepted, and the server holds it as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("新昵称", nickOnServer());

        // the screen itself sends an empty name; the server refuses it
        click(settings, R.id.action_nickName);
        typeInDialog("");
        waitForToast("昵称不能为空");
        // The refused empty name leaves the label showing the previous nickname.
        assertEquals("新昵称", text(settings, R.id.tv_nickName));
    }

    @Test
    public void chosenSexIsTheOneTheNextLoginShows() throws Exception {
        login(DEMO, PWD);
        // The demo member starts as 男, and the test switches to 女 and back so that it ends in that
        // state.
        assertEquals("男", User.sex);
        UserSettingActivity settings = settings();
        click(settings, R.id.action_sex);
        tapText(settings, "女");
        waitFor("sex label", () -> "女".equals(text(settings, R.id.tv_sex)));
        // every login path decodes UserInfo.sex as 0 男 / 1 女
        login(DEMO, PWD);
        // A fresh login reads the sex from the server, which shows the choice was saved rather
        // than only shown.
        assertEquals("女", User.sex);

        click(settings, R.id.action_sex);
        tapText(settings, "男");
        waitFor("sex label", () -> "男".equals(text(settings, R.id.tv_sex)));
        login(DEMO, PWD);
        assertEquals("男", User.sex);
    }

    @Test
    public void clearCacheCopyInvitationCodeAndAboutUs() throws Exception {
        login(DEMO, PWD);
        UserSettingActivity settings = settings();
        // Clearing the cache only needs to report success here.
        clickForToast(settings, R.id.action_clearCache, "清除缓存成功");

        assertEquals("GX100001", text(settings, R.id.tv_invitation_code));
        clickForToast(settings, R.id.iv_invitation_code, "已复制到剪贴板");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds exactly the invitation code shown on the screen.
        assertEquals("GX100001", cm.getPrimaryClip().getItemAt(0).getText().toString());

        AboutUsActivity about = open(settings, R.id.action_aboutUS, AboutUsActivity.class);
        assertEquals(settings.getString(R.string.app_name), text(about, R.id.tv_appName));
        // The about screen repeats the app name and the settings' version, with "版本 " in front.
        assertEquals("版本 " + text(settings, R.id.tv_versionName), text(about, R.id.tv_versionName));
    }

    @Test
    public void logOutFromTheSettings() throws Exception {
        login(DEMO, PWD);
        ActivityController<MainActivity> main = mainOnMine();
        waitFor("Mine shows the member", () -> "演示用户".equals(text(main.get(), R.id.user_phone)));
        // Keeps the session from before logout so the server can be asked about it afterwards.
        String session = User.session;
        UserSettingActivity settings = open(main.get(), R.id.tv_setting, UserSettingActivity.class);
        click(settings, R.id.btn_logout);
        confirmAlert();
        waitForFinish(settings);

        // Mine clears the member; the server ended the session
        waitFor("Mine logged out", () -> "点击头像登录".equals(text(main.get(), R.id.user_phone)));
        assertFalse(User.isLogin);
        // Puts the old session back only to query it, and the server answers GetSession with
        // status -81.
        User.session = session;
        assertEquals(-81, call("GetSession").getS());
        click(main.get(), R.id.tv_setting);
        // Logged out, the settings entry on Mine now leads to the login screen.
        started(main.get(), LoginActivity.class);
    }
}
