/*
 * Supplies list rows for an array of food items, one row per element, showing each item's picture,
 * name, yummy factor and point award. The award text is blanked while the previous feeding time
 * passed to the constructor is still within the configured feeding delay. Rows are recycled, with
 * a holder stored in each row's tag. Each row's background is chosen by its position, giving
 * distinct first and last rows and alternating middle rows.
 */
package com.ralsavo.android.babyadopterspace;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.FoodItem;

import java.util.Date;

public class FoodItemListAdapter extends BaseAdapter {

    private FoodItem[] foodItemList;
    private LayoutInflater inflater = null;
    private Resources res;
    /**
     * Last feeding time in epoch milliseconds. 0 means no earlier feeding, and the award always
     * shows.
     */
    private long previousFeedTime = 0;

    public FoodItemListAdapter(FoodItem[] foodItemList, long previousFeedTime) {
        this.foodItemList = foodItemList;
        res = MyApp.getContext().getResources();
        this.previousFeedTime = previousFeedTime;
        inflater = (LayoutInflater) MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return foodItemList.length;
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the food item.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        // reuse views
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.fooditem, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.imgFoodItem = rowView.findViewById(R.id.imgFoodItem);
            holder.lblFoodItemName = rowView.findViewById(R.id.lblFoodItemName);
            holder.lblYummyFactor = rowView.findViewById(R.id.lblYummyFactor);
            holder.lblFoodItemDescription = rowView.findViewById(R.id.lblFoodItemDescription);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        FoodItem item = foodItemList[position];
        // The image's tag holds the item name.
        holder.imgFoodItem.setTag(item.getName());

        // If loading the drawable throws, the exception is ignored and the row keeps whatever
        // image it already showed.
        try {
            Drawable image = ContextCompat.getDrawable(MyApp.getContext(), item.getFoodResId());
            holder.imgFoodItem.setImageDrawable(image);
        }
        catch(Exception ex) {}

        holder.lblFoodItemName.setText(item.getName());
        holder.lblYummyFactor.setText(res.getString(R.string.yummyfactor) + ": " + foodItemList[position].getYummyFactor());

        if(previousFeedTime > 0) {
            long seconds_elapsed = getSecondsByTimeStamp(previousFeedTime);

            // For example, FEEDING_DELAY 30 gives 1800 seconds. A feeding 600 seconds ago blanks
            // the award text, while one 2000 seconds ago shows it.
            int NEXT_FEEDING_TIME_THRESHOLD = MyApp.getConstants().FEEDING_DELAY * 60;// minutes to seconds

            if (seconds_elapsed < NEXT_FEEDING_TIME_THRESHOLD)
                holder.lblFoodItemDescription.setText("");
            else
                holder.lblFoodItemDescription.setText(String.format(res.getString(R.string.plusxpoints), foodItemList[position].getAward()));
        }
        else
            holder.lblFoodItemDescription.setText(String.format(res.getString(R.string.plusxpoints), foodItemList[position].getAward()));

        int odd_even = position % 2;
        // The single-row test must come before the first and last tests. With four rows, 0 is
        // first, 1 gets gradient_bg, 2 gets gradient_bg_alt, and 3, being odd, gets last_row_bg.
        if(foodItemList.length == 1)//Single
            rowView.setBackgroundResource(R.layout.border_radius_bg);
        else if(position == 0)//First element
            rowView.setBackgroundResource(R.layout.first_row_bg);
        else if(position == foodItemList.length - 1)//Last Element
            if(odd_even == 0)
                rowView.setBackgroundResource(R.layout.last_row_bg_alt);
            else
                rowView.setBackgroundResource(R.layout.last_row_bg);
        else if(odd_even == 0)//This is alternation row background style
            rowView.setBackgroundResource(R.layout.gradient_bg_alt);
        else
            rowView.setBackgroundResource(R.layout.gradient_bg);

        return rowView;
    }

    /**
     * Whole seconds since the timestamp, truncated by integer division: 2500 ms gives 2. A
     * timestamp in the future gives a negative result.
     */
    private long getSecondsByTimeStamp(long timestamp) {
        //Get the current time in milliseconds.
        long curentTimeMs = new Date().getTime();
        //Subtract the difference and divide by 1000 so the
        //timestamp is expressed in SECONDS.
        return (curentTimeMs - timestamp) / 1000;
    }

    /**
     * Keeps a row's child views so rebinding a recycled row needs no further lookups.
     */
    public class ViewHolder {
        public ImageView imgFoodItem;
        public TextView lblFoodItemName;
        public TextView lblYummyFactor;
        public TextView lblFoodItemDescription;
    }

}
