package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.helper.ListMiniatureAdapter;
import tr.gov.dorvonia.miniaturkguide.model.ContentModel;

/**
 * @Description Lists the records of one content type, which the dashboard passes as the extras
 *              "ContentTypeId" ("1" to "4") and "ContentType". The search box keeps the records
 *              whose content words hold its text. A tap opens the record in {@link MainActivity},
 *              or an event in {@link ContentViewActivity}. The layout is activity_main_list_ibb.xml.
 */
public class MainListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    /** screen width, the list icons are sized from it */
    public static int width;
    /** records of the listed type; never null, since the detail can be reached by QR scan first */
    public static ArrayList<ContentModel> arrayContents = new ArrayList<>();
    /** records the list shows now, after the search */
    private ArrayList<ContentModel> shownContents;
    private ListMiniatureAdapter adapter;
    private ListView listView;
    private TextView listTopic;
    private EditText editTextSearch;
    private ImageButton imgBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_list_ibb);

        // Set before the adapter is made, since the list icons are sized from it.
        width = getWindowManager().getDefaultDisplay().getWidth();

        listTopic = (TextView) findViewById(R.id.listTopic);
        listView = (ListView) findViewById(R.id.listView);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        imgBackButton = (ImageButton) findViewById(R.id.imgBackButton);

        Bundle extras = getIntent().getExtras();
        // ContentTypeId arrives as text; a missing or non-numeric value throws here.
        int contentTypeId = Integer.parseInt(extras.getString("ContentTypeId"));
        // A new list, so the list built for an earlier type is not changed through this shared
        // static field.
        arrayContents = new ArrayList<>();
        for (ContentModel contentModel : SplashScreenActivity.arrayContents) {
            if (contentModel.getContentTypeId() == contentTypeId)
                arrayContents.add(contentModel);
        }

        // A ContentType other than these four leaves the topic as the layout set it; a missing one
        // throws, as a switch on a null string does.
        switch (extras.getString("ContentType")) {
            case "Miniature":
                listTopic.setText(getResources().getString(R.string.miniatures));
                break;
            case "Entertainment":
                listTopic.setText(getResources().getString(R.string.entertainment_areas));
                break;
            case "Other":
                listTopic.setText(getResources().getString(R.string.other_areas));
                break;
            case "Activity":
                listTopic.setText(getResources().getString(R.string.activities));
                break;
        }

        // The adapter filters through the static list setTmpArray holds, so it is set first.
        shownContents = arrayContents;
        adapter = new ListMiniatureAdapter(this, R.layout.component_list_adapter_layout_ibb, arrayContents);
        adapter.setTmpArray(arrayContents);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        editTextSearch.addTextChangedListener(this);
        imgBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackButton:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions refer to the list now shown, not arrayContents, so a tap after a search opens
        // the record that was tapped.
        ContentModel contentModel = shownContents.get(position);
        Intent intent;
        // Events are shown as a content page, every other type in the detail screen.
        if (contentModel.getContentTypeId() == 4) {
            intent = new Intent(this, ContentViewActivity.class);
            intent.putExtra("Activity", "Activity");
            // ContentViewActivity gets the id as text under "ContentId", not "Id".
            intent.putExtra("ContentId", String.valueOf(contentModel.getId()));
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("Id", String.valueOf(contentModel.getId()));
            // IsMiniature is passed as the text "true" only for type 1.
            intent.putExtra("IsMiniature", contentModel.getContentTypeId() == 1 ? "true" : "false");
        }
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The filter lower-cases only the content words, so the text is lower-cased here. The matches
     * get an adapter of their own, because the first adapter's items are arrayContents itself.
     */
    @Override
    public void afterTextChanged(Editable s) {
        shownContents = adapter.filter(s.toString().toLowerCase(Locale.getDefault()));
        listView.setAdapter(new ListMiniatureAdapter(this, R.layout.component_list_adapter_layout_ibb, shownContents));
    }
}
