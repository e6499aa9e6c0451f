/*
 * Lets the user choose the guide's audio language from nine buttons, stores the choice as a
 * numeric code in the shared "MissedPreferences" store, and then opens the dashboard.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import tr.gov.dorvonia.miniaturkguide.R;

public class SelectAudioLanguageActivity extends Activity implements OnClickListener{

	private ImageButton imgTurkishButton, imgEnglishButton, imgArabicButton, imgGermanButton, imgFrenchButton, imgPersianButton, imgSpanishButton, imgRussianButton, imgJapaneseButton;
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_audio_language_ibb);
		
		imgTurkishButton = (ImageButton)findViewById(R.id.imgTurkishButton);
		imgEnglishButton = (ImageButton)findViewById(R.id.imgEnglishButton);
		imgArabicButton = (ImageButton)findViewById(R.id.imgArabicButton);
		imgGermanButton = (ImageButton)findViewById(R.id.imgGermanButton);
		imgFrenchButton = (ImageButton)findViewById(R.id.imgFrenchButton);
		imgPersianButton = (ImageButton)findViewById(R.id.imgPersianButton);
		imgSpanishButton = (ImageButton)findViewById(R.id.imgSpanishButton);
		imgRussianButton = (ImageButton)findViewById(R.id.imgRussianButton);
		imgJapaneseButton = (ImageButton)findViewById(R.id.imgJapaneseButton);
		
		imgTurkishButton.setOnClickListener(this);
		imgEnglishButton.setOnClickListener(this);
		imgArabicButton.setOnClickListener(this);
		imgGermanButton.setOnClickListener(this);
		imgFrenchButton.setOnClickListener(this);
		imgPersianButton.setOnClickListener(this);
		imgSpanishButton.setOnClickListener(this);
		imgRussianButton.setOnClickListener(this);
		imgJapaneseButton.setOnClickListener(this);

		// SettingActivity reads this same preference file, so the code written here is what it
		// shows as the selected audio language.
		prefs = getSharedPreferences("MissedPreferences", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	@Override
	public void onClick(View v) {
		// Each button maps to a code from "1" to "9" in button order; for example, German writes
		// "4". SettingActivity subtracts one from it to get the list index.
		switch (v.getId()) {
		case R.id.imgTurkishButton:
			editor.putString("AudioLanguage", "1");
			break;
		case R.id.imgEnglishButton:
			editor.putString("AudioLanguage", "2");
			break;
		case R.id.imgArabicButton:
			editor.putString("AudioLanguage", "3");
			break;
		case R.id.imgGermanButton:
			editor.putString("AudioLanguage", "4");
			break;
		case R.id.imgFrenchButton:
			editor.putString("AudioLanguage", "5");
			break;
		case R.id.imgPersianButton:
			editor.putString("AudioLanguage", "6");
			break;
		case R.id.imgSpanishButton:
			editor.putString("AudioLanguage", "7");
			break;
		case R.id.imgRussianButton:
			editor.putString("AudioLanguage", "8");
			break;
		case R.id.imgJapaneseButton:
			editor.putString("AudioLanguage", "9");
			break;
	
		// A view that is not handled writes nothing, but the steps below still commit and open the
		// dashboard.
		default:
			break;
		}
		// Commits before starting the dashboard so the code is saved when the next screen reads
		// it; finish removes this screen from the back stack.
		editor.commit();
		Intent intent = new Intent(this, DashBoardActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Only requests a garbage collection, which the runtime may ignore.
		System.gc();
		super.onDestroy();
	}
}
