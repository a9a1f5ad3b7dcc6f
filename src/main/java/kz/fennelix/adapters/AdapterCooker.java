/*
 * Feeds a list of users to a list view as item_cooker rows: name, distance, stars drawn by
 * Util.setRating, and an avatar loaded by Picasso. Row views are recycled through a ViewHolder
 * kept in each row's tag, so child lookups run only when a row is first inflated. The caller's
 * list is held directly, not copied, so edits to it appear after notifyDataSetChanged.
 */
package kz.fennelix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import kz.fennelix.R;
import kz.fennelix.objects.User;
import kz.fennelix.utils.Util;

public class AdapterCooker extends BaseAdapter{

    private Context mContext;
    private ArrayList<User> users;
    private LayoutInflater inflater;

    public AdapterCooker(Context c, ArrayList<User> users){
        mContext = c;
        this.users = users;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no row can be reused, so one is inflated and its children
        // cached. Otherwise the cached holder is taken from the tag.
        if(convertView == null){
            // Passing parent with false gives the row the list's layout params without attaching
            // it; the list adds the row itself.
            convertView = inflater.inflate(R.layout.item_cooker,parent,false);
            holder = new ViewHolder();
            holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            holder.tvDistance = (TextView)convertView.findViewById(R.id.tvDistance);
            holder.llRating = (LinearLayout)convertView.findViewById(R.id.llRating);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call, because a recycled row still shows the previous user.
        User user = users.get(position);
        holder.tvName.setText(user.getName());
        // Locale.US keeps a dot as the decimal sign: 2.37 shows as "2.4 км".
        holder.tvDistance.setText(String.format(Locale.US, "%.1f км", user.getDistance()));
        Util.setRating(user.getRating(), holder.llRating);
        try{
            // An exception from Picasso's load, such as for an empty path, is ignored so one bad
            // row does not break the list.
            Picasso.with(mContext).load(user.getAvatar()).into(holder.imageView);
        }catch (Exception e){}

        return convertView;
    }

    /**
     * Holds a row's child views once found.
     */
    public static class ViewHolder{
        TextView tvName, tvDistance;
        LinearLayout llRating;
        ImageView imageView;
    }
}
