/*
 * Tests sharing a Taobao goods from its detail page and from a channel-list row. shareFromDetail
 * logs the member in, marks the account Taobao-authorised in the backend, opens the first Taobao
 * goods and returns the CreatShareActivity intent that the share button starts. The tests start
 * that page and check the share text, the clipboard and the saved pictures. saved() counts files
 * in three picture folders. Each save test reads that count just before clicking the save entry of
 * the popup that the share button opens, and compares it afterwards.
 */
package com.galverex.unicorn.goods;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.CouponDetailActivity;
import com.galverex.unicorn.activity.coupon.CreatShareActivity;
import com.galverex.unicorn.activity.coupon.SearchCoupon2Activity;
import com.galverex.unicorn.model.CouponBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J19: share a goods (detail → TbkItemConvertUrl → SetCollect2 type 4 → CreatShareActivity; list-row share). */
public class ShareTest extends GoodsBase {

    /** Pictures saved to the gallery (public Pictures/unicorn, else the app's own Pictures). */
    private static int saved() {
        Context app = RuntimeEnvironment.getApplication();
        int n = 0;
        // The three folders are summed, so a saved picture counts once whichever folder it lands
        // in.
        for (File dir : new File[]{new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "unicorn"),
                app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), new File(app.getFilesDir(), Environment.DIRECTORY_PICTURES)}) {
            // getExternalFilesDir can return null, and File.list returns null for a missing
            // directory; both count as zero files.
            String[] files = dir == null ? null : dir.list();
            n += files == null ? 0 : files.length;
        }
        return n;
    }

    private static Intent shareFromDetail() throws Exception {
        loginWithRole(MEMBER);
        // The backend account is marked authorised before the detail starts; the unauthorised buy
        // path is tested in TaobaoDetailTest.
        Backend.state().account(MEMBER).taobaoAuthorized = true;
        CouponDetailActivity cda = start(TaobaoDetailTest.firstTaobaoGoods(), CouponDetailActivity.class);
        cda.findViewById(R.id.btn_share).performClick();
        return nextStarted(cda, CreatShareActivity.class);
    }

    @Test
    public void detailShareMakesAPosterWithTheMembersLinkCopiesTheTextAndSaves() throws Exception {
        Intent intent = shareFromDetail();
        String number = Backend.state().account(MEMBER).number;
        // The share URL carries both the goods id and the member's number, so the poster link
        // belongs to this account.
        assertTrue(intent.getStringExtra("share_url").endsWith("pages/share/goods.html?id=612000001&u=" + number));
        CouponBean bean = (CouponBean) intent.getSerializableExtra("CouponData");
        assertTrue(bean.getSharewrite().contains("复制这条信息打开手机淘宝领券"));

        // The expected title is the server's share text followed by a fixed suffix line. The share
        // button must copy this same string to the clipboard.
        String text = bean.getSharewrite() + "\n进入【Tao宝】即可抢购";
        CreatShareActivity csa = start(intent, CreatShareActivity.class);
        assertEquals(text, text(csa, R.id.tv_title));
        csa.findViewById(R.id.btn_share).performClick();
        ClipboardManager cm = (ClipboardManager) csa.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // The count is taken right before the save, so files left by earlier tests do not affect
        // the +1 check.
        int before = saved();
        popup().getContentView().findViewById(R.id.ll_save_img).performClick();
        assertEquals("图片已保存到相册", toast());
        assertEquals(before + 1, saved());
    }

    @Test
    public void multiImageModeWithOnePictureSavesItAndMissingShareTextDoesNotStopThePage() throws Exception {
        Intent intent = shareFromDetail();
        CouponBean bean = (CouponBean) intent.getSerializableExtra("CouponData");
        bean.setSharewrite(null);   // a server that sends no sharewrite
        intent.putExtra("CouponData", bean);
        CreatShareActivity csa = start(intent, CreatShareActivity.class);
        // With sharewrite null, the title falls back to the goods name followed by the same suffix
        // line.
        assertEquals(bean.getName() + "\n进入【Tao宝】即可抢购", text(csa, R.id.tv_title));

        RecyclerView thumbs = csa.findViewById(R.id.recyclerView);
        waitRows(thumbs, 5);                                     // the goods picture + 4 from GetProductImgList
        csa.findViewById(R.id.btn_icon).performClick();          // several pictures: all picked
        // Starting at index 1 keeps index 0, the goods picture, picked, which leaves exactly one
        // picture in multi-image mode.
        for (int i = 1; i < 5; i++) {
            rows(thumbs).get(i).findViewById(R.id.iv_icon).performClick();   // unpick all but the first
        }
        csa.findViewById(R.id.btn_share).performClick();
        int before = saved();
        PopupWindow pop = popup();
        pop.getContentView().findViewById(R.id.ll_save_img).performClick();
        // One picked picture must produce exactly one new file.
        assertEquals(before + 1, saved());
    }

    @Test
    public void severalPickedPicturesAreSavedBeforeTheMessageSaysSo() throws Exception {
        CreatShareActivity csa = start(shareFromDetail(), CreatShareActivity.class);
        waitRows(csa.findViewById(R.id.recyclerView), 5);
        csa.findViewById(R.id.btn_icon).performClick();          // all five picked
        csa.findViewById(R.id.btn_share).performClick();
        int before = saved();
        // The toast is cleared so that a toast from an earlier step cannot break the null check
        // that follows.
        ShadowToast.reset();
        popup().getContentView().findViewById(R.id.ll_save_img).performClick();
        assertNull(toast());                                     // the pictures are still downloading
        waitForToast("图片已保存到相册");
        // Only growth is asserted, not an exact count, because the save finishes asynchronously.
        assertTrue(saved() > before);
    }

    @Test
    public void listRowShareOpensTheSharePage() throws Exception {
        loginWithRole(MEMBER);
        Backend.state().account(MEMBER).taobaoAuthorized = true;
        // Channel 2 is the Taobao list; its first row is goods 612000001, the same goods the
        // detail tests use.
        SearchCoupon2Activity sc = start(channel(2), SearchCoupon2Activity.class);
        RecyclerView rv = list(sc);
        waitRows(rv, 1);
        rows(rv).get(0).findViewById(R.id.tv_to_share).performClick();
        Intent share = nextStarted(sc, CreatShareActivity.class);
        assertEquals("612000001", ((CouponBean) share.getSerializableExtra("CouponData")).getId());
        // A list-row share sends the flag "other" with the goods.
        assertEquals("other", share.getStringExtra("flag"));
    }
}
