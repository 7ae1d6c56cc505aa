package com.galverex.unicorn.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享工具类
 */

public class ShareUtils {

    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI wxApi;


    private void regToWx(Context context) {
        // The API object must be registered with WX_APP_ID before sendReq can share anything.
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);

        //将应用的appId注册到微信
        wxApi.registerApp(WX_APP_ID);
    }


    /**
     * wxApi is still null here, so each instance simply registers afresh.
     */
    public ShareUtils(Context context) {
        if (wxApi != null) wxApi.unregisterApp();
        regToWx(context);
    }

    /**
     * 直接分享图片到微信
     */
    private void shareWx(WXMediaMessage.IMediaObject mediaObject, Bitmap thumb, int scene) {
        shareWx(mediaObject, null, thumb, null, scene);
    }

    /**
     * 直接分享文本到微信
     */
    private void shareWx(WXMediaMessage.IMediaObject mediaObject, String text, int scene) {
        shareWx(mediaObject, null, null, text, scene);
    }

    private void shareWx(WXMediaMessage.IMediaObject mediaObject, String title, Bitmap thumb, String text,
                         int scene) {
        WXMediaMessage wxMediaMessage = new WXMediaMessage(mediaObject);
        if (null != title) wxMediaMessage.title = title;
        if (null != text) wxMediaMessage.description = text;
        if (null != thumb) {
            // Scales the thumbnail to 60×60 and then recycles the caller's bitmap. It must not be
            // drawn or reused after sharing. An immutable 60×60 thumb comes back as is and is
            // recycled after its bytes are taken.
            Bitmap zoomThumb = Bitmap.createScaledBitmap(thumb, 60, 60, true);
            if (zoomThumb != thumb) thumb.recycle();
            wxMediaMessage.thumbData = BitmapUtils.bmpToByteArray(zoomThumb, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        req.scene = scene;

        wxApi.sendReq(req);
    }

    /**
     * 分享图片到微信
     *
     * @param bitmap 需要分享的图片
     * @param scene  场景
     */
    public void sharePicByWx(Bitmap bitmap, int scene) {
        WXImageObject wxImageObject = new WXImageObject(bitmap);
        // The (Bitmap) cast picks the thumbnail overload over the String-text one, which would be
        // ambiguous with a bare null.
        shareWx(wxImageObject, (Bitmap) null, scene);
    }

    /**
     * 分享图片到微信
     *
     * @param picPath 需要分享的图片
     * @param scene  场景
     */
    public void sharePicByWx(String picPath, int scene) {
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.setImagePath(picPath);
        shareWx(wxImageObject, (Bitmap) null, scene);
    }


    /**
     * shareUrlByWx
     *
     * @param urlString   分享的网络地址
     * @param title       分享到微信的标题
     * @param pictureBmp  分享到微信的图片
     * @param description 分享到微信的描述
     * @param scene       场景
     */
    public void shareUrlByWx(String urlString, String title, Bitmap pictureBmp, String description, int scene) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = urlString;
        // A non-null pictureBmp is recycled during the share.
        shareWx(wxWebpageObject, title, pictureBmp, description, scene);
    }

}
