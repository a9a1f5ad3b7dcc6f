/*
 * Runs the whole capture in one activity with no layout. onCreate launches the camera once, and
 * onActivityResult reads the file and finishes, so the caller only sees this activity's result
 * code.
 */
package kz.fennelix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera app and leaves the JPEG in ActivityCook.picArr.
 */
public class ActivityCameraCook extends Activity {

    private static final int REQUEST_CAPTURE = 0;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache is the fallback.
        if (dir == null) dir = getCacheDir();
        photo = new File(dir, "cook.jpg");
        // Only on a fresh start: after recreation the capture is still pending, and launching
        // again would start a second one. Deleting first means photo.exists() later proves this
        // capture wrote the file.
        if (savedInstanceState == null) {
            photo.delete();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled is set first, so every path that skips the success line, including an
        // IOException mid-read, reports failure.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && photo.exists()) {
            try {
                InputStream in = new FileInputStream(photo);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until read returns -1 at end of file.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                in.close();
                ActivityCook.picArr = out.toByteArray();
                setResult(RESULT_OK);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
