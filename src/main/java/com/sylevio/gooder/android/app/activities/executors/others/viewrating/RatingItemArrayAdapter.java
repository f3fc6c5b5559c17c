/*
 * Renders each SingleFeedbackDTO of a list as one ListView row showing its name and description.
 * getView picks the DTO at the requested position and inflates a row only when the list offers no
 * recycled view. It keeps the row's two TextViews in a ViewHolder stored as the view's tag, so
 * recycled rows skip the findViewById lookups.
 */
package com.sylevio.gooder.android.app.activities.executors.others.viewrating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briteren.gooder.model.dto.SingleFeedbackDTO;
import com.sylevio.gooder.android.app.R;

import java.util.List;

public class RatingItemArrayAdapter extends ArrayAdapter<SingleFeedbackDTO> {
    /**
     * Kept to reach the layout inflater service in getView.
     */
    private final Context context;
    /**
     * The same list handed to the superclass; getView indexes it directly, so position must lie
     * within its size.
     */
    private final List<SingleFeedbackDTO> values;

    public RatingItemArrayAdapter(Context context, List<SingleFeedbackDTO> values) {
        super(context, R.layout.rating_items_list_view, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Caches the two text views of one row and stays in the row's tag from its first inflation on.
     */
    private static class ViewHolder {
        TextView ratingItemListName;
        TextView ratingItemListDescription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        SingleFeedbackDTO feedbackDTO = values.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the returned row itself; the parent
            // only supplies layout parameters.
            convertView = inflater.inflate(R.layout.rating_items_list_view, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.ratingItemListName = (TextView) convertView.findViewById(R.id.ratingItemListName);
            viewHolder.ratingItemListDescription = (TextView) convertView.findViewById(R.id.ratingItemListDescription);

            // Setting the tag here is what lets the recycled branch below cast getTag back to a
            // ViewHolder.
            convertView.setTag(viewHolder);
        } else {
            // View recycled !
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both texts are written on every call, so a recycled row never shows text left over from
        // the DTO it displayed before.
        viewHolder.ratingItemListName.setText(feedbackDTO.getName());
        viewHolder.ratingItemListDescription.setText(feedbackDTO.getDescription());

        return convertView;
    }
}
