/*
 * Process-wide singleton that records the fragment most recently swapped into a container and
 * holds one shared ZXing scanner view, so separate screens can reach the same scanner instance.
 * getInstance creates the object on its first call and returns that same object afterwards.
 * replaceFragment runs a fragment replace transaction and stores the fragment as the current one.
 */
package tr.gov.dorvonia.miniaturkguide.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Helper {

    private Fragment currentFragment;
    static Helper Instance = null;
    private ZXingScannerView mScannerView;

    protected Helper() {

    }

    public static Helper getInstance() {
        // The check and the assignment are not synchronized, so only calls from one thread are
        // guaranteed to get a single instance.
        if (Instance == null) {
            Instance = new Helper();
        }
        return Instance;
    }

    public void replaceFragment(Activity activity, Fragment fragment, int fragmentContainer) {

        try {
            if(fragment != null) {
                // currentFragment is set before the transaction runs, so it still changes if a
                // later step throws.
                currentFragment = fragment;
                FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(fragmentContainer, fragment);
                // commit schedules the replacement, and the new fragment is not yet attached when
                // this method returns.
                fragmentTransaction.commit();
            }
            else {
                Log.e("MainActivity", "Fragment object is null");
            }
        }
        catch (Exception e) {
            Log.e("MainActivity" , "Error in creating Fragment for Main : " + e.getMessage());
        }
    }

    public ZXingScannerView getmScannerView() {
        return mScannerView;
    }

    public void setmScannerView(ZXingScannerView mScannerView) {
        this.mScannerView = mScannerView;
    }
}
