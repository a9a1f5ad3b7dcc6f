/*
 * Shows another user's profile, handed over in the static field user, with their counters, rating,
 * avatar, follow toggle, call button and list of foods. onCreate finishes at once when no user was
 * set, so later methods read user without a null check. Each onResume rebinds the header through
 * initProfile and reloads the foods with getFoods(0); swipe-to-refresh repeats that reload. Taps
 * pass the chosen user or food to the next screen through that screen's static field before
 * starting it.
 */
package kz.fennelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;

import kz.fennelix.adapters.AdapterFood;
import kz.fennelix.objects.Food;
import kz.fennelix.objects.User;
import kz.fennelix.utils.PostQuery;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityProfile extends Activity {

    /**
     * Must be assigned by the caller before this activity starts. It is only read here and is
     * never cleared, so it stays set after the screen closes.
     */
    public static User user;
    private ArrayList<Food> foods = new ArrayList<Food>();
    private AdapterFood adapterFood;

    private ListView listView;
    private TextView cntFood;
    private TextView cntOrder;
    private TextView cntReview;
    private TextView tvName;
    private View tvFollowingThisUser;

    private View back;
    private FloatingActionButton btnCall;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llRating;
    private ImageView imageView;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling finish() from onCreate skips onStart and onResume, so initProfile and getFoods
        // never run against the unset views and the null user.
        if (user == null) { finish(); return; }
        setContentView(R.layout.activity_profile);

        Util.overrideHeaderFont(this, findViewById(R.id.rlActionBar));
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Header and foods are rebuilt on every return to this screen; listeners set in
        // initProfile are replaced each time.
        initProfile();
        getFoods(0);
    }

    private void initProfile() {

        cntFood.setText(""+user.getCntFood());
        cntOrder.setText(""+user.getCntOrder());
        cntReview.setText("" + user.getCntReview());
        tvName.setText(user.getName());
        tvFollowingThisUser = findViewById(R.id.tvFollow);

        findViewById(R.id.rlRating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityReviews reads its target from static fields, so both are set before
                // startActivity; isMe false keeps the write-review option visible there.
                ActivityReviews.user = user;
                ActivityReviews.isMe = false;
                startActivity(new Intent(ActivityProfile.this, ActivityReviews.class));
            }
        });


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

        // The follow button's highlight is drawn on its grandparent RelativeLayout; orange marks
        // an existing follow.
        if(user.isFollowingThisUser())
            ((RelativeLayout) tvFollowingThisUser.getParent().getParent()).setBackgroundColor(getResources().getColor(R.color.orange));

        findViewById(R.id.tvFollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;

                // Color and flag are flipped locally before the request is sent, and the reply is
                // never read, so the screen changes immediately whatever the server answers.
                if (user.isFollowingThisUser()) {
                    ((RelativeLayout) tvFollowingThisUser.getParent().getParent()).setBackgroundColor(getResources().getColor(R.color.very_light_gray));
                    url = SCon.URL + "users/unfollow_user.json"+Util.getTokUser(ActivityProfile.this);
                }
                else {
                    ((RelativeLayout) tvFollowingThisUser.getParent().getParent()).setBackgroundColor(getResources().getColor(R.color.orange));
                    url = SCon.URL + "users/follow_user.json"+Util.getTokUser(ActivityProfile.this);
                    // Following also shows a long toast.
                    Toast.makeText(ActivityProfile.this, "С этого момента Вы будете получать уведомления о новых вкусняшках в течении недели с 10% скидкой!", Toast.LENGTH_LONG).show();
                }
                user.setFollowingThisUser(!user.isFollowingThisUser());

                HashMap<String, String> params = new HashMap<String, String>();
                // Both endpoints take the followed user's id in the same parameter.
                params.put("user[follow_user_id]", ""+user.getId());

                PostQuery postQuery = new PostQuery(params);
                postQuery.execute(url);
            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        cntFood = (TextView) findViewById(R.id.cntFood);
        cntOrder = (TextView) findViewById(R.id.cntOrder);
        cntReview = (TextView) findViewById(R.id.cntReview);
        tvName = (TextView) findViewById(R.id.tvName);
        back = findViewById(R.id.back);
        btnCall = (FloatingActionButton) findViewById(R.id.fab);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        llRating = (LinearLayout) findViewById(R.id.llRating);
        imageView = (ImageView) findViewById(R.id.imageView);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                getFoods(0);
            }
        });

        adapterFood = new AdapterFood(this, foods);
        listView.setAdapter(adapterFood);

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once instead of opening the dialer, which requires the
                // CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);

                intent.setData(Uri.parse("tel:"+user.getPhone()));
                startActivity(intent);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ActivityMakeOrder reads the chosen food from this static field; position indexes
                // foods directly because the adapter shows that same list.
                ActivityMakeOrder.food = foods.get(position);
                startActivity(new Intent(ActivityProfile.this, ActivityMakeOrder.class));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fullscreen dialog expects dialog_photo to hold the ImageView as child 0 and
                // the close control as child 1.
                final Dialog dialog = new Dialog(ActivityProfile.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_photo, null, false);
                ImageView imageView = (ImageView) view.getChildAt(0);

                Picasso
                        .with(ActivityProfile.this)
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


    }

    /**
     * Only page 0 is ever passed, so every call clears and refetches the full list; the server is
     * sent only the user id.
     */
    private void getFoods(int page) {
        if(page == 0) {
            foods.clear();
            adapterFood.notifyDataSetChanged();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("food[user_id]", ""+user.getId());

        PostQuery postQuery = new PostQuery(params) {
            @Override
            public void onPostExecute(String output) {

                // Stops the swipe spinner on every reply, including a null one.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                if (output != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(output);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            foods.add(Util.createFoodFromJSON(jsonArray.getJSONObject(i)));
                        }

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
