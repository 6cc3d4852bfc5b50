/*
 * Binds navigation items to the platform's activated single-line list row, putting each item's
 * title resource in the text and its image to the left.
 */
package com.draratro.smallwearables.mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Drawer rows: each shows its item's icon beside its title.
 */
public class NavigationListItemAdapter extends ArrayAdapter<NavigationListItem> {

    public NavigationListItemAdapter(Context context, List<NavigationListItem> items) {
        super(context, android.R.layout.simple_list_item_activated_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and sets the item's toString as its text;
        // the next lines overwrite that.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        NavigationListItem item = getItem(position);
        textView.setText(item.getTitleResourceId());
        textView.setCompoundDrawablesWithIntrinsicBounds(item.getImageResourceId(), 0, 0, 0);
        return textView;
    }
}
