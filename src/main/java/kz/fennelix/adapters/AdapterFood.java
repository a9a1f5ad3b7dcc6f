/*
 * Binds a list of Food objects to item_food rows, reusing recycled rows through a ViewHolder
 * stored in each row's tag. Every bind sets name, description, price and preparation time. The
 * half-price views appear only when the half price is non-zero. The avatar is loaded with Picasso.
 * Each row is coloured by the parity of isActive: even values grey the row and hide the oncook
 * view, odd values show it in the dark colour. The adapter reads the caller's list directly, so
 * that list must not change without notifying the adapter.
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
import kz.fennelix.objects.Food;

public class AdapterFood extends BaseAdapter{

    private Context mContext;
    /**
     * The very list passed by the caller, not a copy; count, items and rows all read from it.
     */
    private ArrayList<Food> foods;
    private LayoutInflater inflater;

    public AdapterFood(Context c, ArrayList<Food> foods){
        mContext = c;
        this.foods = foods;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return foods.size();
    }

    @Override
    public Object getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are inflated only when nothing can be recycled; passing the parent with
        // attachToRoot false applies its layout params without attaching the row.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_food,parent,false);
            holder = new ViewHolder();
            holder.tvDesc = (TextView)convertView.findViewById(R.id.tvDescription);
            holder.tvName = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            // Kept as a plain View because only its visibility is ever changed.
            holder.ivHalfPrice = convertView.findViewById(R.id.ivHalfPrice);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
            holder.tvHalfPrice = (TextView)convertView.findViewById(R.id.tvHalf);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Food food = foods.get(position);
        holder.tvName.setText(food.getName());
        holder.tvDesc.setText(food.getDescription());
        holder.tvPrice.setText(food.getPrice()+"");
        holder.tvTime.setText(food.getPreTime());
        // Both branches set visibility explicitly because a recycled row keeps whatever state its
        // previous item left.
        if(food.getHalfPrice()==0)
        {
            holder.ivHalfPrice.setVisibility(View.GONE);
            holder.tvHalfPrice.setVisibility(View.GONE);
        }
        else
        {
            holder.ivHalfPrice.setVisibility(View.VISIBLE);
            holder.tvHalfPrice.setVisibility(View.VISIBLE);
        }
        // The text is set even when hidden, so a 0 half price shows "0" only if the view is later
        // made visible.
        holder.tvHalfPrice.setText(food.getHalfPrice()+"");
        try{
            // If the load call throws, the recycled ImageView keeps the previous item's picture.
            Picasso.with(mContext).load(food.getAvatar()).into(holder.imageView);

        }catch (Exception e){}

        // For example, isActive 2 greys the row and hides oncook, while 1 restores the dark text
        // and shows oncook. tvTime is recoloured in neither branch. oncook is looked up on every
        // bind because the holder does not cache it.
        if(food.isActive()%2 == 0)
        {
            holder.tvHalfPrice.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            holder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            holder.textViewPrice.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            convertView.findViewById(R.id.oncook).setVisibility(View.GONE);
        }
        else
        {
            holder.tvHalfPrice.setTextColor(mContext.getResources().getColor(R.color.font_dark_dark_gray));
            holder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.font_dark_dark_gray));
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.font_dark_dark_gray));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.font_dark_dark_gray));
            holder.textViewPrice.setTextColor(mContext.getResources().getColor(R.color.font_dark_dark_gray));
            convertView.findViewById(R.id.oncook).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once, when the row is inflated.
     */
    public static class ViewHolder{
        TextView tvDesc, tvName, tvPrice, tvHalfPrice, tvTime, textViewPrice;
        ImageView imageView;
        View ivHalfPrice;
    }
}
