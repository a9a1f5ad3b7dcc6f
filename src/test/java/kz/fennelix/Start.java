/*
 * Polls until sign-in either starts a screen or shows a toast, and tells the two apart by whether
 * a started activity is pending. On success, a tab host is replaced by the activity of its tab
 * "one". The test then waits until that screen's list holds rows or shows its no-result label.
 * Only the rows laid out as child views are printed, not every item in the adapter.
 */
package kz.fennelix;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** The app's start (README): signs in with -Dphone and -Dpassword and prints the screen it reaches,
 * or the screen it stays on and the toast it shows. */
public class Start extends AppTestBase {

    @Test
    public void run() {
        Activity auth = launcher(System.getProperty("phone"), System.getProperty("password"));
        waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null || lastToast() != null);
        // Peeking leaves the started intent queued, so follow can still take it below.
        if (shadowOf(auth).peekNextStartedActivity() == null) {
            System.out.println("Screen: ActivityAuth\n  Toast: " + lastToast());
            return;
        }
        Activity first = follow(auth);
        Activity screen = first instanceof ActivityTabs ? start(tab((ActivityTabs) first, "one")) : first;
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        ListView listView = list(screen);
        waitFor(() -> listView.getAdapter().getCount() > 0 || screen.findViewById(R.id.tvNoResult).isShown());
        for (int i = 0; i < listView.getChildCount(); i++) {
            System.out.println("  " + describe(listView.getChildAt(i)));
        }
        if (listView.getChildCount() == 0) System.out.println("  " + describe(screen.findViewById(R.id.tvNoResult)));
    }
}
