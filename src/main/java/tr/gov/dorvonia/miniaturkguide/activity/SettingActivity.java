/*
 * Settings screen built on PreferenceActivity that mirrors string values from the shared
 * "MissedPreferences" store into four preferences: notification and auto-guide checkboxes, and
 * app-language and audio-language lists. onCreate loads the stored values into these widgets and
 * installs change listeners that save each new value at once through Write. Changing the app
 * language also refetches the content texts in the new language into
 * SplashScreenActivity.arrayContents. It sets IsChanged as well, which makes onDestroy apply the
 * new locale and bring the dashboard forward.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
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

public class SettingActivity extends PreferenceActivity implements  AsyncListener{

	private static final String APPLICATION_KEY = "YOUR_APPLICATION_KEY";

	private SharedPreferences prefs;
	private Configuration config;
	private Locale locale;
	private SharedPreferences.Editor editor;
	private CheckBoxPreference notificationPreference, autoGuidePreference;
	private ListPreference appLanguageListPreference, appAudioLanguageListPreference;
	/**
	 * Set by the app-language listener when the picked value differs from the stored one; read
	 * only in onDestroy.
	 */
	private boolean IsChanged=false;
	ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.anim.settings);
		// The flags are stored as strings such as "true" and "false", so the checkboxes are loaded
		// through Read rather than getBoolean.
		prefs = getSharedPreferences("MissedPreferences", Context.MODE_PRIVATE);
		editor = prefs.edit();
		
		notificationPreference = (CheckBoxPreference) findPreference("receive_notification");
		// Read returns "" for a missing key, so a flag that was never set shows as unchecked.
		if(Read("Notification").equals("true")){
			notificationPreference.setChecked(true);
		}
		else{
			notificationPreference.setChecked(false);
		}
		
		autoGuidePreference = (CheckBoxPreference) findPreference("AutoGuide");
		if(Read("AutoGuide").equals("true")){
			autoGuidePreference.setChecked(true);
		}else{
			autoGuidePreference.setChecked(false);
		}
		
		appLanguageListPreference = (ListPreference) findPreference("AppLanguage");
		// Only "en" selects English at index 1; any other stored value, including a missing one,
		// shows Turkish at index 0.
		if(Read("AppLanguage").equals("en")){
			appLanguageListPreference.setValueIndex(1);
			appLanguageListPreference.setSummary("English");
		}else{
			appLanguageListPreference.setValueIndex(0);
			appLanguageListPreference.setSummary("Türkçe");
		}
		
		appAudioLanguageListPreference = (ListPreference) findPreference("AudioLanguage");
		// Stored audio codes run from "1" to "9", so subtracting one gives the list index. For
		// example, "4" selects index 3, and setSummaryOfAudio(3) shows Deutsch.
		appAudioLanguageListPreference.setValueIndex(Integer.parseInt(Read("AudioLanguage"))-1);
		
		setSummaryOfAudio((Integer.parseInt(Read("AudioLanguage"))-1));
		
		autoGuidePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
			    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			    // A device with no Bluetooth adapter counts as enabled, so enable() is reached
			    // only when an adapter exists and is off.
			    boolean enabled = bluetoothAdapter == null || bluetoothAdapter.isEnabled();
			    // newValue is the checkbox's new Boolean state; its text form, "true" or "false",
			    // is what gets stored.
			    if(newValue.toString().equals("true"))
				{
			    	autoGuidePreference.setChecked(true);
			    	if (!enabled)
					{
			    		bluetoothAdapter.enable();
					}
				}
			    else
				{
			    	autoGuidePreference.setChecked(false);
				}
			    Write("AutoGuide", newValue.toString());
			    return true;
			}
		});
		
		notificationPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				if(newValue.toString().equals("true")){
					notificationPreference.setChecked(true);
				}
			    else
				{
			    	notificationPreference.setChecked(false);
				}
			    Write("Notification", newValue.toString());
			    return true;
			}
		});
		
		appLanguageListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// Choosing the language that is already stored only rewrites it and clears
				// IsChanged.
				if(Read("AppLanguage").equals(newValue.toString())){
					IsChanged=false;
				}
				else{
					IsChanged = true;    
					// The target is taken from the old stored value, not from newValue. An empty
					// old value switches to English and fetches id "2"; any other value switches
					// to Turkish and fetches id "1".
					if(Read("AppLanguage").equals("")){
						appLanguageListPreference.setSummary("English");
						loadListOfMiniaturk("2");
					}
					else
					{
						appLanguageListPreference.setSummary("Türkçe");
						loadListOfMiniaturk("1");
					}
				}
				// Saved right after the fetch starts; the translated texts arrive later in
				// apiTaskCompleted.
				Write("AppLanguage", newValue.toString());	
				return true;
			}
		});
		
		appAudioLanguageListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// newValue is the chosen entry's value, read as the same "1" to "9" code; the
				// summary uses that code minus one.
				Write("AudioLanguage", newValue.toString());	
				setSummaryOfAudio(Integer.parseInt(newValue.toString())-1);
				return true;
			}
		});
	}
	
	
	/**
	 * Maps list indexes 0 to 8 to each language's own name; any other index leaves the summary
	 * unchanged.
	 */
	public void setSummaryOfAudio(int value){
		switch (value) {
		case 0:
			appAudioLanguageListPreference.setSummary("Türkçe");
		break;

		case 1:
			appAudioLanguageListPreference.setSummary("English");
		break;

		case 2:
			appAudioLanguageListPreference.setSummary("العربية");
		break;

		case 3:
			appAudioLanguageListPreference.setSummary("Deutsch");
		break;

		case 4:
			appAudioLanguageListPreference.setSummary("Français");
		break;

		case 5:
			appAudioLanguageListPreference.setSummary("فارسی");
		break;

		case 6:
			appAudioLanguageListPreference.setSummary("Español");
		break;

		case 7:
			appAudioLanguageListPreference.setSummary("P\u0443\u0441\u0441\u043a\u0438\u0439");
		break;

		case 8:
			appAudioLanguageListPreference.setSummary("日本人");
		break;

		default:
			break;
		} 
	}
	
	/**
	 * Every value this screen reads comes through here, with "" as the default for missing keys.
	 */
	public String Read(String key) {
			return prefs.getString(key, "");		
	}
	
	/**
	 * Commits on each call, so a change is saved as soon as its listener runs.
	 */
	public void Write(String key, String value) {
			editor.putString(key, value);			
			editor.commit();		
	}
	
	public boolean ReadBoolean(String key, boolean value) {
			return prefs.getBoolean(key, value);		
	}
	
	public void WriteBoolean(String key, boolean value) {
		editor.putBoolean(key, value);		
		editor.commit();		
    }
	
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
		// Rebuilds the locale from the stored AppLanguage: "en" gives English, and an empty value
		// gives the same empty-tag locale that SelectLanguageActivity uses for Turkish. It then
		// starts the dashboard with CLEAR_TOP, which clears any activities above an existing
		// dashboard in the task.
		if(IsChanged){
			locale = new Locale(Read("AppLanguage"));
			Locale.setDefault(locale);
			config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	/**
	 * Same request as the language picker; the dialog is shown right after the call and closed in
	 * apiTaskCompleted.
	 */
	private void loadListOfMiniaturk(String appLanguageId){		
		ApiParam apiParam = new ApiParam("GetContentListByContentTypeId");
		apiParam.setActionType(2);
		apiParam.setParams("&AppLanguageId="+appLanguageId+"&ApplicationKey="+ APPLICATION_KEY);
		AsyncClient client = new AsyncClient(apiParam,this);
		client.execute();
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage(getResources().getString(R.string.loading));
		progress.show();
	}
	
	@Override
	public void apiTaskCompleted(String action, ApiResponse result) {
		if( result.isSuccess() ){
			JSONArray contents = result.getResponseObject();
			for(int i=0; i < contents.length(); i++){	
				ContentModel contentModel = new ContentModel();
				JSONObject content;
				try {
					content = (JSONObject) contents.get(i);
					// Only types 1 to 4 are copied, each onto the arrayContents entry at the same
					// index i, so the shared list must follow the response order; other entries
					// keep their current texts.
					if(content.getInt("ContentTypeId") == 1 || content.getInt("ContentTypeId") == 2 || content.getInt("ContentTypeId") == 3 || content.getInt("ContentTypeId") == 4){
						contentModel.setContentTitle(content.getString("ContentTitle"));
						contentModel.setShortDescription(content.getString("ShortDescription"));
						contentModel.setLongDescription(content.getString("LongDescription"));
						contentModel.setContentWords(content.getString("ContentWords"));
						contentModel.setMainLocationName(content.getString("MainLocationName"));
						
						SplashScreenActivity.arrayContents.get(i).setContentTitle(contentModel.getContentTitle());
						SplashScreenActivity.arrayContents.get(i).setShortDescription(contentModel.getShortDescription());
						SplashScreenActivity.arrayContents.get(i).setLongDescription(contentModel.getLongDescription());
						SplashScreenActivity.arrayContents.get(i).setContentWords(contentModel.getContentWords());
						SplashScreenActivity.arrayContents.get(i).setMainLocationName(contentModel.getMainLocationName());
					}
				} catch (JSONException e) {
					// A bad entry is logged and skipped, and the remaining entries are still
					// processed.
					e.printStackTrace();
				}
				}
			// Nothing is opened here; the locale switch and the return to the dashboard wait for
			// onDestroy.
			progress.cancel();
		}
		else {
			// The error is shown and the dialog closed; the settings screen stays open.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
			progress.cancel();
		
		}
	}
}
