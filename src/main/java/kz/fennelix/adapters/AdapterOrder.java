/*
 * Feeds a list of orders to a list view as item_order rows: customer name, phone, food name,
 * count, two times and an avatar loaded by Picasso. Rows are recycled through a ViewHolder stored
 * in each row's tag, so child lookups happen only on first inflation. The list passed in is held
 * directly, so changes to it show after notifyDataSetChanged. All values arrive as strings and are
 * shown with no formatting except the count's prefix.
 */
package kz.fennelix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import kz.fennelix.R;
import kz.fennelix.objects.Order;

public class AdapterOrder extends BaseAdapter{

    private Context mContext;
    private ArrayList<Order> orders;
    private LayoutInflater inflater;

    public AdapterOrder(Context c, ArrayList<Order> orders){
        mContext = c;
        this.orders = orders;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id and shifts when orders are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Without a reusable row, one is inflated from item_order and its children cached in a new
        // holder; a recycled row brings its holder back through the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_order,parent,false);
            holder = new ViewHolder();
            holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            holder.tvPhone = (TextView)convertView.findViewById(R.id.tvPhone);
            // The food name goes into the view with id tvTitle; the holder field and the layout id
            // are named differently.
            holder.tvFood = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.tvCount = (TextView)convertView.findViewById(R.id.tvCount);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
            holder.tvOrderTime = (TextView)convertView.findViewById(R.id.tvOrderTime);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // All fields are reassigned every time, since a recycled row still carries the previous
        // order's text.
        Order order = orders.get(position);
        holder.tvName.setText(order.getUserName());
        holder.tvPhone.setText(order.getPhone());
        holder.tvFood.setText(order.getFoodName());
        // The count is text with an "x" in front: "3" shows as "x3".
        holder.tvCount.setText("x" + order.getCount());
        // getTime and getOrderTime go to two separate views, tvTime and tvOrderTime.
        holder.tvTime.setText(order.getTime());
        holder.tvOrderTime.setText(order.getOrderTime());
        try{
            // A failure thrown by Picasso, for example for an empty avatar path, is swallowed so
            // the other rows still show.
            Picasso.with(mContext).load(order.getAvatar()).into(holder.imageView);
        }catch (Exception e){}

        return convertView;
    }

    /**
     * Caches one row's child views; stored as the row's tag.
     */
    public static class ViewHolder{
        TextView tvName, tvPhone, tvFood, tvCount, tvTime, tvOrderTime;
        ImageView imageView;
    }
}
