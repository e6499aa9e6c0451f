/*
 * Runs a full-screen contact screen with a map fragment and four buttons, each tied to one phone
 * number. All buttons and the back button share one click handler, which dispatches on view id. A
 * call button opens a confirmation dialog, and a yes answer starts a call or dialer intent. The
 * call permission is requested once in onCreate, and the result callback only warns when it is
 * refused.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.fragment.ContactMapFragment;

public class ContactActivity extends FragmentActivity implements View.OnClickListener {

    private Button callEmergencyButton, callFireDepartmentButton, callPoliceButton, callMiniaturkButton;
    /**
     * A final field set from a constant expression is a compile-time constant, which is what lets
     * it serve as a case label in onRequestPermissionsResult.
     */
    public final int CALL_PHONE =  1;
    private ImageButton imgBackFromContactButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_ibb);

        // Hides the status bar for this activity's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        callFireDepartmentButton = (Button) findViewById(R.id.callFireDepartment);
        callEmergencyButton = (Button) findViewById(R.id.callEmergency);
        callPoliceButton = (Button) findViewById(R.id.callPolice);
        callMiniaturkButton = (Button) findViewById(R.id.callMiniaturk);

        callMiniaturkButton.setOnClickListener(this);
        callEmergencyButton.setOnClickListener(this);
        callPoliceButton.setOnClickListener(this);
        callFireDepartmentButton.setOnClickListener(this);

        imgBackFromContactButton = (ImageButton) findViewById(R.id.imgBackFromContactButton);
        imgBackFromContactButton.setOnClickListener(this);

        // The fragment is added without a back-stack entry, so pressing back leaves the activity
        // instead of removing the map. commit is applied asynchronously.
        getFragmentManager().beginTransaction().add(R.id.fragmentParentViewGroupContact, new ContactMapFragment()).commit();


        // runtime permission request for placing calls
        String[] parr = { Manifest.permission.CALL_PHONE };
        // The request code must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, parr, CALL_PHONE);

    }
    @Override
    public void onClick(View view) {

        // Each case pairs a number with a title string resource; ids not listed here are ignored.
        switch (view.getId()){
            case R.id.imgBackFromContactButton :
                finish();
                break;
            case R.id.callFireDepartment :
                PopUp("110", getResources().getString(R.string.call_fire_department));
                break;
            case R.id.callEmergency :
                PopUp("112", getResources().getString(R.string.call_emergency));
                break;
            case R.id.callPolice :
                PopUp("155", getResources().getString(R.string.call_police));
                break;
            case R.id.callMiniaturk :
                PopUp("+905550000000", getResources().getString(R.string.call_miniaturk));
                break;
        }
    }

    @Override
    public void onDestroy(){
        // Requests garbage collection before the activity's teardown.
        System.gc();
        super.onDestroy();
    }

    /**
     * Builds and shows the dialog immediately; the number is final because the yes-button listener
     * captures it. Choosing no just closes the dialog.
     */
    public void PopUp(final String number , String title){

        new AlertDialog.Builder(ContactActivity.this, R.style.CustomDialogTheme)

                .setTitle(title)
                .setMessage(R.string.call_warning)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getResources().getString(R.string.yes_choice), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // ACTION_CALL throws a SecurityException without CALL_PHONE, so a denied
                        // permission opens the dialer with the number instead.
                        Intent in = new Intent(ActivityCompat.checkSelfPermission(ContactActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                        // The tel: scheme carries the number, including a leading + where present.
                        in.setData(Uri.parse("tel:" + number));
                        startActivity(in);
                    }})
                .setNegativeButton(getResources().getString(R.string.no_choice), null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CALL_PHONE: {
                // An empty result array, as when the request is interrupted, falls into the denial
                // branch. A grant needs no action, because PopUp checks the permission again at
                // call time.
                if (grantResults.length > 0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(), "Gerekli izinler onaylanmadığı için uygulama düzgün çalışmayabilir.", Toast.LENGTH_LONG).show();
                }
                // Returns after handling this request code; other codes fall through the switch
                // with no action.
                return;
            }
        }
    }

}
