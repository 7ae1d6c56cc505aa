package com.galverex.unicorn.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.team.ShareAcitivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.global.User;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J51: the invitation poster from the Mine tab (推广海报), with a QR code of the account's invitation link. */
public class ShareTest extends AppTest {

    @Test
    public void posterIsFetchedSavedAndShared() throws Exception {
        // the QR poster comes from ShareQRCode as a picture; it is saved and the share popup opens
        PopupWindow pop = poster(DEMO);
        String link = Api.BASE_URL + "pages/invite.html?invitation=" + User.uid;
        assertEquals(link, qrText(pop));
        pop.getContentView().findViewById(R.id.ll_save_img).performClick();
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.startsWith("图片已保存到/") && saved.endsWith(".png"));

        pop.getContentView().findViewById(R.id.ll_wx).performClick();
        assertFalse(pop.isShowing());

        // another account's poster carries its own link
        String other = qrText(poster("13900000001"));
        assertEquals(Api.BASE_URL + "pages/invite.html?invitation=" + User.uid, other);
        assertNotEquals(link, other);
    }

    @Test
    public void leavingBeforeTheBackdropsAnswerAndRefreshingTheGoodsTab() throws Exception {
        login(DEMO);
        Intent intent = openMineMenu("推广海报");
        // the user leaves at once: the late answers find the screen gone
        Robolectric.buildActivity(ShareAcitivity.class, intent).create().start().resume().pause().stop().destroy();
        settle();

        // 分享商品: a pull to refresh ends
        ShareAcitivity share = start(intent, ShareAcitivity.class);
        click(share, R.id.ll_share_goods);
        SmartRefreshLayout refresh = share.findViewById(R.id.smart_refresh_layout);
        assertTrue(refresh.autoRefresh(0));
        idleFor(100);
        assertFalse(refresh.isRefreshing());
    }

    /** The account logs in, opens 推广海报 and taps share: the popup showing the poster of the first backdrop. */
    private static PopupWindow poster(String account) throws Exception {
        login(account);
        ShareAcitivity share = start(openMineMenu("推广海报"), ShareAcitivity.class);
        // the backgrounds of ShareBackDropQrCode fill the gallery: "1/N" under the first card
        waitFor("backgrounds", () -> text(share, R.id.tv_index).matches("1/[1-9]\\d*"));
        View btnShare = share.findViewById(R.id.btn_share);
        assertTrue(btnShare.isEnabled());
        btnShare.performClick();
        waitFor("share popup", () -> popup() != null && popup().isShowing());
        return popup();
    }

    /** The text of the QR code on the poster that the popup shows. */
    private static String qrText(PopupWindow pop) throws Exception {
        ImageView icon = pop.getContentView().findViewById(R.id.iv_icon);
        Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }
}
