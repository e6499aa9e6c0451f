/*
 * Runs the home screen. Its buttons open the other screens and pass extras such as ContentTypeId
 * and ContentType, which pick the list MainListActivity shows. On each start it switches Bluetooth
 * on when the AutoGuide preference is true and Bluetooth is off. When the Notification preference
 * is true, it fetches notifications behind a blocking dialog. apiTaskCompleted parses them into
 * arrayNotifications, and setNotifications merges their ids into the comma-separated
 * GottenNotifications preference, counts the unread entries into the static
 * notReadNotificationCount, draws the badge and posts a system notification for new ids.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.model.NotificationModel;
import tr.gov.dorvonia.miniaturkguide.service.ApiParam;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;
import tr.gov.dorvonia.miniaturkguide.service.AsyncClient;
import tr.gov.dorvonia.miniaturkguide.service.AsyncListener;

/**
 * Serves as the click listener for all its buttons and as the AsyncListener for the notification
 * request started in getPushNotifications.
 */
public class DashBoardActivity extends Activity implements View.OnClickListener, AsyncListener {

    private Button imgAboutButton;
    private Button imgMessageButton;
    private Button imgVideoButton;
    private ImageButton imgNotificationButton;
    private LinearLayout imgNotificationButtonLayout;
    private ImageButton imgSettingButton;
    private FrameLayout imgMiniatureButton;
    private Button imgEntertaintmentAreaButton;
    private Button imgOtherAreaButton;
    private Button imgActivityButton;
    private Button imgTara;
    private Button imgContactButton;
    /**
     * Static and public, so its value outlives this instance. onStart resets it to zero before
     * each fetch because setNotifications adds to it rather than setting it.
     */
    public static int notReadNotificationCount = 0;
    private TextView textViewNotificationCount;
    /**
     * onStart replaces it with a new empty list before each fetch, and only apiTaskCompleted fills
     * it, so setNotifications sees just the latest reply.
     */
    public ArrayList<NotificationModel> arrayNotifications;
    private ProgressDialog progress;
    /** the notification request in flight, cancelled in onStop */
    private AsyncClient client;
    /**
     * Reassigned by getPushNotifications and setNotifications; onStart reads through its own local
     * variable instead.
     */
    private SharedPreferences prefs;
    /**
     * Shared by both branches of setNotifications; nothing it holds is saved until its commit.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ana_sayfa);
        // finish does not end onCreate, so the views below are still bound and wired when
        // arrayContents is null.
        if (SplashScreenActivity.arrayContents == null)
            finish();
        imgAboutButton = (Button) findViewById(R.id.imgAboutButton);
        imgMessageButton = (Button) findViewById(R.id.imgMessageButton);
        imgVideoButton = (Button) findViewById(R.id.imgVideoButton);
        imgEntertaintmentAreaButton = (Button) findViewById(R.id.imgEntertaintmentAreaButton);
        imgMiniatureButton = (FrameLayout) findViewById(R.id.imgMiniatureButton);
        imgOtherAreaButton = (Button) findViewById(R.id.imgOtherAreaButton);
        imgActivityButton = (Button) findViewById(R.id.imgActivityButton);
        imgContactButton = (Button) findViewById(R.id.imgContactButton);
        imgSettingButton = (ImageButton) findViewById(R.id.imgSettingButton);
        imgNotificationButton = (ImageButton) findViewById(R.id.imgNotificationButton);
        imgNotificationButtonLayout = (LinearLayout) findViewById(R.id.imgNotificationButtonLayout);
        textViewNotificationCount = (TextView) findViewById(R.id.textViewNotificationCount);

        imgTara = (Button) findViewById(R.id.imgTara);
        imgTara.setOnClickListener(this);
        imgAboutButton.setOnClickListener(this);
        imgMessageButton.setOnClickListener(this);
        imgVideoButton.setOnClickListener(this);
        imgEntertaintmentAreaButton.setOnClickListener(this);
        imgMiniatureButton.setOnClickListener(this);
        imgOtherAreaButton.setOnClickListener(this);
        imgActivityButton.setOnClickListener(this);
        imgContactButton.setOnClickListener(this);
        imgSettingButton.setOnClickListener(this);
        imgNotificationButton.setOnClickListener(this);
        imgNotificationButtonLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The notification icon and the layout around it both open NotificationListActivity, so
        // either tap target works.
        switch (v.getId()) {
            case R.id.imgNotificationButtonLayout:
                intent = new Intent(this, NotificationListActivity.class);
                startActivity(intent);
                break;
            case R.id.imgNotificationButton:
                intent = new Intent(this, NotificationListActivity.class);
                startActivity(intent);
                break;
            case R.id.imgSettingButton:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.imgAboutButton:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.imgMessageButton:
                // ContentViewActivity reads Activity to pick its layout and title, and ContentId
                // for its request.
                intent = new Intent(this, ContentViewActivity.class);
                intent.putExtra("Activity", "Message");
                intent.putExtra("ContentId", "11");
                startActivity(intent);
                break;
            case R.id.imgVideoButton:
                intent = new Intent(this, TrailerActivity.class);
                startActivity(intent);
                break;
            // The four list buttons differ only in ContentTypeId and the matching ContentType (1
            // Miniature, 2 Entertainment, 3 Other, 4 Activity). The activity extra marks the
            // dashboard as the caller.
            case R.id.imgEntertaintmentAreaButton:
                intent = new Intent(this, MainListActivity.class);
                intent.putExtra("ContentTypeId", "2");
                intent.putExtra("ContentType", "Entertainment");
                intent.putExtra("activity", "dashboard");
                startActivity(intent);
                break;
            case R.id.imgMiniatureButton:
                intent = new Intent(this, MainListActivity.class);
                intent.putExtra("ContentTypeId", "1");
                intent.putExtra("ContentType", "Miniature");
                intent.putExtra("activity", "dashboard");
                startActivity(intent);
                break;
            case R.id.imgOtherAreaButton:
                intent = new Intent(this, MainListActivity.class);
                intent.putExtra("ContentTypeId", "3");
                intent.putExtra("ContentType", "Other");
                intent.putExtra("activity", "dashboard");
                startActivity(intent);
                break;
            case R.id.imgActivityButton:
                intent = new Intent(this, MainListActivity.class);
                intent.putExtra("ContentTypeId", "4");
                intent.putExtra("ContentType", "Activity");
                intent.putExtra("activity", "dashboard");
                startActivity(intent);
                break;
            case R.id.imgContactButton:
                intent = new Intent(this, ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.imgTara:
                intent = new Intent(this, ZbarScannerActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // finishAffinity finishes this screen and the ones below it in the task with the same
        // affinity, and System.exit(0) then ends the process. Back therefore leaves the app, and
        // static values such as notReadNotificationCount start again at zero on the next launch.
        super.onBackPressed();
        finishAffinity();
        System.exit(0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A fetch still running when the screen is left is cancelled with its dialog; onStart fetches
     * again on return.
     */
    @Override
    protected void onStop() {
        if (client != null)
            client.cancel(false);
        if (progress != null && progress.isShowing())
            progress.cancel();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences prefs = getSharedPreferences("MissedPreferences", MODE_PRIVATE);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, which then have nothing to
        // switch on.
        boolean isEnabled = bluetoothAdapter == null || bluetoothAdapter.isEnabled();
        // isEnabled is true when there is no adapter, so bluetoothAdapter is never null when
        // enable is reached.
        if (prefs.getString("AutoGuide", null) != null && prefs.getString("AutoGuide", null).equals("true") && !isEnabled) {
            bluetoothAdapter.enable();
        }
        // Clears the badge first; when a fetch follows, setNotifications draws it again from the
        // reply.
        if (notReadNotificationCount == 0) {
            textViewNotificationCount.setText("");
            textViewNotificationCount.setBackgroundResource(0);
        }
        // Only the stored text true starts a fetch, and it does so on every start, including a
        // return from another screen.
        if (prefs.getString("Notification", null).equals("true")) {
            notReadNotificationCount = 0;
            arrayNotifications = new ArrayList<>();
            progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setMessage(getResources().getString(R.string.loading));
            progress.show();
            getPushNotifications();
        }
    }

    private void getPushNotifications() {
        ApiParam apiParam;
        prefs = getSharedPreferences("MissedPreferences", MODE_PRIVATE);
        // Any stored list, even an empty one, picks GetPushNotifications; with none stored yet,
        // GetAllNotifications is requested.
        if (prefs.getString("GottenNotifications", null) != null) {
            apiParam = new ApiParam("GetPushNotifications");
        } else {
            apiParam = new ApiParam("GetAllNotifications");
        }
        apiParam.setActionType(2);
        apiParam.setParams("ApplicationKey=YOUR_APPLICATION_KEY");
        client = new AsyncClient(apiParam, this);
        client.execute();
    }

    /**
     * Parses notifications into arrayNotifications and updates the badge. A network failure shows
     * a toast and then closes the screen.
     */
    @Override
    public void apiTaskCompleted(String action, ApiResponse result) {
        // progress is non-null here because this request is only started from onStart, right after
        // the dialog is built.
        if (result.isSuccess()) {
            JSONArray contentComponents = result.getResponseObject();

            for (int i = 0; i < contentComponents.length(); i++) {
                NotificationModel notificationModel = new NotificationModel();
                try {
                    JSONObject contentComponent = (JSONObject) contentComponents.get(i);
                    notificationModel.setId(contentComponent.getInt("Id"));
                    notificationModel.setDate(contentComponent.getString("CreatedDate"));
                    notificationModel.setDescription(contentComponent.getString("Description"));
                    notificationModel.setTitle(contentComponent.getString("NotificationTitle"));
                    // The model is added only after all four fields parse, so a malformed element
                    // is left out and the rest are kept.
                    arrayNotifications.add(notificationModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            setNotifications();

        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
            finish();
        }
        if (progress.isShowing())
            progress.cancel();
    }

    public void setNotifications() {
        prefs = getSharedPreferences("MissedPreferences", MODE_PRIVATE);
        editor = prefs.edit();
        // Entries look like 5-NotRead or 7; an id carrying -NotRead counts as unread, and a bare
        // id counts as seen. Example: with 5-NotRead,7, stored and ids 5, 7 and 9 fetched, the
        // stored list gives one unread and 9 is appended as 9-NotRead. The count becomes 2, the
        // badge shows 2, and a system notification is posted.
        if (prefs.getString("GottenNotifications", null) != null) {
            String gottenNotifications = prefs.getString("GottenNotifications", null);
            // String.split drops the trailing empty entry left by the final comma.
            String[] arrayGottenNotifications = gottenNotifications.split(",");
            int j;
            for (j=0; j<arrayGottenNotifications.length; j++) {
                if (arrayGottenNotifications[j].contains("-NotRead")) {
                    notReadNotificationCount++;
                }
            }
            boolean isExist;
            boolean newNotificationCount = false;
            for(int i = 0; i<arrayNotifications.size();i++)
            {
                isExist = false;
                for (j=0; j<arrayGottenNotifications.length; j++) {
                    // Splitting on -NotRead leaves the bare id as the first part for both read and
                    // unread entries, so either form counts as already received.
                    String[] existNotificationID = arrayGottenNotifications[j].split("-NotRead");
                    // an empty stored list splits into a single empty entry
                    if (existNotificationID.length == 0 || existNotificationID[0].isEmpty())
                        continue;
                    if (arrayNotifications.get(i).getId() == Integer.parseInt((existNotificationID[0])))
                        isExist = true;
                }
                if (!isExist){
                    gottenNotifications += (arrayNotifications.get(i).getId() + "-NotRead,");
                    // Each put overwrites the previous value with the longer string, and only the
                    // last value is saved at the commit.
                    editor.putString("GottenNotifications", gottenNotifications);
                    newNotificationCount = true;
                    notReadNotificationCount++;
                }
            }
            // With nothing unread, the badge stays as onStart cleared it.
            if (notReadNotificationCount > 0) {
                textViewNotificationCount.setBackgroundResource(R.drawable.text_notification);
                textViewNotificationCount.setText(String.valueOf(notReadNotificationCount));
                // A system notification is posted only when this reply added an id, so a restart
                // with nothing new only redraws the badge.
                if(newNotificationCount)
                    pushNotificationToMainScreen();

            }
            editor.commit();
        } else {
            // This empty value is overwritten below before the commit, so the stored list ends up
            // as the fetched ids, or empty when none came back.
            editor.putString("GottenNotifications", "");
            String notficationsID = "";
            boolean newNotificationCount = false;
            for(int i = 0; i< arrayNotifications.size();i++)
            {
                notficationsID +=(arrayNotifications.get(i).getId() + "-NotRead,");
                newNotificationCount = true;
            }
            if(newNotificationCount)
                pushNotificationToMainScreen();
            editor.putString("GottenNotifications", notficationsID);
            editor.commit();
            // This branch draws the badge from the list size, zero included, and leaves
            // notReadNotificationCount at the zero onStart set.
            textViewNotificationCount.setBackgroundResource(R.drawable.text_notification);
            textViewNotificationCount.setText(String.valueOf(arrayNotifications.size()));
        }
    }

    public void pushNotificationToMainScreen() {

        // The text is the same however many notifications are new; the system notification carries
        // no count.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.app_logo)
                .setContentTitle("Miniatürk").setContentText(getResources().getString(R.string.notification_received));

        // Because the id is fixed, each new post replaces the previous one in the status bar
        // instead of adding another.
        int NOTIFICATION_ID = 12345;


        // Enable vibration
        builder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

        // Show lights
        builder.setLights(Color.GREEN, 3000, 3000);

        // Set notification sound
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(uri);



        Intent targetIntent = new Intent(this, NotificationListActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back a NotificationListActivity already in the task,
        // closing the screens above it, instead of stacking a new copy.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with UPDATE_CURRENT keeps a single PendingIntent for this target, and
        // ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
       builder.setContentIntent(contentIntent);
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(NOTIFICATION_ID, builder.build());

    }
}
