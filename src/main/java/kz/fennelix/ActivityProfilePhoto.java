/*
 * Runs only when the caller has set the static user first; otherwise it closes at once. Tapping
 * the image opens the gallery. The pick is decoded and squared through ActivityCookEdit's static
 * helpers, compressed to JPEG into byteArray and previewed. upload sends those bytes as
 * user[avatar] to users/<id>.json with the token text appended. On success it stores the reply as
 * the current user and closes.
 */
package kz.fennelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import kz.fennelix.objects.User;
import kz.fennelix.utils.PatchImageQuery;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a user with no photo for one and uploads it as his avatar.
 */
public class ActivityProfilePhoto extends Activity {

    /**
     * Set by the caller before start; its id builds the upload URL.
     */
    public static User user;
    private static final int REQUEST_GALLERY = 1;

    private ImageView imageView;
    private View ok, progress;
    /**
     * JPEG bytes of the last successful pick; null until then, which upload checks first.
     */
    private byte[] byteArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish keeps the view lookups below from running without a layout.
        if (user == null) { finish(); return; }
        setContentView(R.layout.activity_profile_photo);
        Util.overrideHeaderFont(this, findViewById(R.id.rlActionBar));

        imageView = (ImageView) findViewById(R.id.imageView);
        ok = findViewById(R.id.ok);
        progress = findViewById(R.id.progress);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    private void upload() {
        if (byteArray == null) {
            Toast.makeText(this, "Пожалуйста, выберите фото", Toast.LENGTH_SHORT).show();
            return;
        }
        // The empty map sends no text fields, so the image is the only content.
        PatchImageQuery patchImageQuery = new PatchImageQuery(new HashMap<String, String>()) {
            @Override
            public void onPostExecute(String result) {
                ok.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply with a "status" key is an error whose "error" text is shown; the
                        // screen stays open for another try.
                        if (jsonObject.has("status")) {
                            Toast.makeText(ActivityProfilePhoto.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The reply is taken as the updated user and replaces the current one
                            // before closing.
                            Util.setCurrentUser(jsonObject, ActivityProfilePhoto.this);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        patchImageQuery.setImage("user[avatar]", byteArray);
        // Hiding the button while the request runs stops a second upload from a repeated tap.
        ok.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        patchImageQuery.execute(SCon.URL + "users/" + user.getId() + ".json" + Util.getTokUser(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code or a cancelled pick leaves byteArray and the preview as they were.
        if (requestCode != REQUEST_GALLERY || resultCode != RESULT_OK) return;

        Bitmap bitmap;
        try {
            // If decoding throws, nothing is assigned and the previous pick stays in place.
            bitmap = ActivityCookEdit.makeSquareBitmap(ActivityCookEdit.decodePicked(this, data.getData()));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 50 keeps the upload small. The preview shows the uncompressed bitmap, not the
        // bytes sent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byteArray = byteArrayOutputStream.toByteArray();
        imageView.setImageBitmap(bitmap);
    }
}
