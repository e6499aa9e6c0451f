/*
 * List adapter that shows content items as rows with a circular image, a title and a location
 * name, and searches a separate master list by text. The master list is the static arraylist field
 * set through setTmpArray, so every instance shares it. filter builds the matching list, stores it
 * in contentModelList and returns it. The rows themselves come from getItem, which reads the list
 * passed to the constructor, so filter does not change what this adapter displays by itself.
 */
package tr.gov.dorvonia.miniaturkguide.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.activity.MainListActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;
import tr.gov.dorvonia.miniaturkguide.model.ContentModel;

public class ListMiniatureAdapter extends ArrayAdapter<ContentModel> {

    private ArrayList<ContentModel> contentModelList;
    public static List<ContentModel> arraylist;

    public ListMiniatureAdapter(Context context, int textViewResourceId, List<ContentModel> objects) {
        super(context, textViewResourceId, objects);
        // The cast requires callers to pass an ArrayList, and any other List type throws
        // ClassCastException here.
        contentModelList = (ArrayList<ContentModel>) objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Rows are recycled, so a layout is inflated only when no convertView is offered.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.component_list_adapter_layout_ibb, null);
        }

        ContentModel contentModel = getItem(position);

        if (contentModel != null) {
            CircularImageView iconContent = (CircularImageView) view.findViewById(R.id.imgContentProfile);
            // The icon is a square a quarter of MainListActivity.width on each side; for example,
            // a width of 1080 gives a 270 by 270 icon.
            iconContent.getLayoutParams().height = MainListActivity.width / 4;
            iconContent.getLayoutParams().width = MainListActivity.width / 4;

            iconContent.setBorderWidth(0);

            // This placeholder is replaced at once by the bitmap set below.
            iconContent.setImageResource(R.drawable.load_img);

            TextView textViewContentTitle = (TextView) view.findViewById((R.id.textViewContentTitle));
            TextView textViewContentMainLocation = (TextView) view.findViewById(R.id.textViewMainLocation);


            if (textViewContentTitle != null) {

                    textViewContentTitle.setText(contentModel.getContentTitle());

            }

            if (textViewContentMainLocation != null) {

                textViewContentMainLocation.setText(contentModel.getMainLocationName());

            }


            // Scans visitedArray for an entry with this item's id, and count stops at its index or
            // equals size() when there is none.
            int count = 0;
            while (count < SplashScreenActivity.visitedArray.size() && SplashScreenActivity.visitedArray.get(count).getId() != contentModel.getId()) {
                count++;
            }

            // Clearing first makes a recycled view drop the previous row's image, and if getImg()
            // returns null the icon stays empty.
            iconContent.setImageBitmap(null);
            iconContent.setImageBitmap(contentModel.getImg());


        }

        return view;
    }

    /**
     * arraylist is the caller's own list, not a copy.
     */
    public void setTmpArray(List<ContentModel> objects) {
        // Static, so this call replaces the master list for every adapter instance.
        arraylist = objects;
    }

    /**
     * charText is matched as given against the lowercased ContentWords, so it must already be
     * lowercase: "bridge" can match but "Bridge" never does.
     */
    public ArrayList<ContentModel> filter(String charText) {

        if (charText.length() == 0) {
            // An empty query returns the shared master list itself, and the list must be an
            // ArrayList for the cast.
            contentModelList = (ArrayList<ContentModel>) arraylist;
        } else {
            contentModelList = new ArrayList<>();
            // setTmpArray must have been called before a non-empty query, and every item needs
            // non-null ContentWords, or a NullPointerException is thrown.
            for (ContentModel contentModel : arraylist) {
                if (contentModel.getContentWords().toLowerCase(Locale.getDefault()).contains(charText)) {
                    contentModelList.add(contentModel);
                }
            }
        }

        return contentModelList;
    }
}
