/*
 * Runs a page's file chooser through SDKWebChromeClient under Robolectric. video() registers a
 * content uri along with the metadata and single track that Robolectric's media shadows report for
 * it. pickVideo opens the chooser, taps its video entry, answers the pick request the client
 * started, and waits for the page callback. The test then checks that a long clip is refused with
 * null and a short one comes back as a file uri.
 */
package com.valtelin.sdk.core.webveiew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.valtelin.sdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;

/**
 * A page's file input: the SDK's chooser picks a video, checks it against the upload limits
 * (mp4, at most 2 minutes and 400 MB by default), compresses it and hands the page the result.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {

    /**
     * Stands in for the page's ValueCallback. answered tells a null answer apart from no answer
     * yet, which a null value alone cannot.
     */
    private static class PageCallback implements ValueCallback<Uri[]> {
        boolean answered;
        Uri[] value;

        @Override
        public void onReceiveValue(Uri[] v) {
            answered = true;
            value = v;
        }
    }

    /**
     * The uri gets 2048 bytes of content, and both the retriever and extractor shadows are keyed
     * by one DataSource, so both report the same video. The extractor track's duration is in
     * microseconds, hence durationMs * 1000: 30_000 ms becomes 30,000,000.
     */
    private Uri video(Activity activity, String name, long durationMs, String mime) {
        Uri uri = Uri.parse("content://media.test/video/" + name);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[2048]));
        DataSource source = DataSource.toDataSource(activity, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        ShadowMediaExtractor.addTrack(source, format, new byte[1024]);
        return uri;
    }

    /** Opens the chooser, picks "video" and returns the picked uri to the client as the system picker would. */
    private PageCallback pickVideo(Activity activity, SDKWebChromeClient client, Uri picked) {
        PageCallback page = new PageCallback();
        assertTrue(client.onShowFileChooser(null, (ValueCallback) page, null));
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The video entry is found by resource name through ResourceUtils, so the chooser layout
        // must keep a view named tv_video.
        chooser.findViewById(ResourceUtils.getResourceId(activity, "tv_video")).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.getAction());
        assertEquals("video/*", request.intent.getType());
        // The result goes back through the client's own onActivityResult, with the request code it
        // chose, as the activity would forward it.
        client.onActivityResult(activity, request.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        // The answer does not come back within the call itself. Each round gives the main looper
        // 100 ms of simulated time and other threads 20 ms of real time, for at most 50 rounds,
        // before the assertion.
        for (int i = 0; i < 50 && !page.answered; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(page.answered);
        return page;
    }

    @Test
    public void tooLongVideoIsRefusedAndShortOneIsCompressedForThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWebChromeClient client = new SDKWebChromeClient(activity);

        // Three minutes is 180,000 ms, over the two-minute limit, so the page is answered with
        // null.
        PageCallback refused = pickVideo(activity, client, video(activity, "long.mp4", 3 * 60_000L, "video/mp4"));
        assertNull(refused.value);

        PageCallback accepted = pickVideo(activity, client, video(activity, "short.mp4", 30_000L, "video/mp4"));
        assertNotNull(accepted.value);
        // The accepted result is a file uri that keeps the picked name, short.mp4.
        assertEquals("file", accepted.value[0].getScheme());
        assertEquals("short.mp4", accepted.value[0].getLastPathSegment());
    }
}
