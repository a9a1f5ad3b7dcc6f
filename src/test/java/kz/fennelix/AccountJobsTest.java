/*
 * Tests sign-in, the first profile-photo prompt, switching between eater and cook screens, logout
 * and push notifications by driving the real activities against the local API server. Each test
 * signs in through the launcher, follows the activities each screen starts, and checks the
 * server's stored records, the toasts and the shared preferences.
 */
package kz.fennelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import kz.fennelix.utils.SCon;
import kz.fennelix.utils.SPCon;
import kz.fennelix.utils.Util;

public class AccountJobsTest extends AppTestBase {

    /** Waits for the requests the activity may send, then tells that it started nothing. */
    private static void assertStartsNothing(Activity activity) throws InterruptedException {
        // The pause lets a background request finish; the always-true wait then idles the main
        // looper once, so its result is handled before the check.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cookSignsInToCookScreensAndAgainByHimself() {
        // A cook pair lands on the tabbed screens, and a fresh launcher then goes there again
        // without typing, so the sign-in is remembered.
        Activity tabs = signIn("77020000010", "cook");
        assertTrue(tabs instanceof ActivityTabs);
        assertTrue(follow(launch()) instanceof ActivityTabs);
    }

    @Test
    public void wrongPairShowsTheServerErrorAndStays() throws Exception {
        Activity auth = launcher("77010000001", "wrong");
        // The message only appears once the request returns, so the test waits for it.
        waitFor(() -> "Неверный телефон или пароль".equals(lastToast()));
        assertStartsNothing(auth);
        // The entered flag stays unset or false after a failed sign-in.
        assertFalse(auth.getSharedPreferences(SPCon.SHARED_PREF, Context.MODE_PRIVATE).getBoolean(SPCon.PREF_ENTERED, false));
    }

    @Test
    public void emptyFieldShowsToastAndSendsNothing() throws Exception {
        Activity auth = launcher("77010000001", "");
        // No wait is needed because the empty password is caught before any request is sent, and
        // no dialog is opened.
        assertEquals("Пожалуйста, введите телефон и пароль", lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertStartsNothing(auth);
    }

    @Test
    public void photoPromptUploadsTheAvatarAndComesNoMore() throws Exception {
        Activity cooker = signIn("77010000002", "eat");
        Activity prompt = follow(cooker);
        assertTrue(prompt instanceof ActivityProfilePhoto);
        // The photo screen opens the gallery; the picked 60 by 80 picture has no file path, so its
        // bytes come only through the registered stream.
        click(prompt, R.id.imageView);
        pickFromGallery(prompt, picture(File.createTempFile("avatar", ".jpg"), 60, 80), false);
        click(prompt, R.id.ok);
        waitFor(prompt::isFinishing);

        // Index 1 of the server's users is the record for this phone, and the upload is cropped to
        // 60, the shorter side.
        String avatar = api.users.get(1).getString("avatar");
        assertTrue(avatar.startsWith("uploads/"));
        assertSquareJpeg(api.uploads.get(avatar), 60);
        // The server also serves the stored bytes back under its base URL.
        try (InputStream served = new URL(SCon.URL + avatar).openStream()) {
            assertArrayEquals(api.uploads.get(avatar), served.readAllBytes());
        }
        assertEquals(SCon.URL + avatar, Util.getCurrentUser(cooker).getAvatar());
        // Restarting the same screen after the upload leads nowhere, so the prompt does not come
        // back.
        assertStartsNothing(start(cooker.getIntent()));
    }

    @Test
    public void switchModeFromBothMenus() {
        Activity cooker = signIn("77010000001", "eat");
        // The switch is reached from the eater screen's menu and then from the third cook tab's
        // menu, going each way once.
        click(cooker, R.id.ivMore);
        choose(R.id.switch_mode);
        Activity change = follow(cooker);
        click(change, R.id.tvCook);
        ActivityTabs tabs = (ActivityTabs) follow(change);

        Activity three = start(tab(tabs, "three"));
        click(three, R.id.ivMore);
        choose(R.id.switch_mode);
        change = follow(three);
        click(change, R.id.tvEater);
        assertTrue(follow(change) instanceof ActivityCooker);
    }

    @Test
    public void logoutFromBothMenusWaitsForSignIn() throws Exception {
        Activity cooker = signIn("77010000001", "eat");
        click(cooker, R.id.ivMore);
        choose(R.id.logout);
        // The default of true makes this pass only if logout stored false.
        assertFalse(cooker.getSharedPreferences(SPCon.SHARED_PREF, Context.MODE_PRIVATE).getBoolean(SPCon.PREF_ENTERED, true));
        // The screen opened after logout stays put until someone signs in.
        assertStartsNothing(follow(cooker));

        Activity three = start(tab((ActivityTabs) signIn("77020000010", "cook"), "three"));
        click(three, R.id.ivMore);
        choose(R.id.logout);
        // From the cook tab, logout also finishes the tab's activity.
        assertTrue(three.isFinishing());
        assertStartsNothing(follow(three));
    }

    /** Plays the push service, then taps the notification. */
    private Activity push(String message) {
        Bundle data = new Bundle();
        data.putString("message", message);
        Robolectric.setupService(MyGcmListener.class).onMessageReceived("gcm", data);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read back under id 1, and its pending intent's saved intent is
        // started, as a tap would do.
        Notification notification = shadowOf(manager).getNotification(1);
        return start(shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void pushOpensTheRightScreenOnlyWhenSignedIn() throws Exception {
        // With no one signed in, an empty message posts no notification.
        Robolectric.setupService(MyGcmListener.class).onMessageReceived("gcm", new Bundle());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());

        signIn("77010000001", "eat");
        String food = api.foods.get(0).toString();
        // A message carrying a food opens the eater screen first, which then opens that food's
        // page.
        Activity cooker = follow(push(new JSONObject().put("title", "Новое блюдо").put("type", 1).put("food", food).toString()));
        assertEquals("Плов", ((TextView) follow(cooker).findViewById(R.id.tvName)).getText().toString());

        // A message with a user id leads through to the review screen for that user.
        cooker = follow(push("{\"title\":\"Оцените\",\"type\":0,\"user_id\":\"10\"}"));
        assertTrue(follow(cooker) instanceof ActivityMakeReview);
        assertEquals("Гульнара", ActivityMakeReview.user.getName());

        // Clearing the preferences signs the eater out before the cook signs in.
        context().getSharedPreferences(SPCon.SHARED_PREF, Context.MODE_PRIVATE).edit().clear().commit();
        signIn("77020000010", "cook");
        ActivityTabs tabs = (ActivityTabs) follow(push("{\"title\":\"Новый заказ\",\"type\":2,\"order\":true}"));
        // An order message opens the cook tabs with the order extra, showing the first tab's
        // screen.
        assertEquals(SPCon.ORDER, tabs.getIntent().getStringExtra(SPCon.EXTRA_GCM));
        assertEquals(ActivityOne.class.getName(), tab(tabs, tabs.getTabHost().getCurrentTabTag()).getComponent().getClassName());
    }
}
