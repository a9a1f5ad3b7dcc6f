/*
 * Lets the user rate another user with a slider and a written comment, then posts the review. The
 * target is ActivityReviews.user, or the static user of this class as a fallback; onCreate
 * finishes when both are null. Each slider change redraws five stars and updates rating in
 * half-star steps. The submit button sends twice that rating with the text, and a spinner takes
 * the button's place until the reply arrives.
 */
package kz.fennelix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import kz.fennelix.objects.User;
import kz.fennelix.utils.PostQuery;
import kz.fennelix.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMakeReview extends Activity {
    /**
     * Fallback target, used only when reading ActivityReviews.user throws while the request is
     * built.
     */
    public static User user = null;

    private SeekBar seekBar;
    private LinearLayout llRating;
    private TextView tvRating;

    /**
     * Starts at 3.5 to agree with the initial slider position of 61 set in initViews.
     */
    private double rating = 3.5;
    private EditText editText;
    private View tvMakeReview;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (user == null && ActivityReviews.user == null) { finish(); return; }
        setContentView(R.layout.activity_make_review);
        Util.overrideHeaderFont(this, findViewById(R.id.rlActionBar));

        initViews();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        llRating = (LinearLayout) findViewById(R.id.llRating);
        tvRating = (TextView) findViewById(R.id.tvRating);
        editText = (EditText) findViewById(R.id.editText);
        // Together with unlimited max lines, this makes the comment wrap and grow downward instead
        // of scrolling sideways on one line.
        editText.setHorizontallyScrolling(false);
        editText.setMaxLines(Integer.MAX_VALUE);

        progress = (ProgressBar) findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The thumb is made invisible. mutate gives this SeekBar its own drawable state, so the
        // alpha change does not reach other views that share the same drawable.
        seekBar.getThumb().mutate().setAlpha(0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every star is reset to empty first, so moving the slider down clears stars that
                // a higher value had filled.
                for (int i = 0; i < llRating.getChildCount(); i++) {
                    llRating.getChildAt(i).setBackgroundResource(R.drawable.star);
                }

                // Each step of 10 adds half a star: 0 gives 0.0, 1–10 gives 0.5, 11–20 gives 1.0,
                // and above 90 gives 5.0. For example, 61 fills stars one to three and half-fills
                // the fourth, giving 3.5. llRating needs at least five children for getChildAt(4).
                rating = 0.0;
                if (progress > 0) {
                    llRating.getChildAt(0).setBackgroundResource(R.drawable.half_star);
                    rating = 0.5;
                }

                if (progress > 10) {
                    llRating.getChildAt(0).setBackgroundResource(R.drawable.fstar);
                    rating = 1.0;

                }

                if (progress > 20) {
                    llRating.getChildAt(1).setBackgroundResource(R.drawable.half_star);
                    rating = 1.5;
                }
                if (progress > 30) {
                    llRating.getChildAt(1).setBackgroundResource(R.drawable.fstar);
                    rating = 2.0;
                }

                if (progress > 40) {
                    llRating.getChildAt(2).setBackgroundResource(R.drawable.half_star);
                    rating = 2.5;
                }

                if (progress > 50) {
                    llRating.getChildAt(2).setBackgroundResource(R.drawable.fstar);
                    rating = 3.0;
                }
                if (progress > 60) {
                    llRating.getChildAt(3).setBackgroundResource(R.drawable.half_star);
                    rating = 3.5;
                }
                if (progress > 70) {
                    llRating.getChildAt(3).setBackgroundResource(R.drawable.fstar);
                    rating = 4.0;
                }
                if (progress > 80) {
                    llRating.getChildAt(4).setBackgroundResource(R.drawable.half_star);
                    rating = 4.5;
                }
                if (progress > 90) {
                    llRating.getChildAt(4).setBackgroundResource(R.drawable.fstar);
                    rating = 5.0;
                }


                tvRating.setText(""+rating);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // When this changes the progress, onProgressChanged fires, so the stars and the label show
        // 3.5 before the user touches anything.
        seekBar.setProgress(61);
        tvMakeReview = findViewById(R.id.tvMakeOrder);
        tvMakeReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment blocks submission with a toast, but text made only of
                // whitespace still counts as non-empty.
                if (editText.getText().toString().length() == 0) {
                    Toast.makeText(ActivityMakeReview.this, "Пожалуйста, добавьте отзыв", Toast.LENGTH_SHORT).show();
                } else {

                    HashMap<String, String> params = new HashMap<>();
                    // If ActivityReviews.user is null, the resulting exception is caught and this
                    // class's user is used instead.
                    try {
                        params.put("review[to_user_id]", "" + ActivityReviews.user.getId());
                    } catch (Exception e) {
                        params.put("review[to_user_id]", "" + user.getId());
                    }
                    // The vote goes out on a 0–10 scale as a double string, so a rating of 3.5
                    // becomes "7.0".
                    params.put("review[vote]", "" + 2*rating);
                    params.put("review[comment]", editText.getText().toString());

                    tvMakeReview.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    PostQuery postQuery = new PostQuery(params) {
                        @Override
                        public void onPostExecute(String result) {
                            // A null reply, a JSON object with "status", or unparsable text all
                            // restore the button and show a retry toast. Only a parsed object
                            // without "status" counts as success; that path closes the screen
                            // without touching the spinner.
                            if (result == null) {
                                tvMakeReview.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                Toast.makeText(ActivityMakeReview.this, "Попробуйте снова", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    if (jsonObject.has("status")) {
                                        tvMakeReview.setVisibility(View.VISIBLE);
                                        progress.setVisibility(View.GONE);
                                        Toast.makeText(ActivityMakeReview.this, "Попробуйте снова", Toast.LENGTH_SHORT).show();

                                    } else {
                                        Toast.makeText(ActivityMakeReview.this, "Спасибо, отзыв успешно добавлен", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    tvMakeReview.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    Toast.makeText(ActivityMakeReview.this, "Попробуйте снова", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    };
                    postQuery.execute("http://server.example:3031/reviews.json" + Util.getTokUser(ActivityMakeReview.this));
                }

            }
        });


    }

}
