/*
 * Starts from a fresh Food that is active with preparation time "00:30", then clears the price and
 * hides the delete action, since an unsaved dish has nothing to delete. cook checks name, price
 * and photo in that order and shows only the first failure. It then posts the fields with the
 * image as food[avatar], appending Util.getTokUser's text to the URL.
 */
package kz.fennelix;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

import kz.fennelix.objects.Food;
import kz.fennelix.utils.PostImageQuery;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a new dish: ActivityCookEdit's fields, checks and photo flow, sent to foods.json.
 */
public class ActivityCook extends ActivityCookEdit {

    /**
     * Static slot that ActivityCameraCook fills with the captured JPEG bytes; it outlives any one
     * activity and is not cleared here.
     */
    public static byte[] picArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so food already exists while the parent's onCreate runs.
        food = new Food();
        food.setActive(1);
        food.setPreTime("00:30");
        super.onCreate(savedInstanceState);
        // Cleared after super.onCreate, so it overrides any price the parent put there; cook then
        // refuses until a price is typed.
        etPrice.setText("");
        findViewById(R.id.tvDelete).setVisibility(View.GONE);
    }

    @Override
    protected void cook() {
        if (etTitle.getText().toString().length() == 0) {
            Toast.makeText(this, "Пожалуйста, введите наименование", Toast.LENGTH_SHORT).show();
        } else if (etPrice.getText().toString().length() == 0) {
            Toast.makeText(this, "Пожалуйста, укажите цену", Toast.LENGTH_SHORT).show();
        } else if (byteArray == null) {
            Toast.makeText(this, "Пожалуйста, добавьте фото", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("food[name]", etTitle.getText().toString());
            params.put("food[description]", etDesc.getText().toString());
            params.put("food[price]", etPrice.getText().toString());
            // The time label's text is sent as food[option].
            params.put("food[option]", tvTime.getText().toString());
            // The switch becomes "1" or "0", the same int flag Food holds.
            params.put("food[active]", aSwitch.isChecked() ? "1" : "0");
            // Half price is optional; when its field is empty the key is left out entirely.
            if (etPriceHalf.getText().toString().length() > 0) {
                params.put("food[half_price]", etPriceHalf.getText().toString());
            }

            PostImageQuery postImageQuery = new PostImageQuery(params) {
                @Override
                public void onPostExecute(String result) {
                    // The button and spinner are restored before parsing, for any result including
                    // null, so another attempt is possible.
                    ok.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    Log.e("Cook", "" + result);
                    // A null result ends here with no message; a malformed reply is only logged.
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("status")) {
                                Toast.makeText(ActivityCook.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ActivityCook.this, "Блюдо добавлено", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            postImageQuery.setImage("food[avatar]", byteArray);

            // Hiding the button while the request is out stops a second tap from sending the dish
            // twice.
            ok.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            postImageQuery.execute(SCon.URL + "foods.json" + Util.getTokUser(this));
        }
    }
}
