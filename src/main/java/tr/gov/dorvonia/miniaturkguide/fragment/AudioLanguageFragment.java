/*
 * Lets the user pick one of nine audio languages, saving the choice as a digit string from "1" to
 * "9" under "AudioLanguage" in the "MissedPreferences" shared preferences. onCreateView inflates
 * the buttons, attaches the one shared click listener to all of them and shows a check image on
 * the button matching the saved value. A click restores every button's own icon, checks the tapped
 * one, commits the new value, clears DetailFragment's static content model and shows a toast. When
 * its view is destroyed while the activity keeps running, the fragment found in the parent
 * container is removed.
 */
package tr.gov.dorvonia.miniaturkguide.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import tr.gov.dorvonia.miniaturkguide.R;

/**
 * @Description AudioLanguageFragment class is used to change application audio language with selecting Language name.
 */
public class AudioLanguageFragment extends Fragment
{

	private ImageButton			imgTurkishButton;
	private ImageButton			imgEnglishButton;

	private ImageButton			imgArabicButton;
	private ImageButton			imgGermanButton;
	private ImageButton			imgFrenchButton;
	private ImageButton			imgPersianButton;
	private ImageButton			imgSpanishButton;
	private ImageButton			imgRussianButton;
	private ImageButton			imgJapaneseButton;

	/**
	 * Both are set in onCreateView; the editor made there is reused by every later click of the
	 * listener.
	 */
	SharedPreferences			prefs;
	SharedPreferences.Editor	editor;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public AudioLanguageFragment()
	{
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState)
	{
		
			View rootView = inflater.inflate(R.layout.language_fragment_ibb, parentViewGroup, false);
			imgTurkishButton = (ImageButton) rootView.findViewById(R.id.imgTurkishButton);
			imgEnglishButton = (ImageButton) rootView.findViewById(R.id.imgEnglishButton);
			imgArabicButton = (ImageButton) rootView.findViewById(R.id.imgArabicButton);
			imgGermanButton = (ImageButton) rootView.findViewById(R.id.imgGermanButton);
			imgFrenchButton = (ImageButton) rootView.findViewById(R.id.imgFrenchButton);
			imgPersianButton = (ImageButton) rootView.findViewById(R.id.imgPersianButton);
			imgSpanishButton = (ImageButton) rootView.findViewById(R.id.imgSpanishButton);
			imgRussianButton = (ImageButton) rootView.findViewById(R.id.imgRussianButton);
			imgJapaneseButton = (ImageButton) rootView.findViewById(R.id.imgJapaneseButton);


			/**
			 * All the image buttons of the language selection share one click listener.
			 */
			imgTurkishButton.setOnClickListener(clickListener);
			imgEnglishButton.setOnClickListener(clickListener);
			imgArabicButton.setOnClickListener(clickListener);
			imgGermanButton.setOnClickListener(clickListener);
			imgFrenchButton.setOnClickListener(clickListener);
			imgPersianButton.setOnClickListener(clickListener);
			imgSpanishButton.setOnClickListener(clickListener);
			imgRussianButton.setOnClickListener(clickListener);
			imgJapaneseButton.setOnClickListener(clickListener);

			// The same preference file name and "AudioLanguage" key are read here and written by
			// the click listener, so the check mark shown on open matches the last committed
			// choice.
			prefs = getActivity().getSharedPreferences("MissedPreferences", Context.MODE_PRIVATE);
			editor = prefs.edit();

			// String.valueOf turns a missing preference into the text "null", so the switch below
			// gets a non-null string, matches no case, and every button keeps its default icon.
			String appAudioLanguage = String.valueOf(prefs.getString("AudioLanguage", null));
			// Each digit maps to one button in the same order the listener writes them, for
			// example a saved "4" checks the German button; any other value checks none.
			switch (appAudioLanguage)
			{
				case "1":
					imgTurkishButton.setImageResource(R.mipmap.check);
					break;
				case "2":
					imgEnglishButton.setImageResource(R.mipmap.check);
					break;
				case "3":
					imgArabicButton.setImageResource(R.mipmap.check);
					break;
				case "4":
					imgGermanButton.setImageResource(R.mipmap.check);
					break;
				case "5":
					imgFrenchButton.setImageResource(R.mipmap.check);
					break;
				case "6":
					imgPersianButton.setImageResource(R.mipmap.check);
					break;
				case "7":
					imgSpanishButton.setImageResource(R.mipmap.check);
					break;
				case "8":
					imgRussianButton.setImageResource(R.mipmap.check);
					break;
				case "9":
					imgJapaneseButton.setImageResource(R.mipmap.check);
					break;
			}
				return rootView;

		}


	/**
	 * @Description OnClickListener for Image Buttons
	 */
	private View.OnClickListener	clickListener	= new View.OnClickListener()
													{

														@Override
														public void onClick(View v)
														{
															// Every icon is reset first so that, after the
															// switch below, only the tapped button shows the
															// check.
															imgTurkishButton.setImageResource(R.mipmap.tr_audio_lang);
															imgEnglishButton.setImageResource(R.mipmap.en_audio_lang);
															imgArabicButton.setImageResource(R.mipmap.ar_audio_lang);
															imgGermanButton.setImageResource(R.mipmap.de_audio_lang);
															imgFrenchButton.setImageResource(R.mipmap.fr_audio_lang);
															imgPersianButton.setImageResource(R.mipmap.fa_audio_lang);
															imgSpanishButton.setImageResource(R.mipmap.es_audio_lang);
															imgRussianButton.setImageResource(R.mipmap.ru_audio_lang);
															imgJapaneseButton.setImageResource(R.mipmap.ja_audio_lang);

															switch (v.getId())
															{

																case R.id.imgTurkishButton:

																	editor.putString("AudioLanguage", "1");
																	imgTurkishButton.setImageResource(R.mipmap.check);

																	break;

																case R.id.imgEnglishButton:

																	editor.putString("AudioLanguage", "2");
																	imgEnglishButton.setImageResource(R.mipmap.check);

																	break;

																case R.id.imgArabicButton:

																	editor.putString("AudioLanguage", "3");
																	imgArabicButton.setImageResource(R.mipmap.check);

																	break;

																case R.id.imgGermanButton:

																	editor.putString("AudioLanguage", "4");
																	imgGermanButton.setImageResource(R.mipmap.check);

																	break;

																case R.id.imgFrenchButton:

																	editor.putString("AudioLanguage", "5");
																	imgFrenchButton.setImageResource(R.mipmap.check);

																	break;

																case R.id.imgPersianButton:

																	editor.putString("AudioLanguage", "6");
																	imgPersianButton.setImageResource(R.mipmap.check);

																	break;

																case R.id.imgSpanishButton:

																	editor.putString("AudioLanguage", "7");
																	imgSpanishButton.setImageResource(R.mipmap.check);

																	break;

																case R.id.imgRussianButton:

																	editor.putString("AudioLanguage", "8");
																	imgRussianButton.setImageResource(R.mipmap.check);

																	break;

																case R.id.imgJapaneseButton:

																	editor.putString("AudioLanguage", "9");
																	imgJapaneseButton.setImageResource(R.mipmap.check);

																	break;
															}
															// commit writes the change to the preference file at
															// once, so the next opening of this fragment reads
															// the new value.
															editor.commit();

															// The static model in DetailFragment is cleared on
															// each click, after the commit, whether or not the
															// tapped language differs from the saved one.
															DetailFragment.contentModel = null;
															Toast.makeText(getActivity().getApplication().getApplicationContext(), getResources().getString(R.string.saved_chages), Toast.LENGTH_LONG).show();
														}

													};

	@Override
	public void onDestroyView()
	{

		System.gc();

		// The fragment currently held in the parent container is looked up; it may be this one or
		// another, and nothing is removed if the container is empty.
		Fragment fragment = (getFragmentManager().findFragmentById(R.id.fragmentParentViewGroup));
		FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

		// Removal runs only while the activity keeps running; when it is finishing, its fragments
		// go with it and no transaction is made.
		if (false == getActivity().isFinishing())
		{
			if (fragment != null)
			{
				ft.remove(fragment);
				// The view also goes when the activity is recreated after saving its state.
				ft.commitAllowingStateLoss();
			}
		}
		
		super.onDestroyView();

	}

}
