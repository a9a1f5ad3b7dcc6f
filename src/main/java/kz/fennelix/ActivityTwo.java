/*
 * Declares an activity that adds no layout, state or behavior.
 */
package kz.fennelix;

import android.app.Activity;

public class ActivityTwo extends Activity {

}
