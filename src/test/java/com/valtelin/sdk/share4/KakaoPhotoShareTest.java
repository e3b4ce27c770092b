/*
 * Sends one share of a local image through SDKApi.sqSDKShareToSocialAPP with SocialType.KAKAO_TYPE
 * to a fake installed target app, then reads the activities the SDK started from the Robolectric
 * shadow. The share platforms must be registered before the call. The target component and its
 * ACTION_SEND filter must also be in the shadow package manager, or nothing would resolve the
 * intent. The share runs twice, once with a file in the app's cache folder and once with a copy in
 * the public Pictures folder. Both times the target must receive a content uri from the app's
 * fileprovider authority, not the raw file uri.
 */
package com.valtelin.sdk.share4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.factory2.SdkFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game shares a photo to Kakao: the image goes to the Kakao app, then the game is called back. */
@RunWith(RobolectricTestRunner.class)
public class KakaoPhotoShareTest {

    @Test
    public void aPhotoSharedToKakaoGoesToTheKakaoAppAndCallsTheGameBack() throws Exception {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the init task (OtherInitTask) registers the share platforms
        com.valtelin.sdk.share3.SocialShareManager.INSTANCE.registerPlatforms();
        // the Kakao app is installed
        ComponentName kakao = new ComponentName("com.kakao.talk", "com.kakao.talk.ShareActivity");
        // The filter accepts both images and plain text, so the image send and the text feed send
        // both resolve to the same component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(kakao);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(kakao, filter);
        // The cache folder is inside the app's own storage, which makes this the in-app case that
        // the Pictures copy below is compared against.
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }

        // ResultRecorder collects the callback codes, and awaitResult blocks until a result
        // arrives, so the assertions below only run after the share has finished.
        ResultRecorder result = new ResultRecorder();
        api.sqSDKShareToSocialAPP(activity, SocialType.KAKAO_TYPE, "My castle", null, Uri.fromFile(photo), result);
        result.awaitResult();

        // Exactly one callback is expected, with code 1, the same code ShareJobsTest expects when
        // a share starts its target.
        assertEquals(Arrays.asList(1), result.codes);
        // started last first: the feed with the description, then the image
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals("My castle", feed.getStringExtra(Intent.EXTRA_TEXT));
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kakao.talk", image.getPackage());
        Uri shared = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the authority is checked: it must equal the package name followed by
        // ".fileprovider", which shows the target got a content uri rather than a file path.
        assertEquals(activity.getPackageName() + ".fileprovider", shared.getAuthority());

        // a file uri of a photo outside the app's folders (the public Pictures folder): the Kakao
        // app gets it through the provider as well
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File outside = new File(pictures, "castle.jpg");
        // The copy holds the same bytes as photo, so the final byte comparison can only pass if
        // the provider serves this file's content.
        Files.copy(photo.toPath(), outside.toPath());
        ResultRecorder second = new ResultRecorder();
        api.sqSDKShareToSocialAPP(activity, SocialType.KAKAO_TYPE, "My castle", null, Uri.fromFile(outside), second);
        second.awaitResult();

        assertEquals(Arrays.asList(1), second.codes);
        // The first activity popped for the second share is the text feed; it is discarded so that
        // only the image send is checked.
        shadowOf(activity).getNextStartedActivity();
        image = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kakao.talk", image.getPackage());
        shared = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileprovider", shared.getAuthority());
        // Opening the uri through the content resolver proves it resolves to the real bytes, not
        // only that it carries the right authority.
        try (InputStream in = activity.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }
}
