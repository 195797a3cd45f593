package com.ralsavo.android.babyadopterspace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.Baby;

/**
 * List adapter with one row per adoptable baby: picture, name and description.
 */
public class BabyListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Baby[] babyList;

    public class ViewHolder {
        public ImageView imgItem;
        public TextView lblItemName;
        public TextView lblItemDescription;
    }

    public BabyListAdapter(Baby[] babyList) {
        this.babyList = babyList;
        inflater = (LayoutInflater) MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return babyList.length;
    }

    @Override
    public Object getItem(int position) {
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
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item, parent, false);
            holder = new ViewHolder();
            holder.imgItem = (ImageView) vi.findViewById(R.id.imgItem);
            holder.lblItemName = (TextView) vi.findViewById(R.id.lblItemName);
            holder.lblItemDescription = (TextView) vi.findViewById(R.id.lblItemDescription);
            vi.setTag(holder);
        }
        else holder = (ViewHolder) vi.getTag();

        Baby baby = babyList[position];
        holder.imgItem.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), baby.getResId()));
        holder.lblItemName.setText(baby.getName());
        holder.lblItemDescription.setText(MyApp.getContext().getString(baby.getDescriptionResourceId()));

        if (position == 0) vi.setBackgroundResource(R.layout.first_row_bg);
        else if (position == (babyList.length - 1)) vi.setBackgroundResource(R.layout.last_row_bg);
        else vi.setBackgroundResource(R.layout.gradient_bg);
        return vi;
    }
}
