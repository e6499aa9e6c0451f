/*
 * Shows one content page chosen by the "Activity" extra. About, Message and Activity fetch a
 * content record from the API by the ContentId extra and fill a text-and-image layout. Emergency
 * instead shows call buttons that open a confirm dialog and then the phone app. onCreate picks the
 * layout; setClassicViewComponents binds the views, starts the request and shows a blocking
 * progress dialog; apiTaskCompleted parses the reply into the static contentModel and passes it to
 * setComponentValues. onDestroy clears contentModel, the dialog and the view fields, and
 * apiTaskCompleted ignores any reply once the dialog field is null.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.helper.BitmapDownloaderTaskContent;
import tr.gov.dorvonia.miniaturkguide.model.ContentImage;
import tr.gov.dorvonia.miniaturkguide.model.ContentModel;
import tr.gov.dorvonia.miniaturkguide.service.ApiParam;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;
import tr.gov.dorvonia.miniaturkguide.service.AsyncClient;
import tr.gov.dorvonia.miniaturkguide.service.AsyncListener;

/**
 * Acts as the click listener for every button on both layouts and as the AsyncListener for the
 * content request, so both callbacks work against fields set while onCreate ran.
 */
public class ContentViewActivity extends Activity implements View.OnClickListener, AsyncListener {

    private TextView textViewTitleContent;
    private TextView textViewAboutContent;
    private ImageView imgViewAboutContent;
    private TextView textViewDateContent;
    private TextView textViewContentTitle;
    private Button callFireDepartmentButton;
    private Button callEmergencyButton;
    private Button callPoliceButton;
    private Button callMiniaturkButton;
    /**
     * Created only on the classic path, so it stays null for Emergency; onDestroy sets it back to
     * null, and apiTaskCompleted takes that as the sign to ignore a reply.
     */
    private ProgressDialog progress;
    private ImageButton imgBackButton;
    /**
     * Static, so every instance of this activity shares one model: each reply replaces it, and the
     * onDestroy of any instance clears it.
     */
    private static ContentModel contentModel;
    /**
     * Kept from onCreate because setClassicViewComponents reads ContentId from it after the layout
     * is set.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        extras = getIntent().getExtras();
        // About, Message and Activity share the classic layout and differ only in title. Each runs
        // setClassicViewComponents, which binds textViewContentTitle before the title is set here.
        // Emergency binds it in setEmergencyViewComponents and makes no request.
        if (extras.get("Activity").equals("About")) {
            setContentView(R.layout.activity_content_view);
            setClassicViewComponents();
            textViewContentTitle.setText(getResources().getString(R.string.miniaturk_hakkinda));
        } else if (extras.get("Activity").equals("Message")) {
            setContentView(R.layout.activity_content_view);
            setClassicViewComponents();
            textViewContentTitle.setText(getResources().getString(R.string.baskandan_mesaj));
        } else if (extras.get("Activity").equals("Emergency")) {
            setContentView(R.layout.activity_emergency_view_ibb);
            setEmergencyViewComponents();
            textViewContentTitle.setText(getResources().getString(R.string.acil_durumlar));
        }
        else if (extras.get("Activity").equals("Activity")) {
            setContentView(R.layout.activity_content_view);
            setClassicViewComponents();
            textViewContentTitle.setText(getResources().getString(R.string.activities));
        }

        // Looked up after either layout is set, so both layouts need a view with this id.
        imgBackButton = (ImageButton) findViewById(R.id.imgBackButton);
        imgBackButton.setOnClickListener(this);
    }

    public void setClassicViewComponents() {
        textViewContentTitle = (TextView) findViewById(R.id.textViewContentTitle);
        textViewTitleContent = (TextView) findViewById(R.id.textViewTitleContent);
        textViewAboutContent = (TextView) findViewById(R.id.textViewAboutContent);
        imgViewAboutContent = (ImageView) findViewById(R.id.imgViewAboutContent);
        textViewDateContent = (TextView) findViewById(R.id.textViewDateContent);

        // The request names the server action and carries the query string; its result comes back
        // through apiTaskCompleted on this activity.
        ApiParam apiParam = new ApiParam("GetContentDetailResponseByContentId");
        apiParam.setActionType(2);
        SharedPreferences prefs = getSharedPreferences("MissedPreferences", MODE_PRIVATE);
        // An empty AppLanguage preference sends AppLanguageId=1 and any other stored value sends
        // 2. For example, ContentId 11 with an empty preference gives ContentId=11&AppLanguageId=1
        // followed by the key.
        if (prefs.getString("AppLanguage", null).equals(""))
            apiParam.setParams("ContentId=" + extras.getString("ContentId") + "&AppLanguageId=1&ApplicationKey=YOUR_APPLICATION_KEY");
        else
            apiParam.setParams("ContentId=" + extras.getString("ContentId") + "&AppLanguageId=2&ApplicationKey=YOUR_APPLICATION_KEY");
        AsyncClient client = new AsyncClient(apiParam, this);
        client.execute();
        // The dialog is built right after execute and ignores back and outside touches, so only
        // apiTaskCompleted or onDestroy closes it.
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.show();
    }

    public void setEmergencyViewComponents() {
        textViewContentTitle = (TextView) findViewById(R.id.textViewContentTitle);
        callFireDepartmentButton = (Button) findViewById(R.id.callFireDepartment);
        callEmergencyButton = (Button) findViewById(R.id.callEmergency);
        callPoliceButton = (Button) findViewById(R.id.callPolice);
        callMiniaturkButton = (Button) findViewById(R.id.callMiniaturk);

        // All four call buttons go to the one onClick, which tells them apart by view id.
        callMiniaturkButton.setOnClickListener(this);
        callEmergencyButton.setOnClickListener(this);
        callPoliceButton.setOnClickListener(this);
        callFireDepartmentButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each call button maps to one fixed number and a title string for PopUp; nothing is
        // dialled until the dialog's Yes.
        switch (v.getId()) {
            case R.id.imgBackButton:
                finish();
                break;
            case R.id.callFireDepartment:
                PopUp("110", getResources().getString(R.string.call_fire_department));
                break;
            case R.id.callEmergency:
                PopUp("112", getResources().getString(R.string.call_emergency));
                break;
            case R.id.callPolice:
                PopUp("155", getResources().getString(R.string.call_police));
                break;
            case R.id.callMiniaturk:
                PopUp("+900000000000", getResources().getString(R.string.call_miniaturk));
                break;
        }
    }

    /**
     * Asks for confirmation before dialling. The Yes button starts ACTION_CALL, which dials
     * directly without the dialer's own confirmation, so this dialog is the only prompt.
     * ACTION_CALL needs the CALL_PHONE permission granted; without it the dialer opens with the
     * number. No is a plain dismiss.
     */
    public void PopUp(final String number, String title) {
        new AlertDialog.Builder(this, R.style.CustomDialogTheme).setTitle(title).setMessage(R.string.call_warning).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getResources().getString(R.string.yes_choice), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(ContextCompat.checkSelfPermission(ContentViewActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            }
        }).setNegativeButton(getResources().getString(R.string.no_choice), null).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Fills the classic layout from contentModel. Only the first image's big path is loaded. An
     * empty or missing start date hides both the title and the date line, because the title shares
     * the dated block.
     */
    private void setComponentValues() {
        // An empty image list skips the download, so the image view keeps what the layout gives
        // it.
        if (contentModel.getDetailListImagePath().size() > 0) {
            BitmapDownloaderTaskContent getImageContent = new BitmapDownloaderTaskContent(imgViewAboutContent);
            getImageContent.execute(contentModel.getDetailListImagePath().get(0).getBigImagePath());
        }
        // LongDescription comes from the API as HTML and is shown as styled text, not as markup.
        textViewAboutContent.setText(Html.fromHtml(contentModel.getLongDescription()));
        if (contentModel.getStartDate() != null && !contentModel.getStartDate().equals("")) {
            textViewTitleContent.setText(contentModel.getContentTitle());
            textViewDateContent.setText(contentModel.getStartDate() + " - " + contentModel.getEndDate());
        } else {
            textViewTitleContent.setVisibility(View.GONE);
            textViewDateContent.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds contentModel from scratch on each response. On failure it shows a toast and closes
     * the activity. Either way it dismisses the progress dialog if it is still showing. A response
     * that arrives after onDestroy finds no views and is dropped.
     */
    @Override
    public void apiTaskCompleted(String action, ApiResponse result) {
        if (progress == null)
            return;
        contentModel = new ContentModel();
        if (result.isSuccess()) {
            JSONArray contentComponents = result.getResponseObject();

            // setComponentValues runs at the end of every pass, so with several elements the
            // screen ends on the values the model holds after the last one.
            for (int i = 0; i < contentComponents.length(); i++) {
                try {

                    JSONObject contentComponent = (JSONObject) contentComponents.get(i);
                    JSONArray contentImages = contentComponent.getJSONArray("contentImages");
                    JSONObject contentDetail = contentComponent.getJSONObject("contentDetail");
                    // Android's org.json getString turns a JSON null into the text null, which is
                    // why these checks compare with "null". For any other value, contentAudio must
                    // be an object. The result is discarded, so the call only raises JSONException
                    // when it is not an object.
                    if (!contentComponent.getString("contentAudio").equals("null")) {
                        contentComponent.getJSONObject("contentAudio");
                    }
                    List<ContentImage> contentImageList = new ArrayList<>();

                    for (int j = 0; j < contentImages.length(); j++) {
                        JSONObject contentImageJSON = (JSONObject) contentImages.get(j);

                        ContentImage contentImage = new ContentImage();
                        contentImage.setId(contentImageJSON.getInt("Id"));
                        // The image's content id is taken from contentDetail, not from the image
                        // object, so every image in one element carries the same id.
                        contentImage.setContentId(contentDetail.getInt("Id"));
                        // Image paths from the API are joined to the base held in the url string
                        // resource.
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

                    // StartDate and EndDate are kept only when StartDate is not JSON null.
                    // Otherwise the model keeps ContentModel's null, which setComponentValues
                    // treats as no date.
                    if (!contentComponent.getString("StartDate").equals("null")) {
                        contentModel.setStartDate(contentComponent.getString("StartDate"));
                        contentModel.setEndDate(contentComponent.getString("EndDate"));
                    }

                    // A JSONException anywhere above skips every setter from here down for this
                    // element, so these fields keep the values of an earlier element or stay
                    // unset.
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

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without the fields up to the image list there is nothing to show, so the
                    // page closes as on a failed request.
                    if (contentModel.getDetailListImagePath() == null) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
                        finish();
                        // The break also skips setComponentValues, whose first line reads the
                        // image list, and that list is null here.
                        break;
                    }
                }
                // Also reached after a caught JSONException when the model already holds an image
                // list, so the page shows whatever fields were set before the failure.
                setComponentValues();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
            finish();
        }
        // Reached on both paths, including after finish on a failed request; progress is non-null
        // here because of the check at the top.
        if(progress.isShowing())
            progress.cancel();
    }
    /**
     * Clears the static model and the view references before the superclass teardown, so the
     * static field does not hold data past this screen. A progress dialog still showing is
     * dismissed first, so its window is not leaked.
     */
    @Override
    protected void onDestroy() {
        contentModel = null;
        if (progress != null)
            progress.dismiss();
        progress = null;
        textViewDateContent = null;
        textViewTitleContent = null;
        textViewContentTitle = null;
        textViewAboutContent = null;
        imgViewAboutContent = null;
        // System.gc only asks the runtime for a collection; nothing here waits on it.
        System.gc();
        super.onDestroy();
    }
}
