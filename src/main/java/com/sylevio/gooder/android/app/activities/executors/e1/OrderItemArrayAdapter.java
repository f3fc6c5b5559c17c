/*
 * Feeds order sessions into a list. Each row shows the taker's name and a description cut to a
 * fixed length. A third line gives the distance and minutes from MainActivity's current location,
 * then the taker's address in parentheses. Recycled rows keep their text views in a ViewHolder
 * tag, so lookups run only when a row is first inflated. The context must be a MainActivity,
 * because getDescription casts it to read the current location.
 */
package com.sylevio.gooder.android.app.activities.executors.e1;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.OrderSessionsDTO;
import com.sylevio.gooder.android.app.GooderMapConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;

public class OrderItemArrayAdapter extends ArrayAdapter<OrderSessionsDTO> {

    /**
     * Descriptions longer than this are cut and given "..."; a 45-character text becomes 30
     * characters plus "...", while exactly 30 stays whole.
     */
    public static final int MAX_SHORT_DESCRIPTION_LENGTH = 30;

    public OrderItemArrayAdapter(MainActivity context, OrderSessionsDTO[] values) {
        super(context, R.layout.order_items_list_view, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderSessionsDTO value = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means a new row is inflated and its views are stored in the tag;
        // otherwise the stored holder is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_items_list_view, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.orderItemListName = (TextView) convertView.findViewById(R.id.orderItemListName);
            viewHolder.orderItemListShortDescription = (TextView) convertView.findViewById(R.id.orderItemListShortDescription);
            viewHolder.orderItemListAddress = (TextView) convertView.findViewById(R.id.orderItemListAddress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.orderItemListName.setText(value.getTakerName());

        String shortDescription = value.getDescription();
        // A null description is shown as empty text.
        if (shortDescription == null) {
            shortDescription = "";
        } else if (shortDescription.length() > MAX_SHORT_DESCRIPTION_LENGTH) {
            shortDescription = shortDescription.substring(0, MAX_SHORT_DESCRIPTION_LENGTH) + "...";
        }
        viewHolder.orderItemListShortDescription.setText(shortDescription);

        String description = getDescription(value);
        viewHolder.orderItemListAddress.setText(description);
        return convertView;
    }

    /**
     * Returns only the parenthesised address when the current location or the order's location is
     * missing; otherwise the distance and minute text, then a space, come first.
     */
    private String getDescription(OrderSessionsDTO value) {
        String result  = "";
        GeoLocation geoLocation = value.getGetLocation();
        MainActivity mainActivity = (MainActivity)getContext();
        Location currentLocation = mainActivity.getCurrentLocation();
        if (currentLocation!=null && geoLocation!=null){
            Location location =
                    new Location(GooderMapConstants.CUSTOM_GOODER_PROVIDER);
            location.setLatitude(geoLocation.getLatitude());
            location.setLongitude(geoLocation.getLongitude());
            float distanceInMeters = currentLocation.distanceTo(location);
            // Minutes are the metres divided by 60, truncated. Example: 1500 m gives 25 minutes
            // and, after the division below, a distance of 1 with the kilometre label. 750 m gives
            // 12 minutes and 750 with the metre label.
            long minutes = (long) (distanceInMeters / 60);
            long distance = (long) distanceInMeters;
            String measureString;

            if (distance < 1000) {
                measureString = mainActivity.getString(R.string.acceptOrderDistanceMeters);
            } else {
                // Integer division truncates, so 1999 m is shown as 1 kilometre.
                distance = distance / 1000;
                measureString = mainActivity.getString(R.string.acceptOrderDistanceKilometers);
            }

            // Text order is distance prefix, number, unit label, then time prefix, minutes, minute
            // label and suffix.
            result = result + mainActivity.getString(R.string.acceptOrderDistanceMetersPrefix) +
                    distance + measureString;

            result = result + mainActivity.getString(R.string.acceptOrderDistancePrefix) +
                    minutes + mainActivity.getString(R.string.acceptOrderDistanceMin) +
                    mainActivity.getString(R.string.acceptOrderDistanceSuffix);

            result = result + " ";
        }
        return result+"("+value.getTakerAddress()+")";
    }

    private static class ViewHolder {
        TextView orderItemListName;
        TextView orderItemListShortDescription;
        TextView orderItemListAddress;
    }

}
