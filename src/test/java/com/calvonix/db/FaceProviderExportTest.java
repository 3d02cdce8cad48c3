package com.calvonix.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceProviderExportTest {

    @Test
    public void photoIsServedByUri() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(FaceProviderExport.class, FaceProviderExport.AUTHORITY);
        Uri uri = Uri.parse("content://android.face.export/photocapture/7");
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            String path = c.getString(c.getColumnIndex(FaceProviderExport.Contract.PATH_COLUMN));
            assertTrue(path, path.endsWith("/pic_temp/pic_camera_7.jpg"));
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(new byte[]{1, 2, 3});
            }
            RuntimeEnvironment.getApplication().getContentResolver().delete(uri, null, null);
            assertFalse(new File(path).exists());
        }
    }
}
