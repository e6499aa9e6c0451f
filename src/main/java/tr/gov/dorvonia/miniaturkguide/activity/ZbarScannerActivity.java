/*
 * Runs the camera as a full-screen barcode scanner while the screen is in front, and opens the
 * detail screen with the text of the first code it decodes. The camera starts in onResume and
 * stops in onPause, so it is held only while the scanner is visible.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import tr.gov.dorvonia.miniaturkguide.helper.Helper;

/**
 * @Description QR scan of the dashboard. The code of a miniature holds its content id, which is
 *              opened in {@link MainActivity}.
 */
public class ZbarScannerActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        Helper.getInstance().setmScannerView(mScannerView);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on each resume, before the camera starts.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("Id", rawResult.getText());
        // Every scanned code is opened as a miniature.
        intent.putExtra("IsMiniature", "true");
        startActivity(intent);
        // Finishing drops the scanner from the back stack, so going back from the detail skips it.
        finish();
    }
}
