/*
 * Tests the cook's jobs: the order list on the first tab, the cook's own profile with its dishes
 * and reviews, editing, photographing, deleting and adding dishes, and the settings with the map
 * place. Each test signs in a cook through the launcher, opens a tab's intent as an activity and
 * acts on the screens. It then checks the server's records in api.foods and api.users, or the
 * lists the app shows.
 */
package kz.fennelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import kz.fennelix.objects.Food;
import kz.fennelix.utils.Util;

public class CookJobsTest extends AppTestBase {

    private ActivityTabs signInAsCook(String phone) {
        // The cook password lands on the tabbed screens, so the cast holds for these phones.
        return (ActivityTabs) signIn(phone, "cook");
    }

    private Activity myProfile() {
        Activity three = start(tab(signInAsCook("77020000010"), "three"));
        ListView dishes = list(three);
        // The seed gives this cook three dishes, and the wait makes sure the list has loaded
        // before tests tap it.
        waitFor(() -> dishes.getAdapter().getCount() == 3);
        return three;
    }

    private Activity editDish(int position) {
        Activity three = myProfile();
        // Tapping a dish row opens its edit screen.
        clickItem(list(three), position);
        return follow(three);
    }

    private JSONObject food(int id) throws Exception {
        // Linear search over the server's dishes; returns null once a dish has been deleted.
        for (JSONObject food : api.foods) if (food.getInt("id") == id) return food;
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void ordersForMyDishesPageInNewestFirst() throws Exception {
        // Twenty-one orders for dish 100, each with its own count and a creation stamp from t1 to
        // t21.
        for (int i = 1; i <= 21; i++) {
            api.orders.add(new JSONObject().put("id", i).put("user_id", 1).put("food_id", 100).put("food_num", i)
                    .put("order_time", "12:00").put("created_at", "t" + i).put("food_obj", "{\"name\":\"Плов\",\"user_id\":10}"));
        }
        Activity one = start(tab(signInAsCook("77020000010"), "one"));
        ListView listView = list(one);
        waitFor(() -> list(one).getAdapter().getCount() == 21);
        // The newest order, t21, is the first row, showing the buyer's name and phone, the dish
        // name, the count x21 and the time.
        assertEquals("Алия | 77010000001 | Плов | x21 | 12:00 | t21", describe(listView.getChildAt(0)));
        // Reloading through onResume while a row is pressed must keep all 21 rows.
        tapRowWhileLoading(one, ((ActivityOne) one)::onResume);
        waitFor(() -> list(one).getAdapter().getCount() == 21);

        // A cook with no orders gets the empty-result text instead.
        Activity none = start(tab(signInAsCook("77020000012"), "one"));
        waitFor(() -> none.findViewById(R.id.tvNoResult).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myProfileShowsDishesRefreshesAndOpensMyReviews() throws Exception {
        Activity three = myProfile();
        assertEquals("Гульнара", ((TextView) three.findViewById(R.id.tvName)).getText().toString());
        // The dish count matches the three seeded dishes.
        assertEquals("3", ((TextView) three.findViewById(R.id.cntFood)).getText().toString());

        api.foods.add(new JSONObject("{\"id\":200,\"user_id\":10,\"name\":\"Лагман\",\"price\":900,\"active\":1}"));
        // After the refresh, the new dish is first in the list.
        refresh(three);
        assertEquals("Лагман", ((Food) list(three).getAdapter().getItem(0)).getName());

        click(three, R.id.imageView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The rating row opens the review list, where the order button is hidden for the cook's
        // own profile.
        click(three, R.id.rlRating);
        Activity reviews = follow(three);
        assertEquals(View.GONE, reviews.findViewById(R.id.makeOrder).getVisibility());
    }

    @Test
    public void editDishSavesFieldsTimeAndSwitch() throws Exception {
        // Row 2 is dish 100, whose half price of 800 fills the half-price field.
        Activity edit = editDish(2);
        assertEquals("Плов", ((EditText) edit.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("800", ((EditText) edit.findViewById(R.id.etPriceHalf)).getText().toString());
        type(edit, R.id.etTitle, "Плов праздничный");
        type(edit, R.id.etDesc, "С айвой");
        type(edit, R.id.etPrice, "1600");
        type(edit, R.id.etPriceHalf, "900");
        click(edit, R.id.tvTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked time 14:05 is saved in the dish's option field, as checked below.
        picker.updateTime(14, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Switch) edit.findViewById(R.id.switcher)).setChecked(false);
        // Unchecking the switch above is saved as active 0.
        click(edit, R.id.ok);

        waitFor(edit::isFinishing);
        assertEquals("Успешно изменено", lastToast());
        JSONObject plov = food(100);
        assertEquals("Плов праздничный", plov.getString("name"));
        assertEquals("С айвой", plov.getString("description"));
        assertEquals(1600, plov.getInt("price"));
        assertEquals(900, plov.getInt("half_price"));
        assertEquals("14:05", plov.getString("option"));
        assertEquals(0, plov.getInt("active"));
        // A fresh profile shows the new name in the same row.
        assertEquals("Плов праздничный", ((Food) list(myProfile()).getAdapter().getItem(2)).getName());
    }

    @Test
    public void editPhotoFromGalleryAndCameraIsCroppedSquareAndUploaded() throws Exception {
        Activity edit = editDish(0);
        click(edit, R.id.imageView);
        choose(R.id.gallery);
        // A 30 by 40 gallery picture without a file path becomes a 30 by 30 upload for dish 102.
        pickFromGallery(edit, picture(File.createTempFile("gallery", ".jpg"), 30, 40), false);
        click(edit, R.id.ok);
        waitFor(edit::isFinishing);
        String galleryPath = food(102).getString("avatar");
        assertSquareJpeg(api.uploads.get(galleryPath), 30);

        edit = editDish(0);
        click(edit, R.id.imageView);
        choose(R.id.take_picture);
        // The take-picture item starts a camera screen in the app, which in turn starts the system
        // capture with an output file.
        Intent toCamera = shadowOf(edit).getNextStartedActivity();
        Activity cameraCook = start(toCamera);
        Intent capture = shadowOf(cameraCook).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test plays the camera by writing a 40 by 30 picture at the requested output path.
        picture(new File(capture.<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), 40, 30);
        shadowOf(cameraCook).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(cameraCook).getResultCode());
        // The camera screen's OK result is handed back to the edit screen, as the system would do.
        shadowOf(edit).receiveResult(toCamera, Activity.RESULT_OK, null);
        click(edit, R.id.ok);
        waitFor(edit::isFinishing);
        // The second upload replaces the avatar with a new path and is again cropped to 30.
        assertFalse(galleryPath.equals(food(102).getString("avatar")));
        assertSquareJpeg(api.uploads.get(food(102).getString("avatar")), 30);
    }

    @Test
    public void editChecksNamePriceAndPhoto() throws Exception {
        Activity edit = editDish(0);
        // Checks run in the order name, price, photo, and each one stops the save with its own
        // toast.
        type(edit, R.id.etTitle, "");
        click(edit, R.id.ok);
        assertEquals("Пожалуйста, введите наименование", lastToast());
        type(edit, R.id.etTitle, "Баурсаки");
        type(edit, R.id.etPrice, "");
        click(edit, R.id.ok);
        assertEquals("Пожалуйста, укажите цену", lastToast());
        type(edit, R.id.etPrice, "600");
        click(edit, R.id.ok);
        assertEquals("Пожалуйста, добавьте фото", lastToast());
        // The screen stays open and the server still holds a price of 500.
        assertFalse(edit.isFinishing());
        assertEquals(500, food(102).getInt("price"));
    }

    @Test
    public void deleteDishRemovesItFromMyList() throws Exception {
        Activity edit = editDish(2);
        click(edit, R.id.tvDelete);
        // After the screen finishes, dish 100 is gone from the server, and a fresh list shows two
        // dishes.
        waitFor(edit::isFinishing);
        assertNull(food(100));
        Activity three = start(tab(signInAsCook("77020000010"), "three"));
        waitFor(() -> list(three).getAdapter().getCount() == 2);
    }

    @Test
    public void addDishFromTheMiddleTab() throws Exception {
        ActivityTabs tabs = signInAsCook("77020000011");
        // Selecting the middle tab starts the add-dish screen and switches the tab host back to
        // the first tab.
        tabs.getTabHost().setCurrentTabByTag("two");
        Activity cook = follow(tabs);
        assertTrue(cook instanceof ActivityCook);
        assertEquals(0, tabs.getTabHost().getCurrentTab());

        click(cook, R.id.ok);
        assertEquals("Пожалуйста, введите наименование", lastToast());
        type(cook, R.id.etTitle, "Самса");
        click(cook, R.id.ok);
        assertEquals("Пожалуйста, укажите цену", lastToast());
        type(cook, R.id.etPrice, "400");
        click(cook, R.id.ok);
        assertEquals("Пожалуйста, добавьте фото", lastToast());
        // Failed checks add nothing, so the seed's four dishes remain.
        assertEquals(4, api.foods.size());

        click(cook, R.id.imageView);
        choose(R.id.gallery);
        // This time the media store gives a file path, and the 50 by 20 picture is cropped to 20.
        pickFromGallery(cook, picture(File.createTempFile("samsa", ".jpg"), 50, 20), true);
        click(cook, R.id.ok);
        waitFor(cook::isFinishing);
        assertEquals("Блюдо добавлено", lastToast());
        JSONObject samsa = api.foods.get(4);
        assertEquals("Самса", samsa.getString("name"));
        // The new dish is the fifth record and belongs to the signed-in cook, user 11.
        assertEquals(11, samsa.getInt("user_id"));
        assertEquals(400, samsa.getInt("price"));
        assertSquareJpeg(api.uploads.get(samsa.getString("avatar")), 20);
    }

    @Test
    public void settingsSaveNameAndTheTappedPlace() throws Exception {
        Activity three = myProfile();
        click(three, R.id.editProfileBtn);
        Activity settings = follow(three);
        // The marker starts at the GPS location set in the base class.
        LatLng place = FragMapSingle.markerOptions.getPosition();
        assertEquals(43.24, place.latitude, 1e-9);
        assertEquals(76.94, place.longitude, 1e-9);

        View map = settings.getFragmentManager().findFragmentById(R.id.map).getView();
        map.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        // A tap right of centre at mid-height on the 400 by 400 map moves the marker east on the
        // same latitude.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 200, 0));
        LatLng tapped = FragMapSingle.markerOptions.getPosition();
        assertEquals(43.24, tapped.latitude, 1e-6);
        assertTrue(tapped.longitude > 76.94);

        type(settings, R.id.etName, "Гульнара Апа");
        click(settings, R.id.ok);
        waitFor(settings::isFinishing);
        JSONObject me = api.users.get(2);
        assertEquals("Гульнара Апа", me.getString("name"));
        // The server stores the longitude as the string form of the tapped value, and the saved
        // current user matches it.
        assertEquals(String.valueOf(tapped.longitude), me.getString("longitude"));
        assertEquals("Гульнара Апа", Util.getCurrentUser(settings).getName());
        assertEquals(String.valueOf(tapped.longitude), Util.getCurrentUser(settings).getLongitude());
    }
}
