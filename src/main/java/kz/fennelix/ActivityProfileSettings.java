/*
 * Edits the static user's name and, when FragMapSingle holds a marker, the marker's position. Both
 * go to users/<id>.json through PatchImageQuery, with the token text appended. The field starts
 * from user.getName(). save refuses an empty name and hides the button while the request runs. On
 * success it replaces the current user with the reply and closes. A null user at creation closes
 * the screen before any layout is set.
 */
package kz.fennelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import kz.fennelix.objects.User;
import kz.fennelix.utils.PatchImageQuery;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cook's name and his place, the marker of FragMapSingle.
 */
public class ActivityProfileSettings extends Activity {

    /**
     * Set by the caller before start; its id builds the URL and its name fills the field.
     */
    public static User user;

    private EditText etName;
    private View ok, progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (user == null) { finish(); return; }
        setContentView(R.layout.activity_profile_settings);
        Util.overrideHeaderFont(this, findViewById(R.id.rlActionBar));

        etName = (EditText) findViewById(R.id.etName);
        ok = findViewById(R.id.ok);
        progress = findViewById(R.id.progress);
        etName.setText(user.getName());

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        if (etName.getText().toString().length() == 0) {
            Toast.makeText(this, "Пожалуйста, введите имя", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user[name]", etName.getText().toString());
        // With no marker only the name is sent.
        if (FragMapSingle.markerOptions != null) {
            LatLng place = FragMapSingle.markerOptions.getPosition();
            // Coordinates are sent as text by string concatenation, so 43.25 goes out as "43.25".
            params.put("user[latitude]", "" + place.latitude);
            params.put("user[longitude]", "" + place.longitude);
        }

        // setImage is never called here, so only the text parameters are sent.
        PatchImageQuery patchImageQuery = new PatchImageQuery(params) {
            @Override
            public void onPostExecute(String result) {
                ok.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                // A null result only restores the button; no message is shown.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("status")) {
                            Toast.makeText(ActivityProfileSettings.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The reply becomes the current user, so other screens reading it see
                            // the new name.
                            Util.setCurrentUser(jsonObject, ActivityProfileSettings.this);
                            Toast.makeText(ActivityProfileSettings.this, "Сохранено", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        ok.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        patchImageQuery.execute(SCon.URL + "users/" + user.getId() + ".json" + Util.getTokUser(this));
    }
}
