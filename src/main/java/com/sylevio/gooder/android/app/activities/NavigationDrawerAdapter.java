/*
 * Adapts the drawer's menu labels into rows of menu_drawer_items_list_view, reusing each row's
 * views through a ViewHolder kept in the view tag. The row whose label equals the search-now
 * string also shows a badge with the size of orderList. Any position added through
 * setEnabled(false) is reported disabled to the list and drawn with the disabled text colour. Both
 * orderList and the disabled set are read on each getView call, so changes show only on rows drawn
 * afterwards.
 */
package com.sylevio.gooder.android.app.activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylevio.gooder.android.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NavigationDrawerAdapter extends ArrayAdapter<String> {
    /**
     * Stores positions, not labels; the set starts empty, so every row begins enabled.
     */
    private Set<Integer> disabledPositions = new HashSet<>();
    @Nullable
    private ArrayList<Long> orderList;
    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext() already returns
     * the activity here.
     */
    private String searchNowItem = getContext().getResources().getString(R.string.navigation_drawer_item_search_now);

    public NavigationDrawerAdapter(MainActivity context, String[] itemNames) {
        super(context, R.layout.menu_drawer_items_list_view, itemNames);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String value = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_drawer_items_list_view, parent, false);

            viewHolder = createViewHolder(convertView);
            convertView.setTag(createViewHolder(convertView));
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.findNow.setText(value);
        // The badge row is found by its label text. For example, 120 orders show "99+", 5 show
        // "5", and a null list shows "0".
        if (searchNowItem.equals(value)) {
            int numberOfOrders;
            if (orderList != null) {
                numberOfOrders = orderList.size();
            } else {
                numberOfOrders = 0;
            }
            viewHolder.itemCount.setText(numberOfOrders <= 99 ? Integer.toString(numberOfOrders) : "99+");
            viewHolder.itemCount.setVisibility(View.VISIBLE);
        } else {
            // The badge is hidden on other rows because a recycled view may come from the badge
            // row.
            viewHolder.itemCount.setVisibility(View.GONE);
        }

        // Recycled views may carry another row's state, so the enabled flag and text colour are
        // set on every call.
        boolean isEnabled = !disabledPositions.contains(position);
        convertView.setEnabled(isEnabled);
        viewHolder.findNow.setEnabled(isEnabled);

        if (isEnabled) {
            viewHolder.findNow.setTextColor(ContextCompat.getColor(getContext(), R.color.MenuItemTextColor));
        } else {
            viewHolder.findNow.setTextColor(ContextCompat.getColor(getContext(), R.color.MenuItemDisabledTextColor));
        }


        return convertView;
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.findNow = convertView.findViewById(R.id.menu_drawer_findNow);
        viewHolder.itemCount = convertView.findViewById(R.id.menu_drawer_items_list_view_count);

        return viewHolder;
    }

    @Nullable
    public ArrayList<Long> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<Long> orderList) {
        this.orderList = orderList;
    }


    @Override
    public boolean isEnabled(int position) {
        return !disabledPositions.contains(position);
    }

    /**
     * Adding a duplicate or removing an absent position leaves the set unchanged; the int is boxed
     * to Integer for the Set.
     */
    public void setEnabled(int position, boolean enabled) {
        if (enabled) {
            disabledPositions.remove(position);
        } else {
            disabledPositions.add(position);
        }
    }

    private static class ViewHolder {
        TextView findNow;
        TextView itemCount;
    }
}
