/*
 * Lists the reviews left for a user, who is handed in through the static field user along with
 * isMe, which hides the option to write a review. Each onResume clears the list and fetches the
 * reviews again with a GET request, so returning from ActivityMakeReview triggers a fresh fetch.
 */
package kz.fennelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import kz.fennelix.adapters.AdapterReview;
import kz.fennelix.objects.Review;
import kz.fennelix.objects.User;
import kz.fennelix.utils.GetQuery;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReviews extends Activity {

    private ListView listView;
    private AdapterReview adapterReview;
    private ArrayList<Review> reviews = new ArrayList<Review>();

    public static User user; //для того чтобы передать пользователя
    /**
     * Set by the caller before each start: ActivityThree sets true, ActivityProfile false.
     * Otherwise it keeps its last value.
     */
    public static boolean isMe = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling finish() inside onCreate skips onResume, so getReviews never reads a null user.
        if (user == null) { finish(); return; }
        setContentView(R.layout.activity_reviews);

        Util.overrideHeaderFont(this, findViewById(R.id.rlActionBar));
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);

        adapterReview = new AdapterReview(this, reviews);
        listView.setAdapter(adapterReview);

        // The option is only ever hidden here, never shown again; each instance inflates the
        // layout fresh, so it starts out visible.
        if(isMe)
            findViewById(R.id.makeOrder).setVisibility(View.GONE);

        findViewById(R.id.tvMakeOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityReviews.this, ActivityMakeReview.class));
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        getReviews(0);
    }



    private void getReviews(int page) {
        if(page == 0) {
            reviews.clear();
            adapterReview.notifyDataSetChanged();
        }


        GetQuery getQuery = new GetQuery() {
            @Override
            public void onPostExecute(String output) {
                if(output != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(output);
                        for(int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONObject jUser = jsonObject.getJSONObject("user");

                            Review review = new Review();
                            review.setDescription(jsonObject.getString("comment"));
                            review.setAvatar(SCon.URL + jUser.getString("avatar"));
                            review.setUsername(jUser.getString("name"));
                            // The vote is halved into the displayed rating, e.g. "7" becomes 3.5
                            // and is stored as the string "3.5".
                            review.setRating(""+Double.parseDouble(jsonObject.getString("vote"))/2);

                            reviews.add(review);
                        }

                        // tvNoResult is hidden once any review arrives; otherwise it is left as
                        // the layout set it.
                        if(jsonArray.length() > 0)
                            findViewById(R.id.tvNoResult).setVisibility(View.GONE);

                        adapterReview.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // The target user id is appended as a second query parameter after the token string.
        getQuery.execute(SCon.URL + "reviews/reviews_me.json"+ Util.getTokUser(this)+"&review[to_user_id]="+user.getId());
    }



}
