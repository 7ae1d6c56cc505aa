package com.galverex.unicorn.team;

import android.view.View;
import android.widget.PopupWindow;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.team.ShareAcitivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J51: the invitation poster from the Mine tab (推广海报). */
public class ShareTest extends AppTest {

    @Test
    public void posterIsFetchedSavedAndShared() throws Exception {
        login(DEMO);
        ShareAcitivity share = start(openMineMenu("推广海报"), ShareAcitivity.class);
        // the backgrounds of ShareBackDropQrCode fill the gallery: "1/N" under the first card
        waitFor("backgrounds", () -> text(share, R.id.tv_index).matches("1/[1-9]\\d*"));
        View btnShare = share.findViewById(R.id.btn_share);
        assertTrue(btnShare.isEnabled());

        // the QR poster comes from ShareQRCode as a picture; it is saved and the share popup opens
        btnShare.performClick();
        waitFor("share popup", () -> popup() != null
                && popup().isShowing());
        PopupWindow pop = popup();
        pop.getContentView().findViewById(R.id.ll_save_img).performClick();
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.startsWith("图片已保存到/") && saved.endsWith(".png"));

        pop.getContentView().findViewById(R.id.ll_wx).performClick();
        assertFalse(pop.isShowing());
    }
}
