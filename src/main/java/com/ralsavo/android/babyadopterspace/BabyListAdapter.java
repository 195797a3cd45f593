/*
 * Puts the babies into ItemListAdapter by copying each one into an Item with price 0. Each row
 * then hides its check mark and shows the baby's description resource. A row position indexes
 * babyList and the copied Item array in the same order.
 */
package com.ralsavo.android.babyadopterspace;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsavo.android.babyadopter.entities.Baby;
import com.ralsavo.android.babyadopter.entities.Item;

/**
 * The babies to adopt in ItemListAdapter's rows: picture, name and description, with no mark.
 */
public class BabyListAdapter extends ItemListAdapter {
    private Baby[] babyList;

    public BabyListAdapter(Baby[] babyList) {
        // toItems is static because it runs before super returns, so it can use only its argument
        // and not the field.
        super(toItems(babyList), 0);
        this.babyList = babyList;
    }

    private static Item[] toItems(Baby[] babyList) {
        Item[] items = new Item[babyList.length];
        for (int i = 0; i < babyList.length; i++) {
            // Id, name and picture come from the baby; the price slot stays 0.
            items[i] = new Item(babyList[i].getId(), babyList[i].getName(), 0, babyList[i].getResId());
        }
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = super.getView(position, convertView, parent);
        // Runs after super.getView, so it overrides whatever mark the base adapter set.
        vi.findViewById(R.id.imgCheck).setVisibility(View.GONE);
        ((TextView) vi.findViewById(R.id.lblItemDescription)).setText(babyList[position].getDescriptionResourceId());
        return vi;
    }
}
