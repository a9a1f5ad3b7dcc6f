/*
 * Lets the user edit one existing dish, which the caller hands over through the static food field
 * before starting this screen. initViews fills the form from that object and wires the buttons.
 * cook() checks the input, sends the fields through PatchImageQuery and closes the screen when the
 * server reports success. A new photo comes from ActivityCameraCook or from the gallery.
 * onActivityResult crops it square, compresses it to JPEG and stores it in byteArray, which the
 * next cook() uploads. A separate delete action removes the dish on the server and closes the
 * screen.
 */
package kz.fennelix;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import kz.fennelix.objects.Food;
import kz.fennelix.utils.DeleteQuery;
import kz.fennelix.utils.PatchImageQuery;
import kz.fennelix.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCookEdit extends Activity implements View.OnClickListener{

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a camera result
     * from a gallery pick.
     */
    public static final int REQUEST_CAMERA = 0, REQUEST_GALLERY = 1;
    /**
     * Shared across instances and read throughout initViews and cook(). onCreate finishes at once
     * when it is null, so the rest of the class can dereference it without checks.
     */
    public static Food food;


    protected TextView tvTime;
    protected Switch aSwitch;
    protected EditText etTitle, etDesc, etPrice, etPriceHalf;
    private ImageView imageView;
    protected View back, ok;
    /**
     * Stays null until a photo is taken or picked. Once set, cook() uploads it and skips the
     * missing-photo check.
     */
    protected byte[] byteArray;
    ProgressBar progress;
    private TimePickerDialog timePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Return before setContentView so initViews never runs without a dish to show.
        if (food == null) { finish(); return; }
        setContentView(R.layout.activity_cook_edit);
        initViews();
    }

    private void initViews(){
        ok = findViewById(R.id.ok);
        back = findViewById(R.id.back);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etDesc = (EditText) findViewById(R.id.etDesc);
        etPrice = (EditText) findViewById(R.id.etPrice);
        etPriceHalf = (EditText) findViewById(R.id.etPriceHalf);
        progress = (ProgressBar) findViewById(R.id.progress);
        imageView = (ImageView) findViewById(R.id.imageView);

        progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        aSwitch = (Switch) findViewById(R.id.switcher);
        tvTime = (TextView) findViewById(R.id.tvTime);


        // If the picker is never used, this existing text is sent back unchanged as food[option].
        tvTime.setText(food.getPreTime());

        TimePickerDialog.OnTimeSetListener myCallBack = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {

                // Only an hour of zero is padded; minutes below 10 always are. For example 0:05
                // gives "00:05", 9:30 gives "9:30" and 14:07 gives "14:07".
                String hourStr = "" + hour;
                String minuteStr = "" + minute;
                if (hour == 0) hourStr = "00";
                if (minute < 10) minuteStr = "0" + minute;

                tvTime.setText(hourStr + ":" + minuteStr);
            }
        };
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog.show();
            }
        });

        // The dialog always opens at 00:00 in 24-hour mode, whatever tvTime currently shows. It is
        // only shown from the click listener, so building it after that listener is registered is
        // enough.
        timePickerDialog = new TimePickerDialog(this,
                myCallBack, 0, 0, true);

        // Any odd isActive value turns the switch on: 1 or 3 means on, 0 or 2 means off. cook()
        // writes back only "1" or "0".
        if (food.isActive() % 2 == 1) {
            aSwitch.setChecked(true);
        } else {
            aSwitch.setChecked(false);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cook();
            }
        });

        // Pressing Done on the keyboard in the last field submits the form, just like the ok
        // button.
        etPriceHalf.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    cook();
                    return true;
                }
                return false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // A load failure is only logged, and the image view keeps whatever the layout gave it.
        try {
            Picasso.with(this).load(food.getAvatar()).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        etDesc.setText(food.getDescription());
        etTitle.setText(food.getName());

        etPrice.setText(food.getPrice()+"");
        // Together with the next line, this lets the description wrap over as many lines as it
        // needs.
        etDesc.setHorizontallyScrolling(false);
        etDesc.setMaxLines(Integer.MAX_VALUE);
        // The half price is shown only when it is positive. Otherwise the field stays empty, and
        // cook() sends no food[half_price] unless the user types one.
        if (food.getHalfPrice()> 0) etPriceHalf.setText(food.getHalfPrice() + "");
        imageView.setOnClickListener(this);

        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes whatever the delete returns, including a null or error result.
                DeleteQuery deleteQuery = new DeleteQuery(new HashMap<String, String>()) {
                    @Override
                    public void onPostExecute(String result) {
                        finish();
                    }
                };
                // The token string from Util.getTokUser is appended directly after ".json", so it
                // has to carry its own query separator.
                deleteQuery.execute("http://backend.example:3031/foods/" + food.getId() + ".json" + Util.getTokUser(ActivityCookEdit.this));

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView:
                addPhoto();
                break;
        }
    }



    /**
     * Checks the title first, then the price, and shows only one toast per attempt. A text made
     * only of spaces counts as filled in. The photo rule is checked after the request has been
     * built but before it is sent.
     */
    protected void cook() {
        if (etTitle.getText().toString().length() == 0) {
            Toast.makeText(ActivityCookEdit.this, "Пожалуйста, введите наименование", Toast.LENGTH_SHORT).show();
        } else if (etPrice.getText().toString().length() == 0) {
            Toast.makeText(ActivityCookEdit.this, "Пожалуйста, укажите цену", Toast.LENGTH_SHORT).show();

        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("food[name]", etTitle.getText().toString());
            params.put("food[description]", etDesc.getText().toString());
            params.put("food[price]", etPrice.getText().toString());
            params.put("food[option]", tvTime.getText().toString());

            if (aSwitch.isChecked()) params.put("food[active]", "1");
            else params.put("food[active]", "0");

            if (etPriceHalf.getText().toString().length() > 0) {
                params.put("food[half_price]", etPriceHalf.getText().toString());
            }

            // Every reply puts the ok button back. A null result leaves the screen open without a
            // message. A JSON object that has a "status" key shows its "error" text. Any other
            // object counts as success and closes the screen. A body that cannot be parsed is only
            // logged.
            PatchImageQuery patchImageQuery = new PatchImageQuery(params) {
                @Override
                public void onPostExecute(String result) {
                    ok.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    Log.e("Cook", "" + result);


                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("status")) {
                                Toast.makeText(ActivityCookEdit.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ActivityCookEdit.this, "Успешно изменено", Toast.LENGTH_SHORT).show();
                                finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // New photo bytes are sent as food[avatar]. Without them, the existing avatar must be
            // longer than the backend base URL, so a null value or a bare base URL counts as no
            // photo, and the method returns before any request is made.
            if (byteArray != null) {
                patchImageQuery.setImage("food[avatar]", byteArray);
            } else if (food.getAvatar() == null || food.getAvatar().length() < "http://backend.example:3031/".length() + 1) {
                Toast.makeText(ActivityCookEdit.this, "Пожалуйста, добавьте фото", Toast.LENGTH_SHORT).show();
                ok.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                return;
            }

            // The ok button is hidden while the request runs so it cannot be tapped twice.
            // onPostExecute shows it again.
            ok.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            patchImageQuery.execute("http://backend.example:3031/foods/" + food.getId() + ".json" + Util.getTokUser(ActivityCookEdit.this));
        }
    }

    /**
     * The bottom sheet chooses the photo source. Its item ids decide which request code the result
     * comes back with.
     */
    private void addPhoto() {
        new BottomSheet.Builder(this).sheet(R.menu.photo_edit).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.take_picture:
                        Intent i = new Intent(ActivityCookEdit.this, ActivityCameraCook.class);
                        startActivityForResult(i, REQUEST_CAMERA);
                        break;

                    case R.id.gallery:
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, REQUEST_GALLERY);

                        break;
                }
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or gallery screen leaves the previous byteArray and preview
        // untouched.
        if (resultCode != RESULT_OK) return;
        Bitmap bitmap;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        switch (requestCode) {
            case REQUEST_CAMERA:

                // The camera screen's bytes are read from the static ActivityCook.picArr. They are
                // decoded here and later replaced in byteArray by the recompressed JPEG.
                byteArray = ActivityCook.picArr;
                Bitmap srcBmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                Bitmap dstBmp;
                // This is the same centre crop as makeSquareBitmap, applied before rotating.
                if (srcBmp.getWidth() >= srcBmp.getHeight()) {

                    dstBmp = Bitmap.createBitmap(
                            srcBmp,
                            srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
                            0,
                            srcBmp.getHeight(),
                            srcBmp.getHeight()
                    );

                } else {

                    dstBmp = Bitmap.createBitmap(
                            srcBmp,
                            0,
                            srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
                            srcBmp.getWidth(),
                            srcBmp.getWidth()
                    );
                }

                // A 90-degree turn is always applied. An orientation of ROTATE_90 adds another 90,
                // for 180 in total. ROTATE_180 adds 180, for 270 in total. Any other value keeps
                // just the 90.
                Matrix matrix = new Matrix();
                matrix.postRotate(90);

                // Scaling to the bitmap's own width and height keeps its size.
                dstBmp = Bitmap.createScaledBitmap(dstBmp, dstBmp.getWidth(), dstBmp.getHeight(), true);

                int orientation = Util.getImageOrientation(this);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                }

                // A rotation by a multiple of 90 degrees of a square keeps it square, so the crop
                // below keeps the full frame.
                dstBmp = Bitmap.createBitmap(dstBmp, 0, 0, dstBmp.getWidth(), dstBmp.getHeight(), matrix, true);

                dstBmp = makeSquareBitmap(dstBmp);

                // Quality 50 JPEG. These bytes are what cook() uploads, while the preview shows
                // the uncompressed bitmap.
                dstBmp.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);


                byteArray = byteArrayOutputStream.toByteArray();
                imageView.setImageBitmap(dstBmp);

                break;
            case REQUEST_GALLERY:

                // The content URI of the chosen picture, which decodePicked resolves.
                Uri selectedImage = data.getData();

                try {
                    bitmap = decodePicked(this, selectedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Gallery pictures are only centre-cropped, without any rotation, before the same
                // JPEG step as the camera branch.
                bitmap = makeSquareBitmap(bitmap);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                byteArray = byteArrayOutputStream.toByteArray();
                imageView.setImageBitmap(bitmap);


                break;
        }

    }

    /** The picked picture: from its file, or from its URI when the media store gives no path. */
    static Bitmap decodePicked(Context context, Uri uri) throws IOException {
        // Asks the content resolver for the file-path column of the picked URI and reads the first
        // row. A non-null path is decoded as a file. Otherwise the URI is opened as a stream,
        // which try-with-resources closes after decoding.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String path = cursor.getString(columnIndex);
        cursor.close();

        if (path != null) return BitmapFactory.decodeFile(path);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Cuts the largest centred square out of the bitmap. For 400x300, the x offset is 200 - 150 =
     * 50, giving a 300x300 crop. For 300x400, the y offset is 50 in the same way. An already
     * square bitmap keeps its full area.
     */
    static Bitmap makeSquareBitmap(Bitmap srcBmp) {

        Bitmap dstBmp;
        if (srcBmp.getWidth() >= srcBmp.getHeight()) {

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
                    0,
                    srcBmp.getHeight(),
                    srcBmp.getHeight()
            );

        } else {

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    0,
                    srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
                    srcBmp.getWidth(),
                    srcBmp.getWidth()
            );
        }

        return dstBmp;
    }
}
