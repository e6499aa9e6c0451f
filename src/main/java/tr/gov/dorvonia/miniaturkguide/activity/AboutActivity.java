/*
 * Shows a video page in a WebView, requests one content item from the API, and fills a text view
 * with its long description. onCreate wires the views, starts the video, builds the API request,
 * and shows a blocking progress dialog. The AsyncClient reports back through apiTaskCompleted,
 * which parses the JSON into the shared contentModel field, updates the text, and dismisses the
 * dialog. Both the back button and onBackPressed destroy the WebView, so nothing may use webView
 * after either has run.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class AboutActivity extends Activity implements AsyncListener {

    /**
     * Replaced on every API callback, and set to null in onDestroy.
     */
    private ContentModel contentModel;
    private ProgressDialog progress;
    private TextView textViewAboutTrailer;
    private WebView webView;
    private ImageButton imgBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_ibb);

        textViewAboutTrailer = (TextView) findViewById(R.id.textViewAboutTrailer);
        // The dialog cannot be dismissed by the user, so it stays up until apiTaskCompleted
        // cancels it.
        progress = new ProgressDialog(AboutActivity.this);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        imgBackButton = (ImageButton) findViewById(R.id.imgBackButton);
        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing history and destroying the WebView before finish stops the embedded
                // video; the WebView is unusable afterwards.
                webView.clearHistory();
                webView.destroy();
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webViewVideo);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        String html = getHTML();
        try {
            // The base URL is empty, so the iframe's absolute src is what loads; any exception is
            // only logged and the activity goes on to the API request.
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        } catch (Exception e) {
            Log.d("Error :", String.valueOf(e.getMessage()));
        }

        // The API name and action type 2 are passed to AsyncClient as given; their meaning sits in
        // the service classes.
        ApiParam param = new ApiParam("GetContentDetailResponseByContentId");
        param.setActionType(2);
        SharedPreferences preferences = getSharedPreferences("MissedPreferences", MODE_PRIVATE);
        // An empty stored language selects AppLanguageId=1 and any other stored value selects 2.
        // For example, "" gives 1 and "en" gives 2.
        String AppLanguageId =preferences.getString("AppLanguage", null);
        if(AppLanguageId.equals("")){
            param.setParams("ContentId=10&AppLanguageId=1&ApplicationKey=YOUR_APPLICATION_KEY");
        }else{
            param.setParams("ContentId=10&AppLanguageId=2&ApplicationKey=YOUR_APPLICATION_KEY");
        }

        // Passing this activity as the listener makes AsyncClient call apiTaskCompleted when the
        // request ends.
        AsyncClient task = new AsyncClient(param,AboutActivity.this);
        task.execute();
        // The dialog is shown after execute() but in the same main-thread pass, so it appears
        // before the callback can run.
        progress.setMessage(getResources().getString(R.string.loading));
        progress.show();

    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first; the WebView is then cleared and
        // destroyed to stop playback.
        super.onBackPressed();
        webView.clearHistory();
        webView.destroy();
    }

    /**
     * Returns iframe markup sized to 100% width and height with no border, padding or margin, so
     * the page fills the WebView.
     */
    public String getHTML() {
        return "<iframe class=\"youtube-player\" " + "style=\"border: 0; width: 100%; height: 100%; padding:0px; margin:0px\" "
                + "id=\"ytplayer\" type=\"text/html\" "
                + "src=\"https://guide.example/pages/video.aspx?fs=0\" "
                + "frameborder=\"0\">\n" + "</iframe>\n";
    }

    @Override
    public void apiTaskCompleted(String ApiName, ApiResponse responseResult) {

        // A fresh model is made on each callback, and every component in the array writes into
        // this same object. With two components, the second overwrites the first's fields and its
        // description is the text left on screen.
        contentModel = new ContentModel();
        if (responseResult.isSuccess()) {
            JSONArray contentComponents = responseResult.getResponseObject();
            for (int i = 0; i < contentComponents.length(); i++) {

                // A JSONException skips only the rest of the current component, and the loop moves
                // on to the next one.
                try {
                    JSONObject contentComponent = (JSONObject) contentComponents.get(i);
                    JSONArray contentImages = contentComponent.getJSONArray("contentImages");
                    JSONObject contentDetail = contentComponent.getJSONObject("contentDetail");
                    // Only checks that the audio entry is a valid object
                    if (!contentComponent.getString("contentAudio").equals("null")) {
                        contentComponent.getJSONObject("contentAudio");
                    }

                    List<ContentImage> contentImageList = new ArrayList<ContentImage>();

                    // Each image takes the Id of its parent contentDetail, not its own. Its three
                    // paths are prefixed with the R.string.url resource, so the JSON values must
                    // be relative paths.
                    for (int j = 0; j < contentImages.length(); j++) {
                        JSONObject contentImageJSON = (JSONObject) contentImages.get(j);
                        ContentImage contentImage = new ContentImage();
                        contentImage.setId(contentImageJSON.getInt("Id"));
                        contentImage.setContentId(contentDetail.getInt("Id"));
                        contentImage.setOriginalImagePath(getResources().getString(R.string.url) + contentImageJSON.getString("OriginalImagePath"));
                        contentImage.setBigImagePath(getResources().getString(R.string.url) + contentImageJSON.getString("BigImagePath"));
                        contentImage.setSmallImagePath(getResources().getString(R.string.url) + contentImageJSON.getString("SmallImagePath"));
                        contentImage.setImageY(contentImageJSON.getString("ImageY"));
                        contentImage.setImageX(contentImageJSON.getString("ImageX"));
                        contentImage.setImageY2(contentImageJSON.getString("ImageY2"));
                        contentImage.setImageX2(contentImageJSON.getString("ImageX2"));
                        contentImage.setCreatedUserId(contentImageJSON.getInt("CreatedUserId"));
                        contentImage.setStatusId(contentImageJSON.getInt("StatusId"));
                        contentImageList.add(contentImage);
                    }

                    contentModel.setId(contentDetail.getInt("Id"));
                    contentModel.setGuid(contentDetail.getString("Guid"));
                    contentModel.setContentTitle(contentDetail.getString("ContentTitle"));
                    contentModel.setShortDescription(contentDetail.getString("ShortDescription"));
                    contentModel.setLongDescription(contentDetail.getString("LongDescription"));
                    contentModel.setContentUrl(contentDetail.getString("ContentURL"));
                    contentModel.setContentWords(contentDetail.getString("ContentWords"));
                    contentModel.setMainLocationName(contentDetail.getString("MainLocationName"));

                    contentModel.setDetailListImagePath(contentImageList);
                    contentModel.setContentTypeId(contentDetail.getInt("ContentTypeId"));
                    contentModel.setCreatedUserId(contentDetail.getInt("CreatedUserId"));
                    contentModel.setStatusId(contentDetail.getInt("StatusId"));

                    // Html.fromHtml turns the HTML in the description into styled text.
                    textViewAboutTrailer.setText(Html.fromHtml(contentModel.getLongDescription()));

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // On failure the activity shows the connection error and closes itself. The progress
            // check below still runs in this case.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
            finish();
        }
        // Runs after both branches, so the dialog opened in onCreate is closed whether the call
        // succeeded or failed.
        if (progress.isShowing()) {
            progress.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the model reference before an explicit garbage-collection request.
        contentModel = null;
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.gc();
    }
}
