/*
 * Shows the notifications fetched from the content service and marks stored notifications as read.
 * onCreate opens a blocking progress dialog, starts the request and binds the views. When the
 * "GottenNotifications" preference exists, it also rewrites that comma-separated value with each
 * "-NotRead" marker removed, resets DashBoardActivity's unread counter and cancels the status-bar
 * notification. apiTaskCompleted later turns the JSON array into NotificationModel entries in the
 * static list, binds them through ListNotificationAdapter and closes the dialog. On failure it
 * shows an error and closes the screen instead.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.helper.ListNotificationAdapter;
import tr.gov.dorvonia.miniaturkguide.model.NotificationModel;
import tr.gov.dorvonia.miniaturkguide.service.ApiParam;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;
import tr.gov.dorvonia.miniaturkguide.service.AsyncClient;
import tr.gov.dorvonia.miniaturkguide.service.AsyncListener;

public class NotificationListActivity extends Activity implements OnClickListener, AsyncListener{

	private static final String APPLICATION_KEY = "YOUR_APPLICATION_KEY";

	private ProgressDialog progress;
	private ListView listView;
	
	private TextView listTopic;
	
	private SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Class-level list that apiTaskCompleted fills; onCreate replaces it with a new empty list
	 * each time the screen is created.
	 */
	public static ArrayList<NotificationModel> arrayNotifications;
	ListNotificationAdapter adapter;
	
	private ImageButton imgBackFromNotificationListButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notification_list_ibb);

		// Not cancellable, so the user waits until apiTaskCompleted closes it on success or
		// failure.
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage(getResources().getString(R.string.loading));
		progress.show();
		getAllNotifications();
		
		arrayNotifications= new ArrayList<NotificationModel>();
		
		// Creating Views
		listTopic = (TextView)findViewById(R.id.listTopic);
		listView = (ListView) findViewById(R.id.listView);		
		imgBackFromNotificationListButton = (ImageButton)findViewById(R.id.imgBackButton);
		
		imgBackFromNotificationListButton.setOnClickListener(this);
		
		listTopic.setText(getResources().getString(R.string.notifications));
		
		prefs = getSharedPreferences("MissedPreferences", Context.MODE_PRIVATE);
		editor = prefs.edit();
	    // Runs only when notifications have been stored; otherwise the counter and the status-bar
	    // notification are left as they are.
	    if(prefs.getString("GottenNotifications", null) != null){
	    	String [] arrayGottenNotifications = prefs.getString("GottenNotifications",null).split(",");
	    	String gottenNotifications = "";
	    	for(int j=0; j<arrayGottenNotifications.length; j++){
	    	    // Example: "7-NotRead,8" becomes "7,8,". The text before the marker is kept, and
	    	    // every entry, including the last, gets a trailing comma.
	    	    if(arrayGottenNotifications[j].contains("-NotRead")){
	    	    	gottenNotifications += arrayGottenNotifications[j].split("-NotRead")[0]+",";
	    	    }else{
	    	    	gottenNotifications += arrayGottenNotifications[j]+",";
	    	    }
		}
	    	
		editor.putString("GottenNotifications", gottenNotifications);
		editor.commit();
	    
		// Every stored entry is now marked read, so the dashboard's unread count goes to zero.
		DashBoardActivity.notReadNotificationCount = 0;
		
		// Removes any status-bar notification shown under id 12345 once the list has been opened.
		cancelNotification(getBaseContext(), 12345);
		
	}
	}
	
	
	/**
	 * Static, so it can clear a notification by id from any Context without an instance of this
	 * activity.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
		  NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		  nMgr.cancel(notifyId);
	}
	
	
	/**
	 * Requests every notification for this application key; the answer arrives in apiTaskCompleted
	 * through the AsyncListener callback.
	 */
	private void getAllNotifications(){
		ApiParam apiParam = new ApiParam("GetAllNotifications");
		apiParam.setActionType(2);
		apiParam.setParams("ApplicationKey="+ APPLICATION_KEY);
		
		AsyncClient client = new AsyncClient(apiParam, this);
		client.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBackButton:
				finish();
			break;
	
			default:
			break;
		}
	}
	
	
	@Override
	public void apiTaskCompleted(String action, ApiResponse result) {
		
		if( result.isSuccess() ){
			
			JSONArray contentComponents = result.getResponseObject();
			// A missing or mistyped field throws before add, so that entry is skipped and the rest
			// still load.
			for(int i=0; i < contentComponents.length(); i++){	
				NotificationModel notificationModel = new NotificationModel();
				JSONObject contentComponent;
				try {
					contentComponent = (JSONObject) contentComponents.get(i);
					notificationModel.setId(contentComponent.getInt("Id"));
					notificationModel.setDate(contentComponent.getString("CreatedDate"));
					notificationModel.setDescription(contentComponent.getString("Description"));
					notificationModel.setTitle(contentComponent.getString("NotificationTitle"));
					arrayNotifications.add(notificationModel);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			// The adapter is built over the same list, so it shows everything added above.
			adapter = new ListNotificationAdapter(this, R.layout.notification_list_adapter_layout, arrayNotifications);
		
			listView.setAdapter(adapter);
				
				runOnUiThread(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
			finish();
		}
		
		// Checked because the dialog may already be gone; this runs on both the success and the
		// failure path.
		if(progress.isShowing())
			progress.cancel();
		
	}

}
