/*
 * Shows the signed-in user's own profile: counters, rating, avatar and the foods they offer. It
 * also gives entry points to edit a food, edit the profile, read their reviews, switch mode or log
 * out. The user is reloaded from Util.getCurrentUser on every onResume, and getFoods(0) then
 * fetches that user's foods; swipe-to-refresh repeats the fetch. Listeners created in initViews
 * read the user field when tapped, not when created, so they see the copy loaded by the latest
 * resume.
 */
package kz.fennelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;

import kz.fennelix.adapters.AdapterFood;
import kz.fennelix.objects.Food;
import kz.fennelix.objects.User;
import kz.fennelix.utils.PostQuery;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.SPCon;
import kz.fennelix.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityThree extends Activity {
    private ArrayList<Food> foods = new ArrayList<Food>();
    private AdapterFood adapterFood;

    private ListView listView;
    private TextView cntFood;
    private TextView cntOrder;
    private TextView cntReview;
    private TextView tvName;

    private View btnSettings;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llRating;
    private ImageView imageView;

    /**
     * Null until the first onResume; the handlers that read it respond to taps, which come after
     * that.
     */
    private User user;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three);

        Util.overrideHeaderFont(this, findViewById(R.id.rlActionBar));
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // initProfile must come first because it assigns user, and getFoods reads user.getId().
        initProfile();
        getFoods(0);
    }

    private void initProfile() {
        // Reread on every resume, so the header reflects whatever Util.getCurrentUser returns at
        // that moment.
        user = Util.getCurrentUser(this);

        cntFood.setText(""+user.getCntFood());
        cntOrder.setText(""+user.getCntOrder());
        cntReview.setText("" + user.getCntReview());
        tvName.setText(user.getName());

        Util.setRating(user.getRating(), llRating);

        // Any exception from building the transformation or starting the load is only logged, and
        // the avatar is left unset.
        try {
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(200)
                    .oval(false)
                    .build();

            Picasso
                    .with(this)
                    .load(user.getAvatar())
                    .transform(transformation)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        cntFood = (TextView) findViewById(R.id.cntFood);
        cntOrder = (TextView) findViewById(R.id.cntOrder);
        cntReview = (TextView) findViewById(R.id.cntReview);
        tvName = (TextView) findViewById(R.id.tvName);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        llRating = (LinearLayout) findViewById(R.id.llRating);

        // Pull-to-refresh reloads only the foods; the header is refreshed on resume.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                getFoods(0);
            }
        });

        imageView = (ImageView) findViewById(R.id.imageView);
        btnSettings = findViewById(R.id.editProfileBtn);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fullscreen dialog expects dialog_photo to hold the ImageView as child 0 and
                // the close control as child 1; it loads the avatar without the rounding
                // transformation.
                final Dialog dialog = new Dialog(ActivityThree.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_photo, null, false);
                ImageView imageView = (ImageView) view.getChildAt(0);

                Picasso
                        .with(ActivityThree.this)
                        .load(user.getAvatar())
                        .into(imageView);

                view.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });


                dialog.setContentView(view);
                dialog.show();
            }
        });

        findViewById(R.id.rlRating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityReviews.user = user;
                // isMe true hides the write-review option on the reviews screen, since this is the
                // user's own profile.
                ActivityReviews.isMe = true;
                startActivity(new Intent(ActivityThree.this, ActivityReviews.class));
            }
        });

        adapterFood = new AdapterFood(this, foods);
        listView.setAdapter(adapterFood);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ActivityCookEdit picks up the food to edit from this static field; position
                // indexes foods, the list the adapter shows.
                ActivityCookEdit.food = foods.get(position);
                startActivity(new Intent(ActivityThree.this, ActivityCookEdit.class));
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen receives the same user object through its static field.
                ActivityProfileSettings.user = user;
                startActivity(new Intent(ActivityThree.this, ActivityProfileSettings.class));
            }
        });

        findViewById(R.id.ivMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items from the more_as_cooker menu arrive as which, holding their R.id values,
                // hence the switch on those ids.
                new BottomSheet.Builder(ActivityThree.this).sheet(R.menu.more_as_cooker)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case R.id.switch_mode:
                                        Intent i = new Intent(ActivityThree.this, ActivityChangeType.class);
                                        startActivity(i);
                                        break;

                                    case R.id.logout:
                                        // Clearing PREF_ENTERED marks the session as ended; commit
                                        // writes synchronously, so the flag is stored before the
                                        // auth screen starts.
                                        SharedPreferences sharedPreferences = getSharedPreferences(SPCon.SHARED_PREF, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();

                                        editor.putBoolean(SPCon.PREF_ENTERED, false);
                                        editor.commit();

                                        // finish removes this screen so it is not left on the back
                                        // stack behind ActivityAuth.
                                        finish();
                                        startActivity(new Intent(ActivityThree.this, ActivityAuth.class));
                                        break;
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Only page 0 is passed, so every call clears and refetches the whole list for the user's id.
     */
    private void getFoods(int page) {
        if (page == 0) {
            foods.clear();
            adapterFood.notifyDataSetChanged();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("food[user_id]", "" + user.getId());

        PostQuery postQuery = new PostQuery(params) {
            @Override
            public void onPostExecute(String output) {

                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                if (output != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(output);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            foods.add(Util.createFoodFromJSON(jsonArray.getJSONObject(i)));
                        }

                        // The empty-state text is shown again when a fetch returns nothing, so it
                        // also tracks deletions.
                        if(jsonArray.length() > 0)
                            findViewById(R.id.tvNoResult).setVisibility(View.GONE);
                        else
                            findViewById(R.id.tvNoResult).setVisibility(View.VISIBLE);

                        adapterFood.notifyDataSetChanged();

                    } catch (JSONException e) {
                        // Foods added before the bad entry stay in the list, but the adapter is
                        // not notified on this path.
                        e.printStackTrace();
                    }

                }

            }
        };

        postQuery.execute(SCon.URL + "foods/search_foods_by_user.json" + Util.getTokUser(this));
    }

}
