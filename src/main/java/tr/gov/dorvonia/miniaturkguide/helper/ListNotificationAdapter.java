/*
 * Adapter that shows notification entries as rows with a title, a date and a description. Each
 * getView call inflates a new row and fills it from the item at that position in the list given to
 * the constructor.
 */
package tr.gov.dorvonia.miniaturkguide.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.model.NotificationModel;

public class ListNotificationAdapter extends ArrayAdapter<NotificationModel> {

    private final Context context;
    private ArrayList<NotificationModel> modelArray = new ArrayList<NotificationModel>();

    public ListNotificationAdapter(Context context, int textViewResourceId, List<NotificationModel> objects)
    {
        super(context,textViewResourceId,objects);

        this.context = context;
        // The cast requires an ArrayList, and this field and the superclass share the same list
        // object, so changes to the list show in both.
        this.modelArray  = (ArrayList<NotificationModel>) objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every row is inflated again; passing parent with attachToRoot
        // false applies the layout params from the row XML without attaching the row.
        View rowView = inflater.inflate(R.layout.notification_list_adapter_layout, parent, false);

        TextView textViewNotificationTitle = (TextView) rowView.findViewById(R.id.textViewNotificationTitle);
        TextView textViewNotificationDate = (TextView) rowView.findViewById(R.id.textViewNotificationDate);
        TextView textViewNotificationDescription = (TextView) rowView.findViewById(R.id.textViewNotificationDescription);


        // position indexes modelArray directly and must be less than its size.
        textViewNotificationTitle.setText(modelArray.get(position).getTitle());
        textViewNotificationDate.setText(modelArray.get(position).getDate());
        textViewNotificationDescription.setText(modelArray.get(position).getDescription());

        return rowView;
    }

}
