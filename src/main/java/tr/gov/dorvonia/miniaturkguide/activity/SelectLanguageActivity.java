/*
 * Language picker: choosing Turkish or English switches the app's locale and saves the matching
 * app and audio language, together with default AutoGuide and Notification values. It then
 * requests the content list in that language. On success, apiTaskCompleted copies the translated
 * texts into SplashScreenActivity.arrayContents and opens SelectAudioLanguageActivity. On failure
 * it stays on this screen with an error toast so the user can pick again.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.model.ContentModel;
import tr.gov.dorvonia.miniaturkguide.service.ApiParam;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;
import tr.gov.dorvonia.miniaturkguide.service.AsyncClient;
import tr.gov.dorvonia.miniaturkguide.service.AsyncListener;

public class SelectLanguageActivity extends Activity implements OnClickListener, AsyncListener{
	
	private static final String APPLICATION_KEY = "YOUR_APPLICATION_KEY";

	ImageButton imgTurkishButton, imgEnglishButton;
	ProgressDialog progress;
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_language_ibb);
		
		imgTurkishButton = (ImageButton)findViewById(R.id.imgTurkishButton);
		imgEnglishButton = (ImageButton)findViewById(R.id.imgEnglishButton);
		
		imgTurkishButton.setOnClickListener(this);
		imgEnglishButton.setOnClickListener(this);
		
		prefs = getSharedPreferences("MissedPreferences",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgTurkishButton:
				// Turkish is represented by an empty language tag, and SettingActivity treats any
				// AppLanguage other than "en" as Turkish. updateConfiguration applies the locale
				// to this context's resources so later string lookups use it.
				Locale locale = new Locale("");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
				editor.putString("AppLanguage", "");
				// The audio language defaults to the same language, and the same id goes out as
				// AppLanguageId: "1" for Turkish, "2" for English.
				editor.putString("AudioLanguage", "1");
				loadListOfMiniaturk("1");
				
			break;
	
			case R.id.imgEnglishButton:
				locale = new Locale("en");
				Locale.setDefault(locale);
				config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
				editor.putString("AppLanguage", "en");
				editor.putString("AudioLanguage", "2");
				loadListOfMiniaturk("2");
			break;
	
			default:
			break;
		}
		// Written on every click and committed together with the language values above, so they
		// are saved whether or not the content request later succeeds.
		editor.putString("AutoGuide", "false");
		editor.putString("Notification", "true");
		editor.commit();
	}
	
	private void loadListOfMiniaturk(String appLanguageId){
		// A new non-cancellable dialog is made for each request; apiTaskCompleted cancels it on
		// both outcomes.
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage(getResources().getString(R.string.loading));
		progress.show();
		
		ApiParam apiParam = new ApiParam("GetContentListByContentTypeId");
		apiParam.setActionType(2);
		// The service response is delivered to apiTaskCompleted through the AsyncListener
		// callback.
		apiParam.setParams("&AppLanguageId="+appLanguageId+"&ApplicationKey="+ APPLICATION_KEY);
		AsyncClient client = new AsyncClient(apiParam,this);
		client.execute();
	}
	
	@Override
	public void apiTaskCompleted(String action, ApiResponse result) {
		if( result.isSuccess() ){
			JSONArray contents = result.getResponseObject();
			for(int i=0; i < contents.length(); i++){	
				// Temporary holder; its fields are copied one by one into the shared list below.
				ContentModel contentModel = new ContentModel();
				JSONObject content;
				try {
					content = (JSONObject) contents.get(i);
					// Only content types 1 to 4 are copied; entries of other types keep their
					// existing texts.
					if(content.getInt("ContentTypeId") == 1 || content.getInt("ContentTypeId") == 2 || content.getInt("ContentTypeId") == 3 || content.getInt("ContentTypeId") == 4){
						contentModel.setContentTitle(content.getString("ContentTitle"));
						contentModel.setShortDescription(content.getString("ShortDescription"));
						contentModel.setLongDescription(content.getString("LongDescription"));
						contentModel.setContentWords(content.getString("ContentWords"));
						contentModel.setMainLocationName(content.getString("MainLocationName"));
						
						// Updates the entry at the same position i. This relies on arrayContents
						// holding at least as many items as the response, in the same order. For
						// example, the third response item overwrites arrayContents.get(2).
						SplashScreenActivity.arrayContents.get(i).setContentTitle(contentModel.getContentTitle());
						SplashScreenActivity.arrayContents.get(i).setShortDescription(contentModel.getShortDescription());
						SplashScreenActivity.arrayContents.get(i).setLongDescription(contentModel.getLongDescription());
						SplashScreenActivity.arrayContents.get(i).setContentWords(contentModel.getContentWords());
						SplashScreenActivity.arrayContents.get(i).setMainLocationName(contentModel.getMainLocationName());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			
			progress.cancel();
			// The next step is choosing the audio language; finish keeps this picker off the back
			// stack.
			Intent intent = new Intent(this, SelectAudioLanguageActivity.class);
			startActivity(intent);
			finish();
		}
		else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
			progress.cancel();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Requests a garbage collection before teardown; the call is only a hint to the runtime.
		System.gc();
		super.onDestroy();
	}
	
}
