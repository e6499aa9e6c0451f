/*
 * Shows a fixed place on a map with a marker and loads one content item from the service, showing
 * its long description as HTML text. onCreateView sets up the map, starts an AsyncClient request,
 * and shows a progress dialog that the user cannot dismiss. AsyncClient then calls
 * apiTaskCompleted, which parses the reply into the static contentModel, fills the text view and
 * closes the dialog. On failure it finishes the activity instead. onDestroyView removes the nested
 * map fragment and nulls the fields, and apiTaskCompleted treats a null progress as the sign that
 * the view is gone.
 */
package tr.gov.dorvonia.miniaturkguide.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.model.ContentImage;
import tr.gov.dorvonia.miniaturkguide.model.ContentModel;
import tr.gov.dorvonia.miniaturkguide.service.ApiParam;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;
import tr.gov.dorvonia.miniaturkguide.service.AsyncClient;
import tr.gov.dorvonia.miniaturkguide.service.AsyncListener;

/**
 * Implementing AsyncListener lets this fragment pass itself to AsyncClient, which reports back
 * through apiTaskCompleted.
 */
public class ContactMapFragment extends Fragment implements AsyncListener {
    private TextView textViewContactInfo;
    private ProgressDialog progress;
    private GoogleMap map;
    /**
     * This is not final, because onDestroyView clears it.
     */
    private LatLng MINIATURK = new LatLng(41.0600416, 28.9486034);
    /**
     * Static, so every instance shares it; each completed reply replaces it and onDestroyView
     * clears it.
     */
    public static ContentModel contentModel;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parentViewGroup, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.contact_map_fragment, parentViewGroup, false);

        textViewContactInfo = (TextView) rootView.findViewById(R.id.textViewContactInfo);
        // Created before the request starts, so it exists when the reply arrives; both cancel
        // settings keep it open until apiTaskCompleted closes it.
        progress = new ProgressDialog(getActivity());
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        // From API 21 the map fragment is looked up as a nested child and delivers its map through
        // a callback; below that, it comes from the outer fragment manager and getMap returns it
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final com.google.android.gms.maps.MapFragment mapFragment = (com.google.android.gms.maps.MapFragment) getChildFragmentManager().findFragmentById(R.id.mapContact);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Errors are swallowed here, so a map failure never stops the content request
                    // below.
                    try {
                        map = googleMap;
                        map.addMarker(new MarkerOptions().position(MINIATURK).title("Miniatürk Açık Hava Müzesi").snippet("İBB"));
                        // The camera jumps to zoom 15 on the point, then animates to the same zoom
                        // over 2000 ms.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(MINIATURK, 15));
                        map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            try {
                com.google.android.gms.maps.MapFragment fm = (com.google.android.gms.maps.MapFragment) getFragmentManager().findFragmentById(R.id.mapContact);
                map = fm.getMap();
                map.addMarker(new MarkerOptions().position(MINIATURK).title("Miniatürk Açık Hava Müzesi").snippet("İBB"));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(MINIATURK, 15));
                map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

            } catch (Exception e) {
            }
        }
        // The action name travels separately; the content id and application key go as a query
        // string.
        ApiParam apiParams = new ApiParam("GetContentDetailResponseByContentId");
        apiParams.setActionType(2);
        apiParams.setParams("ContentId=" + 12 + "&ApplicationKey=" + "YOUR_APPLICATION_KEY");
        AsyncClient asyncClient = new AsyncClient(apiParams, this);
        asyncClient.execute();
        // The dialog is shown after execute and stays until apiTaskCompleted cancels it on either
        // path.
        progress.setMessage(getResources().getString(R.string.loading));
        progress.show();

        return rootView;
    }

    /**
     * Needs contentModel to be set and the view to exist, so it is only called from
     * apiTaskCompleted after parsing.
     */
    public void setComponentValues() {
        textViewContactInfo.setText(Html.fromHtml(contentModel.getLongDescription()));
    }

    @Override
    public void onDestroyView() {
        try {
            // The map fragment is removed through the activity's manager, and not while the
            // activity is finishing; commitAllowingStateLoss lets the removal run after state is
            // saved.
            Fragment f = getFragmentManager().findFragmentById(R.id.mapContact);
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            if (!getActivity().isFinishing() && f != null)
                ft.remove(f).commitAllowingStateLoss();
        } catch (Exception e) {
        }
        // The nulled progress is what makes a late apiTaskCompleted return early.
        MINIATURK = null;
        map = null;
        contentModel = null;
        progress = null;
        System.gc();
        super.onDestroyView();
    }

    @Override
    public void apiTaskCompleted(String action, ApiResponse result) {
        // A reply that arrives after onDestroyView has no view or dialog left to fill.
        if (progress == null)
            return;
        // A fresh model is made before parsing, so a failed parse leaves a partly filled model
        // instead of the previous one.
        contentModel = new ContentModel();
        if (result.isSuccess()) {
            JSONArray jsonArray = result.getResponseObject();
            // Every element writes into the same contentModel, so later elements overwrite earlier
            // fields.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                    JSONArray contentImages = jsonObject.getJSONArray("contentImages");
                    JSONObject contentDetail = jsonObject.getJSONObject("contentDetail");

                    // For a JSON null, getString returns the text "null", so the object read runs
                    // only otherwise; a value that is not an object throws into the catch.
                    if (!jsonObject.getString("contentAudio").equals("null")) {
                        jsonObject.getJSONObject("contentAudio");
                    }

                    List<ContentImage> imageList = new ArrayList<>();
                    for (int j = 0; j < contentImages.length(); j++) {
                        JSONObject jsonImage = (JSONObject) contentImages.get(j);

                        ContentImage contentImage = new ContentImage();

                        contentImage.setId(jsonImage.getInt("Id"));
                        // Each image is tagged with the content detail's Id, not its own.
                        contentImage.setContentId(contentDetail.getInt("Id"));
                        // The three image paths are joined after the base string from
                        // R.string.url.
                        contentImage.setOriginalImagePath(getResources().getString(R.string.url) + jsonImage.getString("OriginalImagePath"));
                        contentImage.setBigImagePath(getResources().getString(R.string.url) + jsonImage.getString("BigImagePath"));
                        contentImage.setSmallImagePath(getResources().getString(R.string.url) + jsonImage.getString("SmallImagePath"));
                        contentImage.setImageY(jsonImage.getString("ImageY"));
                        contentImage.setImageX(jsonImage.getString("ImageX"));
                        contentImage.setImageY2(jsonImage.getString("ImageY2"));
                        contentImage.setImageX2(jsonImage.getString("ImageX2"));
                        contentImage.setCreatedUserId(jsonImage.getInt("CreatedUserId"));
                        contentImage.setStatusId(jsonImage.getInt("StatusId"));

                        imageList.add(contentImage);
                    }

                    contentModel.setId(contentDetail.getInt("Id"));
                    contentModel.setGuid(contentDetail.getString("Guid"));
                    contentModel.setContentTitle(contentDetail.getString("ContentTitle"));
                    contentModel.setShortDescription(contentDetail.getString("ShortDescription"));
                    contentModel.setLongDescription(contentDetail.getString("LongDescription"));
                    contentModel.setContentUrl(contentDetail.getString("ContentURL"));
                    contentModel.setContentWords(contentDetail.getString("ContentWords"));
                    contentModel.setMainLocationName(contentDetail.getString("MainLocationName"));
                    contentModel.setDetailListImagePath(imageList);
                    contentModel.setContentTypeId(contentDetail.getInt("ContentTypeId"));
                    contentModel.setCreatedUserId(contentDetail.getInt("CreatedUserId"));
                    contentModel.setStatusId(contentDetail.getInt("StatusId"));

                } catch (JSONException e) {
                    // On a parse error the loop still moves on, so the text below shows whatever
                    // fields were set before the failure; without a description there is none.
                    e.printStackTrace();
                    // Skipping setComponentValues here means a failed element with no description
                    // leaves the text view as it was.
                    if (contentModel.getLongDescription() == null)
                        continue;
                }
                // This runs once per array element; with several elements the last one sets the
                // text.
                setComponentValues();
            }
            // Closed after the loop, so an empty array closes it too.
            progress.cancel();
        } else {
            // The dialog is closed before finishing, so it is not left attached to a finishing
            // activity.
            progress.cancel();
            // getContext exists on android.app.Fragment only from API 23, so older versions skip
            // the toast and simply finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
            }
            getActivity().finish();
        }
    }
}
