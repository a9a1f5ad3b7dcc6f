package kz.fennelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import kz.fennelix.objects.User;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.Util;

public class RulesTest extends AppTestBase {

    @Test
    public void ratingIsTheVoteSumOverTwiceTheReviewCount() throws Exception {
        assertEquals(3.0, Util.createUserFromJSON(new JSONObject("{\"rating\":18,\"reviews_num\":3}")).getRating(), 0);
        assertEquals(0.0, Util.createUserFromJSON(new JSONObject("{\"rating\":18,\"reviews_num\":0}")).getRating(), 0);
        assertEquals(0.0, Util.createUserFromJSON(new JSONObject("{\"reviews_num\":2}")).getRating(), 0);
    }

    @Test
    public void starsRoundAtHalves() {
        LinearLayout llRating = new LinearLayout(context());
        for (int i = 0; i < 5; i++) llRating.addView(new View(context()));
        Util.setRating(0, llRating);
        assertStars(llRating, R.drawable.star, R.drawable.star, R.drawable.star, R.drawable.star, R.drawable.star);
        Util.setRating(0.4, llRating);
        assertStars(llRating, R.drawable.half_star, R.drawable.star, R.drawable.star, R.drawable.star, R.drawable.star);
        Util.setRating(4.6, llRating);
        assertStars(llRating, R.drawable.fstar, R.drawable.fstar, R.drawable.fstar, R.drawable.fstar, R.drawable.fstar);
    }

    @Test
    public void refusedReviewShowsTryAgainAndKeepsTheScreen() {
        signIn("77010000001", "eat");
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
    }

    @Test
    public void onlyTheOwnerChangesADish() throws Exception {
        signIn("77020000010", "cook");
        ActivityCookEdit.food = Util.createFoodFromJSON(api.foods.get(3));
        Activity edit = start(new Intent(context(), ActivityCookEdit.class));
        ((TextView) edit.findViewById(R.id.etPrice)).setText("1");
        click(edit, R.id.ok);
        waitFor(() -> "Только автор может менять блюдо".equals(lastToast()));
        assertFalse(edit.isFinishing());
        assertEquals(2500, api.foods.get(3).getInt("price"));
    }
}
