/*
 * Feeds a list of reviews to a list view as item_review rows: author name, text, stars drawn by
 * Util.setRating, and an avatar loaded by Picasso. Rows are recycled through a ViewHolder kept in
 * each row's tag. The caller's list is held directly, so edits to it appear after
 * notifyDataSetChanged.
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

import kz.fennelix.R;
import kz.fennelix.objects.Review;
import kz.fennelix.utils.Util;

public class AdapterReview extends BaseAdapter{

    private Context mContext;
    private ArrayList<Review> reviews;
    private LayoutInflater inflater;

    public AdapterReview(Context c, ArrayList<Review> reviews){
        mContext = c;
        this.reviews = reviews;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so it does not stay with a review when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A missing convertView means a new row is inflated and its children cached; otherwise the
        // cached holder comes from the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_review,parent,false);
            holder = new ViewHolder();
            holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            holder.tvDesc = (TextView)convertView.findViewById(R.id.tvDescription);
            holder.llRating = (LinearLayout)convertView.findViewById(R.id.llRating);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Every view is refilled, because a recycled row still shows the previous review.
        Review review = reviews.get(position);
        holder.tvName.setText(review.getUsername());
        holder.tvDesc.setText(review.getDescription());
        // The rating string is parsed here, so "4.5" becomes 4.5. parseDouble throws for null or
        // non-numeric text, and nothing here catches it.
        Util.setRating(Double.parseDouble(review.getRating()), holder.llRating);
        try{
            // Only Picasso's exceptions, such as for an empty avatar path, are caught and ignored.
            Picasso.with(mContext).load(review.getAvatar()).into(holder.imageView);
        }catch (Exception e){}

        return convertView;
    }

    public static class ViewHolder{
        TextView tvName, tvDesc;
        LinearLayout llRating;
        ImageView imageView;
    }
}
