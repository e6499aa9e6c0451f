/*
 * Shows a dialog titled with the miniature text given through setMiniaturDetailInfo and offers two
 * buttons. The go button starts MainActivity for the record whose id begins that text, then
 * finishes the host activity; the other button only closes the dialog. The text must be set before
 * the view is created, since both the title and the id come from it.
 */
package tr.gov.dorvonia.miniaturkguide.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.activity.MainActivity;

/**
 * @Description Dialog that asks the user whether to open the detail of a miniature.
 */
public class AlertDialogFragment extends DialogFragment implements TextView.OnEditorActionListener, View.OnClickListener
{

	public interface BeaconListener
	{
		void onFinishUserDialog(String inputText);
	}

	private Button		buttonGoMiniatureDetail;
	private Button		buttonNotGoMiniatureDetail;

	// Miniatur Detail Bilgisi
	private String		miniaturDetailInfo;

	public AlertDialogFragment()
	{
		// Empty constructor required for DialogFragment
	}

	/**
	 * Call before the dialog is shown: onCreateView reads this text for the title when the view is
	 * built, and the go button later parses the record id from it.
	 */
	public void setMiniaturDetailInfo(String miniaturDetailInfo)
	{
		this.miniaturDetailInfo = miniaturDetailInfo;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.anim.fragment_alert, container);

		buttonGoMiniatureDetail = (Button) rootView.findViewById(R.id.buttonGoMinitureDetail);
		buttonNotGoMiniatureDetail = (Button) rootView.findViewById(R.id.buttonNotGoMinitureDetail);
		buttonGoMiniatureDetail.setOnClickListener(this);
		buttonNotGoMiniatureDetail.setOnClickListener(this);
		getDialog().getWindow().setSoftInputMode(268435456);
		getDialog().setTitle(miniaturDetailInfo);

		return rootView;
	}

	/**
	 * Any editor action closes the dialog and is reported as handled by returning true.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		BeaconListener listener = (BeaconListener) getActivity();

		dismiss();
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.buttonGoMinitureDetail:

				Intent intent = new Intent(getActivity(), MainActivity.class);
				// The detail opens the offered record, whose id begins the title ("42 - ..."),
				// passed as a string along with the miniature flag as a string.
				intent.putExtra("Id", miniaturDetailInfo.split("-")[0].replace(" ", ""));
				intent.putExtra("IsMiniature", "true");

				getActivity().startActivity(intent);
				// Finishing the host activity after starting the detail takes it off the back
				// stack, so going back from the detail does not return to it.
				getActivity().finish();

				break;

			case R.id.buttonNotGoMinitureDetail:

				// The no button only closes the dialog; nothing is stored or started.
				getDialog().dismiss();

				break;
		}
	}

	@Override
	public void onDestroyView()
	{
		System.gc();
		super.onDestroyView();

	}

}
