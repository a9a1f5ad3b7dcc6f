/*
 * Lets the user pick a side of the app: the eater choice opens ActivityCooker, the cook choice
 * opens ActivityTabs.
 */
package kz.fennelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kz.fennelix.utils.Util;

public class ActivityChangeType extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_type);
        Util.overrideHeaderFont(this, findViewById(R.id.rlActionBar));

        findViewById(R.id.tvEater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ActivityCooker.class);
            }
        });
        findViewById(R.id.tvCook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ActivityTabs.class);
            }
        });
    }

    private void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // NEW_TASK together with CLEAR_TASK discards every activity in the task, so back from the
        // chosen screen does not return to earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
