/*
 * Each test plays every outside party by hand. It builds the TransparentPicActivity the game
 * started, answers the gallery or camera request with a generated red image, and, for cropping,
 * runs UCropActivity itself and feeds its result back. The only check on what the game received is
 * the image file named in the UnityPlayer log line, whose bounds are decoded and compared with the
 * requested size.
 */
package com.alvelor.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;
import com.zenravik.piccropper.TransparentPicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's photo calls (JavaContext.OpenPhoto / OpenCamera): the pick screen, the gallery or
 * camera (the test hands in their image as they would), the crop in uCrop's screen, and the
 * image the game gets. Real image decoding and cropping need Robolectric's native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenPhotoTest {

    private MyActivity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Init hands JavaContext this activity; the pick screens are then read from the activity's
        // recorded started activities.
        JavaContext.Init(game);
    }

    private static Bitmap image(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour fill gives the encoder real pixels to write and then decode.
        image.eraseColor(Color.RED);
        return image;
    }

    /** The file the game is sent ("funcName" + V2 with its path), decoded bounds only; at most 5 s. */
    private static BitmapFactory.Options imageSentToTheGame(String funcName) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The log line has the shape UnitySendMessage MySDK.<funcName>(<path>), so the path runs
        // from the end of the prefix to the character before the final ')'.
        String prefix = "UnitySendMessage MySDK." + funcName + "(";
        while (System.currentTimeMillis() < end) {
            // Idling lets main-thread work queued by the pick screens run before each scan.
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
                if (item.msg.startsWith(prefix)) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // With bounds only, outWidth and outHeight are filled without allocating
                    // pixels; a missing or unreadable file sets them to -1.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(item.msg.substring(prefix.length(), item.msg.length() - 1), bounds);
                    return bounds;
                }
            }
            Thread.sleep(20);
        }
        // Reached after about 5 s with no matching line.
        throw new AssertionError("nothing sent to the game as " + funcName);
    }

    @Test
    public void galleryPhotoIsCroppedInUCropAndTheCroppedImageReachesTheGame() throws Exception {
        File picked = new File(game.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image(600, 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // cut true with 256 by 256 asks for a square crop no larger than 256 px on a side.
        JavaContext.OpenPhoto("{\"cut\":true,\"width\":256,\"height\":256}");

        ActivityController<TransparentPicActivity> pick =
                Robolectric.buildActivity(TransparentPicActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        IntentForResult gallery = shadowOf(pick.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The authority must match the FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(game, game.getPackageName() + ".piccropper.fileprovider", picked);
        // receiveResult finds the request code from the started intent and calls onActivityResult
        // with it.
        shadowOf(pick.get()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // the pick screen hands the photo to a crop screen, which opens uCrop
        ActivityController<TransparentPicActivity> crop =
                Robolectric.buildActivity(TransparentPicActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        IntentForResult cropStart = shadowOf(crop.get()).getNextStartedActivityForResult();
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, cropStart.intent).setup().get();
        // uCrop's view id is looked up by name, because its resources are merged into the app's
        // package.
        UCropView cropView = (UCropView) ucrop.findViewById(game.getResources().getIdentifier("ucrop", "id", game.getPackageName()));
        // uCrop loads the photo in the background
        for (int i = 0; i < 250 && cropView.getCropImageView().getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // the user taps the crop button
        shadowOf(ucrop).clickMenuItem(game.getResources().getIdentifier("menu_crop", "id", game.getPackageName()));
        // Like the load wait, this makes at most 250 passes of 20 ms, about 5 s; finishing means
        // uCrop has set its result.
        for (int i = 0; i < 250 && !ucrop.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(ucrop).getResultCode());
        Uri cropped = UCrop.getOutput(shadowOf(ucrop).getResultIntent());
        assertNotNull(cropped);
        assertTrue(new File(cropped.getPath()).length() > 0);
        // Hands uCrop's result intent back to the crop screen, as the system would when the screen
        // returns.
        shadowOf(crop.get()).receiveResult(cropStart.intent, Activity.RESULT_OK, shadowOf(ucrop).getResultIntent());

        // cropped 1:1, at most 256 px a side, as the game asked
        BitmapFactory.Options sent = imageSentToTheGame("OpenPhotoV2");
        // Example: from the 600 by 400 image, a 1:1 crop of at most 256 px gives equal sides
        // within 1 to 256.
        assertEquals(sent.outWidth, sent.outHeight);
        assertTrue(sent.outWidth > 0 && sent.outWidth <= 256);
    }

    @Test
    public void cameraPhotoReachesTheGameShrunkTo1024() throws Exception {
        // cut false skips cropping, so the camera photo goes straight to the size check below.
        JavaContext.OpenCamera("{\"cut\":false}");

        ActivityController<TransparentPicActivity> pick =
                Robolectric.buildActivity(TransparentPicActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        IntentForResult camera = shadowOf(pick.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes its photo where the intent says, then answers OK
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from the capture intent's EXTRA_OUTPUT, which is where the pick
        // screen expects the photo.
        try (OutputStream out = game.getContentResolver().openOutputStream(output)) {
            image(1600, 1200).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null because a camera given EXTRA_OUTPUT returns its photo through that Uri,
        // not through the result intent.
        shadowOf(pick.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);

        BitmapFactory.Options sent = imageSentToTheGame("OpenCameraV2");
        assertEquals(1024, sent.outWidth);
        // The 1600 by 1200 photo is shrunk so its long side is 1024: the scale is 1024/1600 =
        // 0.64, and 1200 × 0.64 = 768.
        assertEquals(768, sent.outHeight);
    }

    @Test
    public void thePickScreenRotatedWhileTheGalleryIsOpenOpensItOnceAndGetsThePhoto() throws Exception {
        File picked = new File(game.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image(300, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JavaContext.OpenPhoto("{\"cut\":false}");

        ActivityController<TransparentPicActivity> pick =
                Robolectric.buildActivity(TransparentPicActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        IntentForResult gallery = shadowOf(pick.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // the device is rotated while the gallery is open: the pick screen is recreated
        pick.recreate();
        // Drains every request started after recreation; none of them may be a second gallery
        // pick.
        for (IntentForResult started; (started = shadowOf(pick.get()).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Intent.ACTION_PICK, started.intent.getAction());
        }

        // The result goes to the recreated activity with the first request's code, as after a real
        // rotation; a file Uri is accepted here too.
        shadowOf(pick.get()).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        BitmapFactory.Options sent = imageSentToTheGame("OpenPhotoV2");
        // With cut false, the 300-wide image arrives at its original width.
        assertEquals(300, sent.outWidth);
    }
}
