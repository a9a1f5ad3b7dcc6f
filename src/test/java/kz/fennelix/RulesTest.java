/*
 * Pins rules that no single screen flow shows on its own. These are how a rating and its stars are
 * worked out, and how the write-review and order screens behave when the server refuses a request
 * or answers with a non-JSON error. The rest cover that the location prompt appears only once,
 * that screens close when their static object is null, and that only a dish's author may change
 * it. Refusals are produced by overwriting SCon.TOKEN after sign-in. That makes ApiServer's token
 * check fail, and it answers with an error object instead of data.
 */
package kz.fennelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kz.fennelix.objects.User;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.Util;
import stub.api.ApiServer;

public class RulesTest extends AppTestBase {

    @Test
    public void ratingIsTheVoteSumOverTwiceTheReviewCount() throws Exception {
        // rating is the vote sum and reviews_num the number of reviews: 18 / (2 × 3) = 3.0. A
        // count of 0 gives 0 rather than dividing by zero, and a missing rating counts as 0.
        assertEquals(3.0, Util.createUserFromJSON(new JSONObject("{\"rating\":18,\"reviews_num\":3}")).getRating(), 0);
        assertEquals(0.0, Util.createUserFromJSON(new JSONObject("{\"rating\":18,\"reviews_num\":0}")).getRating(), 0);
        assertEquals(0.0, Util.createUserFromJSON(new JSONObject("{\"reviews_num\":2}")).getRating(), 0);
    }

    @Test
    public void starsRoundAtHalves() {
        LinearLayout llRating = new LinearLayout(context());
        // Five bare child views stand for the five star views whose drawables setRating sets.
        for (int i = 0; i < 5; i++) llRating.addView(new View(context()));
        Util.setRating(0, llRating);
        assertStars(llRating, R.drawable.star, R.drawable.star, R.drawable.star, R.drawable.star, R.drawable.star);
        // 0.4 already shows a half star and 4.6 shows five full stars. A value between half steps
        // is therefore raised to the next half, not rounded to the nearest one.
        Util.setRating(0.4, llRating);
        assertStars(llRating, R.drawable.half_star, R.drawable.star, R.drawable.star, R.drawable.star, R.drawable.star);
        Util.setRating(4.6, llRating);
        assertStars(llRating, R.drawable.fstar, R.drawable.fstar, R.drawable.fstar, R.drawable.fstar, R.drawable.fstar);
    }

    @Test
    public void refusedReviewShowsTryAgainAndKeepsTheScreen() throws Exception {
        signIn("77010000001", "eat");
        // Any token other than the one ApiServer issued at sign-in fails its check. ApiServer then
        // answers a 401 error object inside an HTTP 200 reply.
        SCon.TOKEN = "expired";
        ActivityReviews.user = null;
        ActivityMakeReview.user = new User();
        Activity write = start(new Intent(context(), ActivityMakeReview.class));
        ((TextView) write.findViewById(R.id.editText)).setText("Вкусно");
        click(write, R.id.tvMakeOrder);
        waitFor(() -> "Попробуйте снова".equals(lastToast()));
        assertEquals(View.VISIBLE, write.findViewById(R.id.tvMakeOrder).getVisibility());
        assertFalse(write.isFinishing());
        assertEquals(0, api.reviews.size());

        // Stops the stub so its port can be taken by a server that answers 502 with an HTML body.
        // The send button must come back even when the reply isn't JSON.
        api.stop();
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(ApiServer.PORT), 0);
        errorPage.createContext("/", exchange -> {
            exchange.sendResponseHeaders(502, 0);
            exchange.getResponseBody().write("<html>Bad Gateway</html>".getBytes());
            exchange.close();
        });
        errorPage.start();
        try {
            click(write, R.id.tvMakeOrder);
            waitFor(() -> write.findViewById(R.id.tvMakeOrder).getVisibility() == View.VISIBLE);
        } finally {
            // Stopping the server in finally frees the port even if the wait fails.
            errorPage.stop(0);
        }
    }

    @Test
    public void refusedOrderShowsTryAgainAndKeepsTheScreen() throws Exception {
        signIn("77010000001", "eat");
        SCon.TOKEN = "expired";
        // The order screen takes its dish from this static field, so the field is set before the
        // screen starts.
        ActivityMakeOrder.food = Util.createFoodFromJSON(api.foods.get(0));
        Activity order = start(new Intent(context(), ActivityMakeOrder.class));
        click(order, R.id.tvMakeOrder);
        // Accepting the count dialog with its default values is enough to send the order.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        waitFor(() -> "Попробуйте снова".equals(lastToast()));
        assertFalse(order.isFinishing());
        assertEquals(0, api.orders.size());
    }

    @Test
    public void locationOffIsAskedForOnce() {
        // GPS is turned off before sign-in, so location is unavailable both when the cooks screen
        // starts and during the search.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity cooker = signIn("77010000001", "eat");
        click(cooker, R.id.ivSearch);
        ((SearchView) cooker.findViewById(R.id.searchView)).setQuery("плов", false);
        waitFor(() -> true);
        // Progress dialogs are left out because loading shows them too. The one dialog left must
        // be the single location prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> !(dialog instanceof ProgressDialog)).count());
    }

    @Test
    public void screensWhoseObjectDiedWithTheProcessClose() {
        // Each screen reads its object from a static field. With every field null, create alone
        // must already mark the screen as finishing.
        ActivityMakeOrder.food = null;
        ActivityCookEdit.food = null;
        ActivityProfile.user = null;
        ActivityReviews.user = null;
        ActivityMakeReview.user = null;
        ActivityProfileSettings.user = null;
        ActivityProfilePhoto.user = null;
        for (Class<? extends Activity> screen : List.of(ActivityMakeOrder.class, ActivityCookEdit.class, ActivityProfile.class, ActivityReviews.class,
                ActivityMakeReview.class, ActivityProfileSettings.class, ActivityProfilePhoto.class)) {
            assertTrue(Robolectric.buildActivity(screen).create().get().isFinishing());
        }
    }

    @Test
    public void onlyTheOwnerChangesADish() throws Exception {
        signIn("77020000010", "cook");
        // The dish at index 3 belongs to another cook, so ApiServer answers 403. The app shows
        // that message as a toast, and the stored price stays at 2500.
        ActivityCookEdit.food = Util.createFoodFromJSON(api.foods.get(3));
        Activity edit = start(new Intent(context(), ActivityCookEdit.class));
        ((TextView) edit.findViewById(R.id.etPrice)).setText("1");
        click(edit, R.id.ok);
        waitFor(() -> "Только автор может менять блюдо".equals(lastToast()));
        assertFalse(edit.isFinishing());
        assertEquals(2500, api.foods.get(3).getInt("price"));
    }
}
