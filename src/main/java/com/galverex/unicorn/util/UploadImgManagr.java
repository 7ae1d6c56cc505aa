/*
 * Lets one Activity pick an image from the gallery or take one with the camera, crop it to a
 * square with UCrop, and read the crop back as a Bitmap. Each launch only starts an Activity for a
 * result, so the host must route its own onActivityResult back into these methods. A single static
 * instance keeps the Activity until clear() drops both the instance and its context.
 */
package com.galverex.unicorn.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

/**
  * 封装图片上传功能
 */
public class UploadImgManagr {

    /**
     * Request codes the host Activity matches in onActivityResult to tell gallery and camera
     * results apart.
     */
    public static final int ALBUM_REQUEST_CODE = 0x102;
    public static final int CAMERA_REQUEST_CODE = 0x101;
    public static final int CROP_REQUEST_CODE = 0x45;

    private Activity context;
    private static UploadImgManagr instance;


    private UploadImgManagr(Activity context){
        this.context = context;
    }

    /**
     * The first caller's Activity is kept, and a later call with another Activity still gets that
     * instance until clear() runs.
     */
    public static UploadImgManagr instance(Activity context){
        if (instance == null){
            instance = new UploadImgManagr(context);
        }
        return instance;
    }

    public void clear(){
        instance = null;
        context = null;
    }


    /** 上传本地图片 */
    public void uploadLocalPicture(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        context.startActivityForResult(intent,ALBUM_REQUEST_CODE);
    }


    /** 上传照相图片 */
    public Uri uploadCameraPicture(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture targets this one fixed file, so each new photo replaces the last.
        // FileProvider only resolves the authority if a provider is declared as packageName plus
        // ".my.provider".
        String tempPhotoPath = Environment.getExternalStorageDirectory()+ File.separator+"photo.jpeg";
        Uri imageUri = FileProvider.getUriForFile(context, context
                .getApplicationContext().getPackageName() +".my.provider", new File(tempPhotoPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        context.startActivityForResult(intent, CAMERA_REQUEST_CODE);
        // Returned so the caller knows where the photo was written, because the result Intent need
        // not carry it once EXTRA_OUTPUT is set.
        return imageUri;
    }


    /**
     * 开始裁剪
     */
    public void toCropHandler(Uri sourceUri, String outputPath){

        Uri save = Uri.fromFile(new File(context.getCacheDir(),outputPath));
        UCrop.of(sourceUri,save)
                .withAspectRatio(1,1)//设置宽高比
                .withMaxResultSize(150,150)//设置结果最大为150*150px
                .start(context);

    }

    public Bitmap getCropPicture(Intent data, Bitmap bitmap){
        //从 data 中读取剪切后的图片
        if (UCrop.getOutput(data) != null) {
            // The Uri string is opened with java.net.URL. On IOException the bitmap passed in is
            // returned unchanged, and when there is no crop output the user only sees a toast.
            String path = Objects.requireNonNull(UCrop.getOutput(data)).toString();
            if (path != null) {
                InputStream is = null;
                try {
                    is = new URL(path).openStream();
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(context, "获取图片失败", Toast.LENGTH_SHORT).show();
        }
        return bitmap;
    }

}
