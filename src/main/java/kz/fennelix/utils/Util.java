/*
 * Static helpers used across the app. They turn server JSON into Food and User objects, keep the
 * signed-in user as JSON text in shared preferences and rebuild it when asked, and adjust views:
 * fonts across a view tree, and a five-star rating row. getCurrentUser returns a user only after
 * setCurrentUser has stored one, and getTokUser builds its query string on top of getCurrentUser.
 * The other helpers read the first non-loopback network address, make random codes, read the saved
 * push token, and read the orientation of the image with the highest ID in the media store.
 */
package kz.fennelix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;

import kz.fennelix.R;
import kz.fennelix.objects.Food;
import kz.fennelix.objects.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {


    /**
     * Walks every interface and its addresses in enumeration order and returns the first
     * non-loopback one, which may be IPv4 or IPv6. It returns null if there is none or if listing
     * the interfaces throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {

                        String ip = inetAddress.getHostAddress();
                        Log.i("IP", "***** IP="+ ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IP", ex.toString());
        }
        return null;
    }

    /**
     * Recurses through ViewGroups and gives each leaf TextView the asset font, loaded again for
     * each one. Every recursive call has its own try, so a failure on one child, such as a missing
     * asset, is printed and its siblings are still handled.
     */
    public static void overrideHeaderFont(Context context, View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideHeaderFont(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Lobster-1-3.otf"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String getTokUser(Context context)
    {
        User user = getCurrentUser(context);
        // With no stored user the id part is empty, so the result is "?user_id=&log_token="
        // followed by the token.
        return "?user_id="+(user == null ? "" : user.getId())+"&log_token="+SCon.TOKEN;
    }
    static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * One generator shared by every randomString call.
     */
    static Random rnd = new Random();

    /**
     * Builds len characters, each drawn uniformly from the 36 in AB. A len of 0 gives "", and a
     * negative len makes the StringBuilder constructor throw.
     */
    public static String randomString( int len )
    {
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

    /**
     * Each key is read in its own try. A missing or wrongly typed key leaves only that field at
     * its default while the other fields are still filled. The avatar path gets SCon.URL in front
     * of it.
     */
    public static Food createFoodFromJSON(JSONObject jsonObject)
    {
        Food food = new Food();

        try {
            food.setId(jsonObject.getInt("id"));
        }catch (Exception e) {}
        try {
            food.setAvatar(SCon.URL + jsonObject.getString("avatar"));
        }catch (Exception e) {}
        try {
            food.setName(jsonObject.getString("name"));
        }catch (Exception e) {}
        try {
            food.setPreTime(jsonObject.getString("option"));
        }catch (Exception e) {}
        try {
            food.setDescription(jsonObject.getString("description"));
        }catch (Exception e) {}
        try {
            food.setPrice(jsonObject.getInt("price"));
        }catch (Exception e) {}
        try {
            food.setHalfPrice(jsonObject.getInt("half_price"));
        }catch (Exception e) {}
        try {
            food.setActive(jsonObject.getInt("active"));
        }catch (Exception e) {}
        try {
            food.setCreationDate(jsonObject.getString("created_at"));
        }catch (Exception e) {}


        return food;
    }

    /**
     * Uses the same one-try-per-key pattern as createFoodFromJSON. The key "reviews_num" fills
     * both reviewsNum and cntReview, and cntReview is then used below to scale the rating.
     */
    public static User createUserFromJSON(JSONObject jsonObject)
    {
        User user = new User();

        try {
            user.setId(jsonObject.getInt("id"));
        }catch (Exception e) {}
        try {
            user.setName(jsonObject.getString("name"));
        }catch (Exception e) {}

        try {
            user.setPhone(jsonObject.getString("phone_number"));
        }catch (Exception e) {}

        try {
            user.setReviewsNum(jsonObject.getInt("reviews_num"));
        }catch (Exception e) {}

        try {
            user.setAvatar(SCon.URL + jsonObject.getString("avatar"));
        }catch (Exception e) {}

        try {
            user.setRating(jsonObject.getDouble("rating"));
        }catch (Exception e) {}

        try {
            user.setCntFood(jsonObject.getInt("foods_num"));
        }catch (Exception e) {}
        try {
            user.setCntOrder(jsonObject.getInt("orders_me_num"));
        }catch (Exception e) {}
        try {
            user.setCntReview(jsonObject.getInt("reviews_num"));
        }catch (Exception e) {}
        try {
            user.setLatitude(jsonObject.getString("latitude"));
        }catch (Exception e) {}

        // Replaces the raw rating set earlier with the rating divided by twice the review count.
        // For example, a rating of 18 with 3 reviews gives 18/(3*2) = 3.0. A zero or missing
        // rating, or zero reviews, gives 0.
        try {
            if( jsonObject.getDouble("rating") > 0 && user.getCntReview() >0){
                user.setRating(jsonObject.getDouble("rating")/(user.getCntReview()*2));
            }else{
                user.setRating(0);
            }
        }catch (Exception e) {
            user.setRating(0);
        }
        try {
            user.setLongitude(jsonObject.getString("longitude"));
        }catch (Exception e) {}

        try {
            user.setDistance(jsonObject.getDouble("distance"));
        }catch (Exception e) {}

        try {
            user.setFollowingThisUser(jsonObject.getBoolean("following_this_user"));
        }catch (Exception e) {}

        // Only a true value sets the flag. False or a missing key leaves whatever the new User
        // holds by default.
        try {
            if( jsonObject.getBoolean("is_cook"))
            {
                user.setIsCook(true);
            }
        }catch (Exception e) {}

        return user;
    }

    /**
     * Returns null when no push token has been saved.
     */
    public static String getPushToken(Context context)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SPCon.SHARED_PREF, Context.MODE_PRIVATE);
        return sharedPrefs.getString(SPCon.PREF_PUSH_TOKEN, null);
    }

    /**
     * Stores the raw JSON text, not a User, so getCurrentUser parses it again through
     * createUserFromJSON on every call. commit writes synchronously before returning.
     */
    public static void setCurrentUser(JSONObject jsonObject, Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SPCon.PREF_USER, jsonObject.toString());
        editor.commit();
    }

    public static User getCurrentUser(Context context)
    {
        User user = null;
        // This returns null when no user is stored or the stored text isn't valid JSON.
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        try {
            user = createUserFromJSON(new JSONObject(sharedPreferences.getString(SPCon.PREF_USER, "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * llRating needs at least five children. All five start as fstar. Child i (counting from 0)
     * then becomes half_star when rating <= i+0.5 and star when rating <= i, with the second check
     * overriding the first. Trace for 3.5: child 4 ends as star (3.5 <= 4), child 3 as half_star
     * (3.5 <= 3.5 but not <= 3), and children 0 to 2 stay fstar.
     */
    public static void setRating(double rating, LinearLayout llRating)
    {
        for(int i=0;i<5;i++){
            llRating.getChildAt(i).setBackgroundResource(R.drawable.fstar);
        }

        if(rating<=5.0 -0.5)
        {
            llRating.getChildAt(4).setBackgroundResource(R.drawable.half_star);
        }
        if(rating<=5.0-1)
        {
            llRating.getChildAt(4).setBackgroundResource(R.drawable.star);
        }

        if(rating<=4 -0.5)
        {
            llRating.getChildAt(3).setBackgroundResource(R.drawable.half_star);
        }
        if(rating<=4-1)
        {
            llRating.getChildAt(3).setBackgroundResource(R.drawable.star);
        }

        if(rating<=3 -0.5)
        {
            llRating.getChildAt(2).setBackgroundResource(R.drawable.half_star);
        }
        if(rating<=3-1)
        {
            llRating.getChildAt(2).setBackgroundResource(R.drawable.star);
        }

        if(rating<=2 -0.5)
        {
            llRating.getChildAt(1).setBackgroundResource(R.drawable.half_star);
        }
        if(rating<=2-1)
        {
            llRating.getChildAt(1).setBackgroundResource(R.drawable.star);
        }

        if(rating<=1-0.5)
        {
            llRating.getChildAt(0).setBackgroundResource(R.drawable.half_star);
        }
        // The first child becomes star only for exactly 0. Any other rating at or below 0.5,
        // negatives included, leaves it half_star.
        if(rating==0)
        {
            llRating.getChildAt(0).setBackgroundResource(R.drawable.star);
        }
    }

    /**
     * Sorts by _ID descending, so the first row is the image with the highest ID. It returns that
     * row's orientation value, or 0 when the query returns no rows.
     */
    public static int getImageOrientation(Context context){
        final String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION};
        final String imageOrderBy = MediaStore.Images.Media._ID+" DESC";
        final Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
                null, null, imageOrderBy);
        int orientation= 0;

        if(imageCursor.moveToFirst()){
            orientation = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
        }
        // Reached whether or not a row was read, so the cursor is released in both cases.
        imageCursor.close();
        return orientation;
    }
}
