/*
 * Loads the orders placed with the current user from the server and shows them in an endlessly
 * scrolling list, 20 per page. onResume restarts at page 1. getOrders clears the list on page 1,
 * posts the page number and appends the parsed orders when the reply arrives. The scroll listener
 * asks for the next page once the last row comes into view and the previous page came back full.
 * The orders list is shared by the adapter and the reply callback, so each change to it is
 * followed by notifyDataSetChanged.
 */
package kz.fennelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import kz.fennelix.adapters.AdapterOrder;
import kz.fennelix.objects.Order;
import kz.fennelix.utils.PostQuery;
import kz.fennelix.utils.SCon;
import kz.fennelix.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOne extends Activity {

    /**
     * Backing list shared with adapterOrder; it is cleared by getOrders on page 1 and appended to
     * by the reply callback.
     */
    private ArrayList<Order> orders = new ArrayList<Order>();
    private AdapterOrder adapterOrder;

    private ListView listView;
    /**
     * Item count at which the last load was triggered. onScroll fires many times while the bottom
     * row stays visible, and comparing against this value keeps it to one request per end reached.
     * It is reset to 0 when page 1 reloads.
     */
    private int preLast;

    private ProgressDialog progressDialog;
    /**
     * Next page to request; getOrders sends it and then increments it, so after the first load it
     * holds 2.
     */
    private int page = 1;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one);

        progressDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
        progressDialog.setCancelable(false);

        Util.overrideHeaderFont(this, findViewById(R.id.rlActionBar));
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        adapterOrder = new AdapterOrder(this, orders);
        listView.setAdapter(adapterOrder);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int lastItem = firstVisibleItem + visibleItemCount;
                // The third test stops paging once a page came back short. After page 1 returns 20
                // orders, page is 2 and 20/20=1 >= 1, so more are loaded. If page 1 returned 15,
                // 15/20=0 < 1 and no further request is made.
                if(lastItem == totalItemCount && preLast != lastItem && orders.size()/20 >= page-1) { //to avoid multiple calls for last item
                    preLast = lastItem;
                    Log.e("CALL", "last:"+lastItem+ " total"+totalItemCount+ " prelast:"+preLast+ " page:"+page);
                    getOrders(page);
                }


            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarting at page 1 makes getOrders clear the list, so returning to the screen rebuilds
        // it instead of appending the same orders again.
        page = 1;
        getOrders(page);
    }

    /**
     * The argument only decides whether to reset; the request itself carries the field page, which
     * both callers pass in anyway.
     */
    private void getOrders(int page) {

        if(page == 1) {
            orders.clear();
            adapterOrder.notifyDataSetChanged();
            preLast = 0;
        }

        // The dialog is not cancelable and is dismissed in the callback whether or not output
        // arrived.
        progressDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", ""+this.page);

        PostQuery postQuery = new PostQuery(params) {
            @Override
            public void onPostExecute(String output) {

                progressDialog.dismiss();

                if(output != null) {
                    Log.e("orders", output);
                    try {

                        JSONArray jsonArray = new JSONArray(output);

                        for(int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // food_obj holds the food as a JSON string, so it is parsed a second
                            // time instead of being read with getJSONObject.
                            JSONObject jFood = new JSONObject(jsonObject.getString("food_obj"));
                            JSONObject jUser = jsonObject.getJSONObject("user");
                            Order order = new Order();
                            order.setAvatar(SCon.URL + jUser.getString("avatar"));
                            order.setUserName(jUser.getString("name"));
                            order.setTime(jsonObject.getString("created_at"));
                            order.setFoodName(jFood.getString("name"));
                            order.setCount(jsonObject.getString("food_num"));
                            order.setPhone(jUser.getString("phone_number"));
                            // order_time may be absent; the error is swallowed and the order is
                            // kept without it.
                            try {
                                order.setOrderTime(jsonObject.getString("order_time"));
                            } catch (Exception ignored) {

                            }

                            orders.add(order);
                        }

                        // Visibility follows the size of the latest page only.
                        if(jsonArray.length() > 0)
                            findViewById(R.id.tvNoResult).setVisibility(View.GONE);
                        else
                            findViewById(R.id.tvNoResult).setVisibility(View.VISIBLE);

                        adapterOrder.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows parsed before the malformed entry were already added, so the list
                        // is refreshed to show them.
                        adapterOrder.notifyDataSetChanged();
                    }

                }

            }
        };

        postQuery.execute(SCon.URL + "orders/ordered_me.json" + Util.getTokUser(this));

        // Advanced as soon as the request is started, not when its reply arrives.
        this.page++;
    }


}
