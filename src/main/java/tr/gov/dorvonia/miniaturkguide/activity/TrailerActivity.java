package tr.gov.dorvonia.miniaturkguide.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.fragment.MuseumMapFragment;

/**
 * @Description This is the trailer class which has only {@link MuseumMapFragment} fragment element. The layout is activity_trailer.xml.
 */
public class TrailerActivity extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trailer);

		/**
		 * include {@link MuseumMapFragment} fragment
		 */
		getFragmentManager().beginTransaction().add(R.id.fragmentMuseumMapParentViewGroupContact, new MuseumMapFragment())
				.commit();

	}

	/**
	 * Runs a garbage collection hint before teardown, to release the memory the map fragment held.
	 */
	public void onDestroy()
	{
		System.gc();
		super.onDestroy();
	};

}
