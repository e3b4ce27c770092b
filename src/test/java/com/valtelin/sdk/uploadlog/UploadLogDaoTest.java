/*
 * Runs the upload-log store through one full cycle under Robolectric. A path starts unrecorded,
 * two records are inserted, one is updated by upload id and read back by file path, and then it is
 * deleted by id. init with the application has to run before getInstance, and close ends the test.
 */
package com.valtelin.sdk.uploadlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Resumable uploads: the record of a file's upload is stored, updated and removed by upload id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadLogDaoTest {

    @Test
    public void recordsAreStoredFoundUpdatedAndDeleted() {
        UploadLogDao.init(RuntimeEnvironment.getApplication());
        UploadLogDao dao = UploadLogDao.getInstance();
        String path = "/sdcard/video.mp4";
        assertTrue(dao.isNotRecorded(path));
        assertNull(dao.findByFilePath(path));

        // Argument order, matched to the getters asserted below: upload id, token, relate id,
        // type, finished parts, total parts, file name, path, size, mode.
        dao.insert(new UploadLogInfo("up1", "tok", "rel", "video", 0, 5, "video.mp4", path, 4096L, 1));
        dao.insert(new UploadLogInfo("up2", "tok2", "rel2", "image", 1, 1, "a.png", "/sdcard/a.png", 10L, 0));
        assertFalse(dao.isNotRecorded(path));
        assertEquals(2, dao.queryAll().size());

        // Raising finished parts from 0 to the total of 5 is what the later isFinished check
        // relies on.
        dao.updateFinishedParts("up1", 5);
        dao.updateToken("up1", "tok-new");
        UploadLogInfo found = dao.findByFilePath(path);
        assertEquals("up1", found.getUploadId());
        assertEquals("tok-new", found.getToken());
        assertEquals("rel", found.getUploadRelateId());
        assertEquals("video", found.getUploadType());
        assertEquals(5, found.getFinishedParts());
        assertEquals(5, found.getTotalParts());
        assertEquals("video.mp4", found.getFileName());
        assertEquals(4096L, found.getFileSize());
        assertEquals(1, found.getMode());
        assertTrue(found.isFinished());

        // Deleting up1 leaves up2 in place, so the count falls from 2 to 1.
        dao.delete("up1");
        assertTrue(dao.isNotRecorded(path));
        assertEquals(1, dao.queryAll().size());
        dao.close();
    }
}
