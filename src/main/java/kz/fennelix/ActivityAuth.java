/*
 * Signs a user in by phone and password, either from the form or automatically from credentials
 * saved by an earlier successful sign-in. Both paths go through signIn. It posts the two fields
 * and blocks the screen with a progress dialog until the reply arrives. On success it stores the
 * returned token in SCon.TOKEN, saves the current user and the credentials in shared preferences,
 * then opens the screen chosen by the user's cook flag. Extras this activity was started with are
 * passed on to that screen.
 */
package kz.fennelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import kz.fennelix.utils.PostQuery;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.SPCon;
import kz.fennelix.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAuth extends Activity {

    private EditText etPhone, etPassword;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        Util.overrideHeaderFont(this, findViewById(R.id.tvActionBar));
        progressDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
        // Not cancellable: only onPostExecute dismisses it, so the form stays blocked until the
        // request answers.
        progressDialog.setCancelable(false);

        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString(), password = etPassword.getText().toString();
                // Only emptiness is checked; text of spaces still goes to the server.
                if (phone.length() == 0 || password.length() == 0) {
                    Toast.makeText(ActivityAuth.this, "Пожалуйста, введите телефон и пароль", Toast.LENGTH_SHORT).show();
                } else {
                    signIn(phone, password);
                }
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences(SPCon.SHARED_PREF, Context.MODE_PRIVATE);
        // The click listener is already attached, so a failed automatic attempt leaves a working
        // form behind. This runs on every creation once PREF_ENTERED has been set.
        if (sharedPreferences.getBoolean(SPCon.PREF_ENTERED, false)) {
            signIn(sharedPreferences.getString(SPCon.PREF_USER_PHONE, ""), sharedPreferences.getString(SPCon.PREF_USER_PASSWORD, ""));
        }
    }

    private void signIn(final String phone, final String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user[phone_number]", phone);
        params.put("user[password]", password);

        progressDialog.show();
        PostQuery postQuery = new PostQuery(params) {
            @Override
            public void onPostExecute(String result) {
                progressDialog.dismiss();
                // The dialog is already gone, so after this message the user can simply tap again.
                if (result == null) {
                    Toast.makeText(ActivityAuth.this, "Нет связи с сервером, попробуйте снова", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any reply carrying a "status" key is treated as an error and its "error"
                    // text is shown. If "error" is absent, getString throws and the catch below
                    // only logs it.
                    if (jsonObject.has("status")) {
                        Toast.makeText(ActivityAuth.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The token is stored before the user is saved and the next screen starts, so
                    // code reading SCon.TOKEN from then on sees it.
                    SCon.TOKEN = jsonObject.getString("log_token");
                    Util.setCurrentUser(jsonObject, ActivityAuth.this);
                    // Credentials are written only after a successful reply, and that is what arms
                    // the automatic sign-in in onCreate. commit writes synchronously, before
                    // navigation.
                    getSharedPreferences(SPCon.SHARED_PREF, Context.MODE_PRIVATE).edit()
                            .putBoolean(SPCon.PREF_ENTERED, true)
                            .putString(SPCon.PREF_USER_PHONE, phone)
                            .putString(SPCon.PREF_USER_PASSWORD, password)
                            .commit();

                    // true from isCook leads to ActivityTabs, false to ActivityCooker. The flag is
                    // read back through Util.getCurrentUser right after setCurrentUser stored it.
                    Class<?> next = Util.getCurrentUser(ActivityAuth.this).isCook() ? ActivityTabs.class : ActivityCooker.class;
                    Intent intent = new Intent(ActivityAuth.this, next);
                    if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
                    startActivity(intent);
                    // Removes the sign-in screen, so going back from the next screen does not land
                    // here.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        postQuery.execute(SCon.URL + "users/sign_in.json");
    }
}
