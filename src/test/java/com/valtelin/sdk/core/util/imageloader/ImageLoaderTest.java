/*
 * Checks that ImageLoader keeps each displayImage call's listener apart. Three files that do not
 * exist are loaded: the first call has no listener, and the next two each get their own. Each
 * failure must reach only the listener given with its own call. A listener counts a failure when
 * the setter overload that takes a default drawable string is called, and that overload adds the
 * view to the listener's list.
 */
package com.valtelin.sdk.core.util.imageloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.valtelin.sdk.imageloader.ImageSetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Images loaded by ImageLoader, their outcome reported to the listener given with each call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoaderTest {

    @Test
    public void eachCallReportsToItsOwnListener() throws Exception {
        ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        List<View> failedA = new ArrayList<>();
        List<View> failedB = new ArrayList<>();
        // This call has no listener, and it comes first so that a listener taken from another call
        // would put a view into the wrong list and fail the assertions.
        loader.displayImage("file:///none/a.png", new View(RuntimeEnvironment.getApplication()));
        loader.displayImage("file:///none/b.png", first, failures(failedA));
        loader.displayImage("file:///none/c.png", second, failures(failedB));
        // Polls up to 500 rounds of 10 ms each (about 5 s), running pending main-looper work in
        // every round, until both lists hold an entry.
        for (int i = 0; i < 500 && (failedA.isEmpty() || failedB.isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(first), failedA);
        assertEquals(List.of(second), failedB);
    }

    /**
     * Only the three-argument String overload records anything, and the test reads that call as
     * the failure report for the view.
     */
    private static ImageSetter<View> failures(List<View> failed) {
        return new ImageSetter<View>() {
            @Override
            public <T> void setImage(View imageView, String url, String defaultDrawable) {
                failed.add(imageView);
            }

            @Override
            public <T> void setImage(View imageView, Bitmap bitmap, String text) {
            }

            @Override
            public <T> void setImage(View imageView, String url) {
            }
        };
    }
}
