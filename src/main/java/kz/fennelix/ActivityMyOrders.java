/*
 * Lists the current user's orders. onCreate binds an adapter to the orders list and requests the
 * first page. The response handler parses each JSON entry into an Order, appends it and refreshes
 * the list. Each entry holds a nested user object and a food description stored as a JSON string.
 */
package kz.fennelix;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import kz.fennelix.adapters.AdapterOrder;
import kz.fennelix.objects.Order;
import kz.fennelix.utils.PostQuery;
import kz.fennelix.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyOrders extends Activity {
    private AdapterOrder adapterOrder;
    private ListView listView;
    /**
     * Shared with the adapter, so adding to this list and then calling notifyDataSetChanged is
     * what updates the screen.
     */
    private ArrayList<Order> orders = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        Util.overrideHeaderFont(this, findViewById(R.id.rlActionBar));
        initViews();
    }

    private void initViews(){
        listView = (ListView) findViewById(R.id.listView);
        adapterOrder = new AdapterOrder(this,orders);
        listView.setAdapter(adapterOrder);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getOrders(0);
    }

    /**
     * page only decides whether the list is cleared first. It is not sent with the request, whose
     * parameter map is empty.
     */
    private void getOrders(final int page){
        if(page==0){
            orders.clear();
        }
        HashMap<String,String> params = new HashMap<>();
        PostQuery postQuery = new PostQuery(params){
            @Override
            public void onPostExecute(String result){

                if(result!=null){
                    Log.e("orders",result);
                    try {
                        JSONArray jsonArray = new JSONArray(result);

                        for(int i = 0; i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // food_obj arrives as a string, so it is parsed a second time into its
                            // own object, while user is already an object.
                            JSONObject jFood = new JSONObject(jsonObject.getString("food_obj"));
                            JSONObject jUser = jsonObject.getJSONObject("user");

                            Order order = new Order();
                            // The avatar value is a path relative to the server, so the server
                            // base is put in front of it.
                            order.setAvatar("http://server.example:3031/" + jUser.getString("avatar"));
                            order.setUserName(jUser.getString("name"));
                            order.setTime(jsonObject.getString("created_at"));
                            order.setFoodName(jFood.getString("name"));
                            order.setCount(jsonObject.getString("food_num"));
                            order.setPhone(jUser.getString("phone_number"));
                            // order_time may be missing; the exception is caught, so the order is
                            // still added without it.
                            try{
                                order.setOrderTime(jsonObject.getString("order_time"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            orders.add(order);
                        }

                        // The no-result label is hidden only when entries arrived; an empty array
                        // leaves it as it was.
                        if(jsonArray.length()>0){
                            findViewById(R.id.tvNoResult).setVisibility(View.GONE);
                        }

                        adapterOrder.notifyDataSetChanged();

                    } catch (JSONException e1) {
                        // A malformed entry stops parsing, but the orders added before it are
                        // still shown by this refresh.
                        e1.printStackTrace();
                        adapterOrder.notifyDataSetChanged();
                    }
                }
            }
        };
        postQuery.execute("http://server.example:3031/orders/ordered_i.json" + Util.getTokUser(this));
    }
}
