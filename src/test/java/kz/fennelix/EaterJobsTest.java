/*
 * Drives the eater's side of the app end to end against the in-memory ApiServer held in api,
 * covering the paged cooks list, search, a cook's profile, following, calling, ordering, reviewing
 * and the order history. Most tests open the cook's profile through profileOfNearest. That helper
 * signs in as the eater (user 1), waits until both pages of cooks are loaded and taps the first
 * row. Tests add records by putting JSON straight into api's lists, and they check what the app
 * sent by reading those lists back. Anything that arrives over HTTP is awaited with waitFor before
 * it is asserted.
 */
package kz.fennelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kz.fennelix.objects.User;

public class EaterJobsTest extends AppTestBase {

    /**
     * Polls until the adapter holds exactly count rows, then looks the list up again. ApiServer
     * answers 20 cooks per page, so a count of 22 means a second page of 2 has been appended after
     * the first 20.
     */
    private ListView cooks(Activity cooker, int count) {
        waitFor(() -> list(cooker).getAdapter().getCount() == count);
        return list(cooker);
    }

    /**
     * The first row is the nearest cook, because ApiServer sorts cooks by distance. The follow
     * pair "1>10" asserted below shows that this cook is user 10.
     */
    private Activity profileOfNearest() {
        Activity cooker = signIn("77010000001", "eat");
        clickItem(cooks(cooker, 22), 0);
        return follow(cooker);
    }

    @Test
    public void cooksNearMePageInOnScrollAndReloadOnPull() throws Exception {
        Activity cooker = signIn("77010000001", "eat");
        ListView listView = cooks(cooker, 22);
        // The eater and this cook are at the same place, so ApiServer's great-circle distance is 0
        // and the row description starts with 0.0 km.
        assertTrue(describe(listView.getChildAt(0)).startsWith("Гульнара | 0.0 км"));

        // A new cook at fixed coordinates. After the reload it sorts second by distance, so it
        // must be item 1, behind the cook at 0 km.
        api.users.add(new JSONObject("{\"id\":99,\"name\":\"Новый\",\"phone_number\":\"1\",\"password\":\"p\",\"is_cook\":true,\"latitude\":\"43.24\",\"longitude\":\"76.94\"}"));
        refresh(cooker);
        // The reload asks for page 1 only, so 20 rows come back even though 23 cooks now exist
        // (the 22 loaded before plus the new one).
        assertEquals(20, listView.getAdapter().getCount());
        assertEquals("Новый", ((User) listView.getAdapter().getItem(1)).getName());
    }

    @Test
    public void searchListsMatchingCooksAndNoResultLabel() {
        Activity cooker = signIn("77010000001", "eat");
        ListView listView = cooks(cooker, 22);
        click(cooker, R.id.ivSearch);
        SearchView searchView = cooker.findViewById(R.id.searchView);

        // The one-letter query is replaced before any result is awaited, so the wait below passes
        // only once the list reflects the second query.
        searchView.setQuery("а", false);
        searchView.setQuery("бешбармак", false);
        // ApiServer matches the lower-cased query against each cook's name and the names of that
        // cook's dishes; exactly one cook has such a dish.
        waitFor(() -> listView.getAdapter().getCount() == 1);
        assertEquals("Айгерим", ((User) listView.getAdapter().getItem(0)).getName());

        searchView.setQuery("нет такого", false);
        // Nothing matches, so ApiServer returns an empty page and the no-result label has to
        // appear.
        waitFor(() -> cooker.findViewById(R.id.tvNoResult).getVisibility() == View.VISIBLE);
        assertEquals(0, listView.getAdapter().getCount());

        searchView.setQuery("", false);
        // Clearing the query brings back the full list. The >= lets the check pass whether or not
        // a second page has also loaded by then.
        waitFor(() -> listView.getAdapter().getCount() >= 20);
        assertEquals(View.GONE, cooker.findViewById(R.id.tvNoResult).getVisibility());
    }

    @Test
    public void profileShowsCountsStarsAndDishes() throws Exception {
        // Adds a vote of 7 from user 1 to cook 10. ApiServer then reports rating 7 and reviews_num
        // 1, and the app shows 7 / (2 × 1) = 3.5 stars: three full, one half and one empty.
        api.reviews.add(new JSONObject("{\"id\":1,\"user_id\":1,\"to_user_id\":10,\"vote\":7,\"comment\":\"ok\"}"));
        Activity profile = profileOfNearest();
        assertEquals("Гульнара", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        // foods_num is the number of this cook's dishes. ApiServer's foodsOf lists them newest
        // first, which fixes the row order checked below.
        assertEquals("3", ((TextView) profile.findViewById(R.id.cntFood)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.cntReview)).getText().toString());
        assertStars(profile.findViewById(R.id.llRating), R.drawable.fstar, R.drawable.fstar, R.drawable.fstar, R.drawable.half_star, R.drawable.star);

        ListView dishes = list(profile);
        waitFor(() -> dishes.getAdapter().getCount() == 3);
        // The rows are checked after a pull-to-refresh, so they must come out the same after the
        // reload.
        refresh(profile);
        list(profile);
        assertEquals("Баурсаки", ((TextView) dishes.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        View manty = dishes.getChildAt(1);
        assertEquals(View.GONE, manty.findViewById(R.id.tvHalf).getVisibility());
        assertEquals(profile.getColor(R.color.light_gray), ((TextView) manty.findViewById(R.id.tvTitle)).getCurrentTextColor());
        View plov = dishes.getChildAt(2);
        assertEquals("800", ((TextView) plov.findViewById(R.id.tvHalf)).getText().toString());
        assertEquals(View.VISIBLE, plov.findViewById(R.id.oncook).getVisibility());

        click(profile, R.id.imageView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void followThenUnfollow() {
        Activity profile = profileOfNearest();
        View follow = profile.findViewById(R.id.tvFollow);
        // The follow state is drawn as the background of the view two levels above the label, so
        // the colour is read there.
        View box = (View) follow.getParent().getParent();

        follow.performClick();
        // ApiServer stores each follow as "follower>followed" ids, so "1>10" means the eater
        // follows cook 10.
        waitFor(() -> api.follows.contains("1>10"));
        assertEquals(profile.getColor(R.color.orange), ((ColorDrawable) box.getBackground()).getColor());

        // A second tap on the same label unfollows: the pair leaves the set and the box turns back
        // to very light grey.
        follow.performClick();
        waitFor(() -> !api.follows.contains("1>10"));
        assertEquals(profile.getColor(R.color.very_light_gray), ((ColorDrawable) box.getBackground()).getColor());
    }

    @Test
    public void callStartsTheCookPhone() {
        Activity profile = profileOfNearest();
        click(profile, R.id.fab);
        // Read from Robolectric's record of started activities. The intent must be a direct
        // ACTION_CALL to the cook's number, not a dialer screen.
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:77020000010", call.getDataString());
    }

    @Test
    public void orderSendsCountDayAndTime() throws Exception {
        Activity profile = profileOfNearest();
        ListView dishes = list(profile);
        waitFor(() -> dishes.getAdapter().getCount() == 3);
        // Index 2 is the oldest of the three dishes, because they are listed newest first; the
        // order below expects its id to be 100.
        clickItem(dishes, 2);
        Activity order = follow(profile);
        click(order, R.id.tvMakeOrder);

        // Sets 3 portions, day 1, hour 18 and minute 5. The expected order_time below shows that
        // day 1 means tomorrow.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker)).setValue(3);
        ((NumberPicker) dialog.findViewById(R.id.pickerDay)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.pickerHour)).setValue(18);
        ((NumberPicker) dialog.findViewById(R.id.pickerMinute)).setValue(5);
        dialog.findViewById(R.id.btnAccept).performClick();

        // The order is read only after the screen has closed, by which time it has been stored.
        waitFor(order::isFinishing);
        JSONObject sent = api.orders.get(0);
        assertEquals(100, sent.getInt("food_id"));
        assertEquals(3, sent.getInt("food_num"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        int month = tomorrow.get(Calendar.MONTH);
        // order_time is the zero-padded day from %td, then the three-letter month cut from the
        // 36-character string at 3 × MONTH, then the time. For example, tomorrow on 5 March gives
        // MONTH 2, substring(6, 9) gives "Мар", and the result is "05 Мар 18:05".
        assertEquals(String.format("%td %s 18:05", tomorrow, "ЯнвФевМарАпрМайИюнИюлАвгСенОктНояДек".substring(3 * month, 3 * month + 3)), sent.getString("order_time"));
        assertEquals("Ваш заказ принят, в течении 15 мин вам перезвонят", lastToast());
    }

    @Test
    public void reviewSendsStarsAsVoteAndShowsInReviews() throws Exception {
        Activity profile = profileOfNearest();
        // Tapping the rating opens the reviews screen, and its bottom button leads on to the
        // write-a-review screen.
        click(profile, R.id.rlRating);
        Activity reviews = follow(profile);
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.makeOrder).getVisibility());
        click(reviews, R.id.tvMakeOrder);
        Activity write = follow(reviews);

        ((SeekBar) write.findViewById(R.id.seekBar)).setProgress(85);
        ((TextView) write.findViewById(R.id.editText)).setText("Очень вкусно");
        // A seek bar at 85 is expected to arrive as vote 9.0; ApiServer accepts votes from 0 to
        // 10.
        click(write, R.id.tvMakeOrder);
        waitFor(write::isFinishing);
        assertEquals(9.0, api.reviews.get(0).getDouble("vote"), 0);
        assertEquals("Спасибо, отзыв успешно добавлен", lastToast());

        // Reopening the reviews screen reloads the reviews from ApiServer, which attaches the
        // author's name and avatar to each one.
        Activity again = start(new Intent(profile, ActivityReviews.class));
        ListView listView = list(again);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        list(again);
        assertTrue(describe(listView.getChildAt(0)).contains("Очень вкусно"));
        // One review of 9 gives 9 / (2 × 1) = 4.5, which is shown as four full stars and a half.
        assertStars(listView.getChildAt(0).findViewById(R.id.llRating), R.drawable.fstar, R.drawable.fstar, R.drawable.fstar, R.drawable.fstar, R.drawable.half_star);
        // Taps a row while onResume reloads the list; the list must settle back at exactly one
        // row.
        tapRowWhileLoading(again, ((ActivityReviews) again)::onResume);
        waitFor(() -> listView.getAdapter().getCount() == 1);
    }

    @Test
    public void emptyReviewShowsToastAndSendsNothing() {
        // The screen takes its objects from static fields. A blank User keeps it from closing at
        // create (see RulesTest's screensWhoseObjectDiedWithTheProcessClose).
        ActivityReviews.user = null;
        ActivityMakeReview.user = new User();
        Activity write = start(new Intent(context(), ActivityMakeReview.class));
        click(write, R.id.tvMakeOrder);
        assertEquals("Пожалуйста, добавьте отзыв", lastToast());
        assertFalse(write.isFinishing());
        assertEquals(View.GONE, write.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void myOrdersListsWhatIOrdered() throws Exception {
        // Stored straight into api.orders. ApiServer's ordered_i answer adds the cook of food_obj
        // (user 11) as "user", and that cook's name and phone lead the row.
        api.orders.add(new JSONObject().put("id", 1).put("user_id", 1).put("food_id", 103).put("food_num", 2)
                .put("order_time", "20 Дек 12:00").put("created_at", "2026-12-15 10:00:00")
                .put("food_obj", "{\"name\":\"Бешбармак\",\"user_id\":11}"));
        Activity cooker = signIn("77010000001", "eat");
        // The order history is reached through the overflow menu.
        click(cooker, R.id.ivMore);
        choose(R.id.order_history);
        Activity orders = follow(cooker);
        ListView listView = list(orders);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        list(orders);
        assertEquals("Айгерим | 77020000011 | Бешбармак | x2 | 20 Дек 12:00 | 2026-12-15 10:00:00", describe(listView.getChildAt(0)));
    }
}
