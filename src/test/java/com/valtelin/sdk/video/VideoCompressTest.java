/*
 * Tests video compression at two levels. compressConfig rewrites a VideoInfo's bitrate, width and
 * height from a resolution level, a bitrate level and an optional Mbps value.
 * VideoCompressManager.compress reports to a VideoCompressListener and writes the result to a
 * file. Recorder collects those callbacks and opens its latch on success, failure or cancel, so a
 * test can wait for any of the three endings. Robolectric's shadow retriever and extractor supply
 * the clip's metadata and track.
 */
package com.valtelin.sdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.valtelin.sdk.video.config.VideoInfo;
import com.valtelin.sdk.video.model.BitRateCompressType;
import com.valtelin.sdk.video.model.ResolutionCompressType;
import com.valtelin.sdk.videocompress.VideoCompressUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Video compression for uploads: the target bitrate/size rules and the compress run through VideoCompressManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCompressTest {

    private static class Recorder implements VideoCompressListener {
        final CountDownLatch done = new CountDownLatch(1);
        String failure;
        String path;
        boolean started;

        @Override public void onStart() { started = true; }
        @Override public void onSuccess(long size, String compressedVideoPath) { path = compressedVideoPath; done.countDown(); }
        @Override public void onProgress(float progress) { }
        @Override public void onFailure(String message) { failure = message; done.countDown(); }
        @Override public void onCancelled() { done.countDown(); }
    }

    /**
     * The source bitrate is given twice, once to the VideoInfo and once to compressConfig.
     * compressConfig then overwrites the same object in place, and the duration and mime stay
     * fixed.
     */
    private static VideoInfo compressed(int w, int h, int bitrate, int resolution, int bitRateLevel, int mbps) {
        VideoInfo info = new VideoInfo(w, h, bitrate, 10_000L, "video/avc");
        VideoCompressUtilsKt.compressConfig(info, bitrate, resolution, bitRateLevel, mbps);
        return info;
    }

    @Test
    public void targetBitrateAndSizeFollowTheLevels() {
        int high = ResolutionCompressType.HIGH.getType();
        int medium = ResolutionCompressType.MEDIUM.getType();
        int low = ResolutionCompressType.LOW.getType();

        // A 4K landscape clip at 20 Mbps with both levels HIGH becomes 6_500_000. The longer side,
        // the width, halves from 3840 to 1920, and the height follows to 1080, so 16:9 is kept.
        VideoInfo v = compressed(3840, 2160, 20_000_000, high, BitRateCompressType.HIGH.getType(), 0);
        assertEquals(6_500_000, v.getBitrate());
        assertEquals(1920, v.getWidth());
        assertEquals(1080, v.getHeight());

        // portrait: the longer side (height) is scaled
        v = compressed(1080, 1920, 20_000_000, low, BitRateCompressType.VERY_LOW.getType(), 0);
        // With LOW resolution and VERY_LOW bitrate, 1080x1920 becomes 540x960 at 2_000_000.
        assertEquals(2_000_000, v.getBitrate());
        assertEquals(540, v.getWidth());
        assertEquals(960, v.getHeight());

        // an explicit Mbps wins over the levels; never above the source bitrate; a small video keeps its size
        v = compressed(800, 600, 20_000_000, medium, BitRateCompressType.VERY_HIGH.getType(), 3);
        // An Mbps argument of 3 gives 3_000_000 even at VERY_HIGH, and 800x600 comes out untouched
        // at MEDIUM.
        assertEquals(3_000_000, v.getBitrate());
        assertEquals(800, v.getWidth());
        assertEquals(600, v.getHeight());
        v = compressed(1280, 720, 1_500_000, medium, BitRateCompressType.NORMAL.getType(), 0);
        // A 1_500_000 source at NORMAL keeps exactly its own bitrate, and 1280x720 passes through
        // MEDIUM unchanged.
        assertEquals(1_500_000, v.getBitrate());
        assertEquals(1280, v.getWidth());
        assertEquals(720, v.getHeight());
    }

    @Test
    public void unreadableVideoFailsBeforeCompressing() {
        Context context = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        // No metadata is registered for this uri. The asserts run without waiting or idling the
        // looper, so the failure is expected before compress returns, and onStart never fires.
        VideoCompressManager.INSTANCE.compress(context, Uri.parse("content://media.test/video/missing.mp4"),
                ResolutionCompressType.HIGH.getType(), BitRateCompressType.NORMAL.getType(), 0, recorder);
        assertEquals("get origin video info failure", recorder.failure);
        assertFalse(recorder.started);
    }

    @Test
    public void readableVideoIsWrittenToTheVideosFolderAndReleaseDeletesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media.test/video/clip.mp4");
        // The shadows key their fake data by this DataSource, so it must be built from the same
        // context and uri that compress receives.
        DataSource source = DataSource.toDataSource(context, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "8000000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // This is a single AVC track of 4096 zero bytes. Its duration is 1_000_000, which
        // MediaFormat reads as microseconds, so 1 s.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        ShadowMediaExtractor.addTrack(source, format, new byte[4096]);

        Recorder recorder = new Recorder();
        VideoCompressManager.INSTANCE.compress(context, uri,
                ResolutionCompressType.MEDIUM.getType(), BitRateCompressType.NORMAL.getType(), 0, recorder);
        // Waits at most 50 rounds of 100 ms, about 5 s, and idles the main looper each round so
        // that callbacks posted to the main thread run. The loop stops as soon as the latch opens.
        for (int i = 0; i < 50 && recorder.done.getCount() > 0; i++) {
            recorder.done.await(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, recorder.failure);
        assertTrue(recorder.started);
        assertNotNull(recorder.path);
        File out = new File(recorder.path);
        assertEquals("clip.mp4", out.getName());
        assertTrue(out.getParent().endsWith("Movies" + File.separator + "videos"));
        assertTrue(out.exists());

        // release is expected to delete the file just written.
        VideoCompressManager.INSTANCE.release(context);
        assertFalse(out.exists());
    }
}
