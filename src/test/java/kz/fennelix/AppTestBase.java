/*
 * Shared base for the app's Robolectric tests. Before each test it starts the API server from a
 * seed file, registers a media provider and fixes the GPS location, and it stops the server
 * afterwards. Helpers act as the user and the system: they type and tap, follow the activity each
 * screen starts, answer gallery picks, and poll the main looper until background requests have
 * answered. Tests use the api field to seed and inspect the server's records while the app talks
 * to it.
 */
package kz.fennelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;

import javax.imageio.ImageIO;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.api.ApiServer;

/** Starts the API stand-in for each test and drives the app as a user and the system would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A fresh server is started for each test, so records changed by one test never reach the
     * next.
     */
    protected ApiServer api;

    @Before
    public void startApi() throws Exception {
        api = ApiServer.start(Paths.get("stubs/server/seed.json"));
        // The provider answers media store queries about picked pictures; see pickFromGallery.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Tests that read the map marker expect exactly this latitude and longitude.
        here.setLatitude(43.24);
        here.setLongitude(76.94);
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (the AsyncTasks answer on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline; once it passes, the test fails with timed out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs the callbacks that finished tasks posted, and the short sleep gives the
            // request threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything posted on the same pass in which the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T> T waitFor(Supplier<T> value) {
        // A lambda cannot assign a local, so the value is kept in a one-slot array. The wait ends
        // at the first non-null value, for example once getNextStartedActivity returns an intent.
        Object[] found = new Object[1];
        waitFor(() -> (found[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }

    /** The next activity the given one started, built and shown as the system would. */
    protected static Activity follow(Activity from) {
        // Taking the next started intent removes it, so two calls on the same activity return its
        // first start and then its second.
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        return start(intent);
    }

    protected static Activity start(Intent intent) {
        try {
            // The activity class is loaded from the intent's component name, and setup takes it
            // through create, start and resume with the intent attached, then makes it visible.
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher: types the pair, taps the button, returns the screen the app goes to. */
    protected static Activity signIn(String phone, String password) {
        // This resolves only when the launcher starts another activity, so a failed pair times out
        // here.
        return follow(launcher(phone, password));
    }

    /** The launcher as the app starts it. */
    protected static Activity launch() {
        return Robolectric.buildActivity(ActivityAuth.class).setup().get();
    }

    /** The launcher, with the pair typed and the button tapped. */
    protected static Activity launcher(String phone, String password) {
        Activity auth = launch();
        ((EditText) auth.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) auth.findViewById(R.id.etPassword)).setText(password);
        // Returns right after the click, before any request answers.
        auth.findViewById(R.id.btnEnter).performClick();
        return auth;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static void clickItem(ListView listView, int position) {
        shadowOf(listView).performItemClick(position);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays out a list so that its adapter's rows exist. */
    protected static ListView list(Activity activity) {
        ListView listView = activity.findViewById(R.id.listView);
        // A tall exact size lays out many rows at once, so getChildAt finds rows without
        // scrolling.
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 20000);
        return listView;
    }

    /** The content intent of a cook screens' tab (Robolectric records tabs, it starts no child activity). */
    protected static Intent tab(ActivityTabs tabs, String tag) {
        return shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /** The texts a row shows, joined. */
    protected static String describe(View view) {
        // A hidden text view counts as empty, and a view that is neither text nor group gives an
        // empty string.
        if (view instanceof TextView) return view.isShown() ? ((TextView) view).getText().toString() : "";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = describe(((ViewGroup) view).getChildAt(i));
            // Empty texts are skipped, so separators join only shown texts, as in name | phone |
            // dish.
            if (!text.isEmpty()) texts.append(texts.length() > 0 ? " | " : "").append(text);
        }
        return texts.toString();
    }

    /** Taps the item of the bottom sheet last shown. */
    protected static void choose(int itemId) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The first grid in the sheet's window holds the menu items.
        GridView grid = find(sheet.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                // Clicking by position fires the sheet's item listener as a tap would; an id that
                // is not present fails the test.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first: the view itself, then each child in order; returns null when
        // nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The drawables of a five-star rating row, slot by slot. */
    protected static void assertStars(ViewGroup llRating, int... stars) {
        for (int i = 0; i < stars.length; i++) {
            // Each slot's background is compared by the resource it was created from, and only as
            // many slots as given are checked.
            assertEquals("star " + i, stars[i], shadowOf(llRating.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    /** The device's media store, holding one picture: the file in path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so that pickFromGallery can set it before the app queries; null models a picture
         * without a file path.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // Every requested column except the data column is filled with 0, so the single row
            // always matches the projection.
            for (int i = 0; i < row.length; i++) row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? path : (Object) 0;
            cursor.addRow(row);
            return cursor;
        }

        /** scan_file, as the camera intent's file is handed on: the file stays where it is. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Hands back a file URI for the same path, so the file the camera wrote is used in
            // place.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A JPEG of that size, as a camera or the gallery would leave it. */
    protected static File picture(File file, int width, int height) throws IOException {
        // The image keeps the requested width and height, which assertSquareJpeg later checks
        // against.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Answers the gallery the activity opened last with that picture; the media store gives its file
     * path, or none (withPath false) as for a picture that is held elsewhere. */
    protected static void pickFromGallery(Activity activity, File picture, boolean withPath) throws IOException {
        // A fixed content URI; opening it reads the picture's bytes through the stream registered
        // below.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        MediaProvider.path = withPath ? picture.getPath() : null;
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The activity's last start must be the gallery pick, and reading it also removes it from
        // the queue.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result carries the content URI as its data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The picture as uploaded: a JPEG cropped to a square of the picked one's shorter side. */
    protected static void assertSquareJpeg(byte[] data, int side) throws IOException {
        // Decoding returns null for bytes that are not an image, which the next line catches.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        assertNotNull(image);
        // Both sides must equal the picked picture's shorter side, for example 60 for a 60 by 80
        // picture.
        assertEquals(side, image.getWidth());
        assertEquals(side, image.getHeight());
    }

    /** Pulls to refresh, and taps a row before the answer comes. */
    protected void refresh(Activity activity) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // The refresh listener is private and has no getter, so it is read by reflection and
        // called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turned on first, so the wait below ends only when the app turns the indicator off after
        // its answer.
        swipe.setRefreshing(true);
        SwipeRefreshLayout.OnRefreshListener onRefresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        tapRowWhileLoading(activity, onRefresh::onRefresh);
        waitFor(() -> !swipe.isRefreshing());
    }

    /** Does the action while the API holds its answer (it answers under its own lock), then holds a
     * finger on the list's first row until the tap is taken: a list whose adapter changed unnoticed
     * fails there. */
    protected void tapRowWhileLoading(Activity activity, Runnable action) {
        ListView listView = activity.findViewById(R.id.listView);
        listView.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the window lays the list out
        // Holding the server's monitor keeps its answer waiting until the tap has been taken, so
        // the touch lands while the old rows are still shown.
        synchronized (api) {
            action.run();
            long now = SystemClock.uptimeMillis();
            listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // Idling for the tap timeout lets the press register on the first row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
        }
    }
}
