/*
 * Shows a paged, searchable list of users fetched from the server and sorted around the device's
 * location. getCookers is the single loader. Page 1 clears the list and starts a new request
 * generation. Each later call appends the next page, and replies from an older generation are
 * ignored. Search text, pull-to-refresh, reaching the list end and onResume all feed into
 * getCookers through the shared page and searchStr fields. The launch extras can also open an
 * order screen or a review screen straight away. Other screens receive their data through static
 * fields set just before startActivity.
 */
package kz.fennelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.HashMap;

import kz.fennelix.adapters.AdapterCooker;
import kz.fennelix.objects.User;
import kz.fennelix.utils.GetQuery;
import kz.fennelix.utils.PostQuery;
import kz.fennelix.utils.SPCon;
import kz.fennelix.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCooker extends Activity {

    private SearchView searchView;
    private View ivSearch;
    private View ivMore;



    private ListView listView;
    private AdapterCooker adapterCooker;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list object is held by the adapter, so it is cleared and appended in place,
     * followed by notifyDataSetChanged.
     */
    private ArrayList<User> users = new ArrayList<>();

    /**
     * The last text typed in the search box. Refresh and scroll loading reuse it so the extra
     * pages match the current filter.
     */
    private String searchStr = "";
    /**
     * The list position at which the last end-of-list load was started, so each scroll event at
     * the same end triggers only one load.
     */
    private int preLast;
    /**
     * Always the next page to request: getCookers sends this value and then increments it.
     */
    private int page = 1;
    /**
     * The generation counter. It is raised only for page-1 loads, and replies carrying an older
     * value are dropped.
     */
    private int requestNumber;
    /**
     * Makes sure the location-settings prompt is shown at most once per screen instance.
     */
    private boolean locationAsked;

    /**
     * Starting coordinates, sent until the GPS tracker supplies a fix. They are then overwritten
     * on each load.
     */
    private double latitude = 43.256157, longitude = 76.932471;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooker);
        Util.overrideHeaderFont(this, findViewById(R.id.tvActionBar));
        progressDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
        progressDialog.setCancelable(false);

        initViews();

        User user = Util.getCurrentUser(this);
        // A null avatar, or one no longer than the backend base URL, counts as missing. The user
        // is then sent to set a profile photo, and the User object is passed through the static
        // field.
        if (user.getAvatar() == null || user.getAvatar().length() < "http://backend.example:3031/".length() + 1) {
            Intent intent = new Intent(this, ActivityProfilePhoto.class);
            ActivityProfilePhoto.user = user;
            startActivity(intent);
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        adapterCooker = new AdapterCooker(this, users);
        listView.setAdapter(adapterCooker);

        searchView = (SearchView) findViewById(R.id.searchView);
        ivSearch = findViewById(R.id.ivSearch);
        ivMore = findViewById(R.id.ivMore);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityCooker.this, ActivityProfile.class);
                // The chosen User is handed to the profile screen through a static field before it
                // starts.
                ActivityProfile.user = users.get(position);
                startActivity(intent);
            }
        });



        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCooker.this.ivSearch.setVisibility(View.GONE);
                findViewById(R.id.rlSearch).setVisibility(View.VISIBLE);
                searchView.setIconified(false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                findViewById(R.id.rlSearch).setVisibility(View.GONE);
                ivSearch.setVisibility(View.VISIBLE);
                // Returning false lets SearchView carry out its normal close behaviour after the
                // layout change.
                return false;
            }
        });


        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new BottomSheet.Builder(ActivityCooker.this).sheet(R.menu.more_as_eater).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.switch_mode:

                                Intent i = new Intent(ActivityCooker.this, ActivityChangeType.class);
                                startActivity(i);


                                break;
                            case R.id.order_history:

                                i = new Intent(ActivityCooker.this, ActivityMyOrders.class);
                                startActivity(i);

                                break;

                            // PREF_ENTERED is cleared with commit, which writes synchronously, so
                            // the auth screen opened next already sees the logged-out state.
                            case R.id.logout:

                                SharedPreferences sharedPreferences = getSharedPreferences(SPCon.SHARED_PREF, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean(SPCon.PREF_ENTERED, false);
                                editor.commit();

                                finish();
                                startActivity(new Intent(ActivityCooker.this, ActivityAuth.class));

                                break;

                        }
                    }
                }).show();

            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every keystroke restarts at page 1. This raises requestNumber, so replies to
                // earlier keystrokes are discarded.
                searchStr = newText;
                page = 1;
                getCookers(newText, page);


                return false;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getCookers(searchStr, page);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                final int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        // Pages are taken to hold 20 users. After the first load, page is 2, so 20
                        // users (20/20 = 1 >= 1) loads more, while 15 users (0 >= 1) does not. The
                        // check fails once a page comes back short.
                        if (users.size() / 20 >= page - 1) {
                            preLast = lastItem;
                            getCookers(searchStr, page);
                        }
                    }
                }
            }
        });



        try {
            // getExtras returns null when no extras were sent. The resulting exception is caught
            // below, and the screen just carries on.
            Bundle bun = getIntent().getExtras();
            String extra = bun.getString(SPCon.EXTRA_GCM);
            if (extra.equals(SPCon.FOOD)){
                // The FOOD extra holds the dish as a JSON string. It is parsed into
                // ActivityMakeOrder's static field before that screen starts.
                ActivityMakeOrder.food = Util.createFoodFromJSON(new JSONObject(bun.getString(SPCon.FOOD)));
                Intent i = new Intent(ActivityCooker.this, ActivityMakeOrder.class);
                startActivity(i);
            } else if (extra.equals(SPCon.REVIEW)){

                GetQuery getQuery = new GetQuery() {
                    @Override
                    public void onPostExecute(String result) {
                        if (result!= null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A reply with a "status" key is treated as an error, and no
                                // review screen is opened.
                                if (!jsonObject.has("status")) {

                                    ActivityMakeReview.user = Util.createUserFromJSON(jsonObject);
                                    startActivity(new Intent(ActivityCooker.this, ActivityMakeReview.class));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                };

                // The REVIEW extra is URI-encoded because it goes into the request path.
                getQuery.execute("http://backend.example:3031/users/" + Uri.encode(bun.getString(SPCon.REVIEW)) + ".json" + Util.getTokUser(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Only the argument is compared with 1. The request itself sends the field this.page, which
     * every caller passes in as the argument, so both agree. The spinner dialog is skipped during
     * a pull-to-refresh, since the refresh indicator is already showing.
     */
    private void getCookers(String text, int page) {
        if (!swipeRefreshLayout.isRefreshing()) progressDialog.show();

        GPSTracker tracker =  new GPSTracker(this);
        if (!tracker.canGetLocation()) {
            // Without a location, the previous coordinates are kept and the settings dialog
            // appears only the first time.
            if (!locationAsked) tracker.showSettingsAlert();
            locationAsked = true;
        }
        else {
            latitude = tracker.getLatitude();
            longitude = tracker.getLongitude();
        }

        // Starting over clears the list, resets the scroll guard and starts a new generation, so
        // replies still in flight for older pages are ignored.
        if (page == 1) {
            users.clear();
            adapterCooker.notifyDataSetChanged();
            preLast = 0;
            requestNumber++;
        }
        // Each reply compares this captured generation with the current one. The spinner and
        // refresh indicator are cleared either way, but stale data is never appended.
        final int sent = requestNumber;
        // No text means the plain nearby listing, sent as a GET. Any text is sent as a POST search
        // with the same coordinates and page.
        if (text == null||text.length() == 0) {
            GetQuery getQuery = new GetQuery() {
                @Override
                public void onPostExecute(String result) {
                    if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                    progressDialog.dismiss();
                    if (result != null && sent == requestNumber) {
                        Log.e("cookers", result);

                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                users.add(Util.createUserFromJSON(jsonArray.getJSONObject(i)));
                            }
                            // The empty-result label follows the whole list, not the page just
                            // received, so an empty later page keeps it hidden.
                            if (users.size() > 0) findViewById(R.id.tvNoResult).setVisibility(View.GONE);
                            else findViewById(R.id.tvNoResult).setVisibility(View.VISIBLE);
                            adapterCooker.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            };

            getQuery.execute("http://backend.example:3031/users.json" + Util.getTokUser(this) + "&page=" + this.page + "&user[latitude]=" + latitude + "&user[longitude]=" + longitude);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("user[latitude]", "" + latitude);
            map.put("user[longitude]", "" + longitude);
            map.put("user[title]", text);
            map.put("page", "" + this.page);


            PostQuery postQuery = new PostQuery(map) {
                @Override
                public void onPostExecute(String result) {
                    if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                    progressDialog.dismiss();

                    if (result != null && sent == requestNumber) {

                        Log.e("cookers", result);
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                users.add(Util.createUserFromJSON(jsonArray.getJSONObject(i)));
                            }
                            if (users.size() > 0) findViewById(R.id.tvNoResult).setVisibility(View.GONE);
                            else findViewById(R.id.tvNoResult).setVisibility(View.VISIBLE);
                            adapterCooker.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };

            postQuery.execute("http://backend.example:3031/users/search_users.json" + Util.getTokUser(this));
        }

        // The page is advanced as soon as the request is sent, not when it returns. A failed page
        // is therefore not retried by scrolling.
        this.page++;
    }


    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        // On every return to the screen the list reloads from page 1 with no filter, even if
        // searchStr still holds text.
        getCookers(null, page);
    }

}
