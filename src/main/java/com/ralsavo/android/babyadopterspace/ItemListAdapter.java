/*
 * Renders an array of Item as list rows, showing a check for owned items and a cart with a price
 * for the rest. Ownership is read from an int bitmask in which bit n stands for position n.
 * getView reuses rows through a ViewHolder stored in the view tag, then picks a background so
 * single, first, last and alternating middle rows look different.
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

import com.ralsavo.android.babyadopter.entities.Item;

public class ItemListAdapter extends BaseAdapter {
    private LayoutInflater inflater=null;
    private int CHECKED_RES_ID = R.drawable.checked;
    private int CART_RES_ID = R.drawable.cart;
    private Item[] itemList;
    private Resources res;
    /**
     * Ownership mask: bit n set means the item at position n is owned.
     */
    private int bitWiseVal;

    public class ViewHolder {
        public ImageView imgCheck;
        public ImageView imgItem;
        public TextView lblItemName;
        public TextView lblItemDescription;
    }

    public ItemListAdapter(Item[] itemList, int bitWiseVal) {
        this.itemList = itemList;
        // Resources and inflater come from the application context held by MyApp, not from the
        // hosting view.
        this.res = MyApp.getContext().getResources();
        this.bitWiseVal = bitWiseVal;
        inflater = (LayoutInflater)MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemList.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Item, so callers index itemList on their
        // own.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // New rows are inflated and their child views cached in a ViewHolder tag; recycled rows
        // reuse the cached views.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item, parent, false);
            holder = new ViewHolder();
            holder.imgCheck = (ImageView) vi.findViewById(R.id.imgCheck);
            holder.imgItem = (ImageView) vi.findViewById(R.id.imgItem);
            holder.lblItemName = (TextView) vi.findViewById(R.id.lblItemName);
            holder.lblItemDescription = (TextView) vi.findViewById(R.id.lblItemDescription);

            vi.setTag(holder);
        }
        else holder = (ViewHolder) vi.getTag();

        Item item = itemList[position];
        holder.imgItem.setTag(item.getName());

        // If the drawable cannot be loaded, a recycled row keeps the image it showed before.
        try {
            Drawable itemDrawable = ContextCompat.getDrawable(MyApp.getContext(), item.getResId());
            holder.imgItem.setImageDrawable(itemDrawable);
        } catch (Exception e) {}

        holder.lblItemName.setText(itemList[position].getName());

        // each position owns one bit of bitWiseVal
        int positionBit = (int)Math.pow(2, position);
        // With bitWiseVal 10 (binary 1010), position 1 tests 2 and is owned, while position 2
        // tests 4 and shows the cart and price.
        boolean hasItem = ((bitWiseVal & positionBit) != 0);

        if (!hasItem) {
            try {
                Drawable cartDrawable = ContextCompat.getDrawable(MyApp.getContext(), CART_RES_ID);
                holder.imgCheck.setImageDrawable(cartDrawable);
            } catch (Exception e) {}

            String strDescription = String.format(res.getString(R.string.minusxpoints), itemList[position].getPrice());
            holder.lblItemDescription.setText(strDescription);
        } else {
            try {
                Drawable checkDrawable = ContextCompat.getDrawable(MyApp.getContext(), CHECKED_RES_ID);
                holder.imgCheck.setImageDrawable(checkDrawable);
            } catch (Exception e) {}

            holder.lblItemDescription.setText("");
        }

        // With four items: row 0 gets first_row_bg, row 1 gradient_bg, row 2 gradient_bg_alt and
        // row 3 last_row_bg, because 3 % 2 is 1.
        int r = position % 2;

        if (itemList.length == 1) vi.setBackgroundResource(R.layout.border_radius_bg);
        else if (position == 0) vi.setBackgroundResource(R.layout.first_row_bg);
        else if (position == (itemList.length -1)) {
            if (r==0) vi.setBackgroundResource(R.layout.last_row_bg_alt);
            else vi.setBackgroundResource(R.layout.last_row_bg);
        }
        else {
            if (r==0) vi.setBackgroundResource(R.layout.gradient_bg_alt);
            else vi.setBackgroundResource(R.layout.gradient_bg);
        }
        return vi;
    }
}
