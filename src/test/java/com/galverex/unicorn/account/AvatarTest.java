/*
 * Drives the avatar change on the settings screen under Robolectric with native graphics, so
 * bitmaps are real pictures. pick taps the avatar item and a source label, then returns the
 * activity-for-result this started, checked against the expected request code. picture writes a
 * 150×150 single-colour PNG that serves as the picked or cropped image. The first test follows the
 * camera and the album into the crop, feeds a cropped file back, and polls GetMemberPhoto2 until
 * the server's photo changes. The second checks that a camera result arriving after the screen was
 * recreated still starts the crop on the same photo Uri.
 */
package com.galverex.unicorn.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.UserSettingActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: a new avatar from the camera or the album, cropped 1:1 and uploaded (real pictures: native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AccountScreens {

    private static ShadowActivity.IntentForResult pick(UserSettingActivity settings, String source, int requestCode) {
        click(settings, R.id.action_userIcon);
        tapText(settings, source);
        // Taking the next result-intent also removes it from the queue, so the caller's own
        // getNextStartedActivityForResult sees only what the result starts.
        ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    private static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x33, 0x99, 0xCC));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the same file, so a call can both write the picture and name it.
        return file;
    }

    @Test
    public void newAvatarFromCameraOrAlbumIsCroppedAndUploaded() throws Exception {
        login(DEMO, PWD);
        // Granted before any tap, so the source sheet leads straight to the camera or album
        // intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserSettingActivity settings = settings();
        // The server's photo before the change; the wait below compares against it.
        String before = call("GetMemberPhoto2").getData();

        // camera: the photo is written to the FileProvider Uri handed to the camera, which then goes to the crop
        ShadowActivity.IntentForResult camera = pick(settings, "相机", 257);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera answers with no data, so the screen must take the photo from the EXTRA_OUTPUT
        // Uri it handed over; the next assertion checks the crop starts from that Uri.
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        // album: the picked picture is cropped and the crop uploaded
        ShadowActivity.IntentForResult album = pick(settings, "相册", 258);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        File picked = picture(new File(settings.getCacheDir(), "picked.png"));
        // The album answer carries a file Uri of a real PNG in the screen's cache directory.
        shadowOf(settings).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop screen runs here, so the cropped picture is written where the crop would have
        // put it, and the result carries that same Uri.
        picture(new File(output.getPath()));
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        // The upload is asynchronous; waitFor idles the main looper and asks the server each
        // round, for up to 5 s. Checked exceptions become AssertionError because the condition
        // cannot throw them.
        waitFor("avatar uploaded", () -> {
            try {
                return !before.equals(call("GetMemberPhoto2").getData());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(call("GetMemberPhoto2").getData().contains("files/upload/"));
    }

    @Test
    public void cameraPhotoIsCroppedWhenTheSettingsWereRecreatedMeanwhile() throws Exception {
        login(DEMO, PWD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the paths of the first test's files directory; this test has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        ActivityController<UserSettingActivity> settings = Robolectric.buildActivity(UserSettingActivity.class).setup();
        ShadowActivity.IntentForResult camera = pick(settings.get(), "相机", 257);
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the screen is recreated (e.g. turned) while the camera is open
        settings.recreate();
        // The result reaches the new instance with the same request code and no data, so the
        // crop's input Uri can only match if the photo Uri outlived the recreation.
        shadowOf(settings.get()).callOnActivityResult(257, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }
}
