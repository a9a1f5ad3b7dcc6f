/*
 * Signs in as the eater and checks what sign-in leaves behind (the token, the stored current user
 * and the entered flag), plus the first page of cooks, nearest first.
 */
package kz.fennelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import org.junit.Test;

import kz.fennelix.objects.User;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.SPCon;
import kz.fennelix.utils.Util;

public class StartTest extends AppTestBase {

    @Test
    public void eaterSignsInAndSeesCooksNearestFirst() {
        Activity cooker = signIn("77010000001", "eat");

        assertTrue(cooker instanceof ActivityCooker);
        // ApiServer issues the text of a random UUID as the token, which is always 36 characters
        // long.
        assertEquals(36, SCon.TOKEN.length());
        User user = Util.getCurrentUser(cooker);
        assertEquals("Алия", user.getName());
        assertTrue(cooker.getSharedPreferences(SPCon.SHARED_PREF, Context.MODE_PRIVATE).getBoolean(SPCon.PREF_ENTERED, false));

        ListView listView = list(cooker);
        // Exactly one page: ApiServer returns 20 cooks per page.
        waitFor(() -> listView.getAdapter().getCount() == 20);
        assertEquals("Гульнара", ((User) listView.getAdapter().getItem(0)).getName());
        assertEquals("Айгерим", ((User) listView.getAdapter().getItem(1)).getName());
    }
}
