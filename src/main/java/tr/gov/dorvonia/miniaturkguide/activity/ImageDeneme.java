/*
 * Shows one panorama full screen. onCreate makes a VrPanoramaView the whole content view, then
 * asks the VR image service for the image whose id came in the intent. The OkHttp callbacks run
 * off the UI thread, so both outcomes go through showPanorama, which moves to the UI thread before
 * touching views. A failed call, a status other than 200 or a body that does not decode all become
 * a null bitmap, which closes the screen.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tr.gov.dorvonia.miniaturkguide.R;

/**
 * @Description VR view of a record, opened by DetailFragment with the extra "imageId" once the VR
 *              check answered 200. The panorama comes from the same service as the check.
 */
public class ImageDeneme extends Activity {

    private VrPanoramaView panoramaView;
    String VRurl = "https://mobilservis.dorvonia.gov.tr/miniaturk/v1/vr/image?imageId=";
    /**
     * The enqueued call runs on OkHttp's own threads, not on the UI thread.
     */
    OkHttpClient okclient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code rather than from a layout, and kept in the field so
        // showPanorama can load into it later.
        panoramaView = new VrPanoramaView(this);
        setContentView(panoramaView);

        Request request = new Request.Builder()
                .addHeader("apikey", "YOUR_API_KEY")
                .url(VRurl + getIntent().getStringExtra("imageId"))
                .get()
                .build();

        // enqueue returns at once and a callback follows on a background thread, which is why
        // neither callback touches a view directly.
        okclient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showPanorama(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bitmap bitmap = null;
                // Only a 200 answer is decoded; any other status leaves bitmap null and ends like
                // a network failure.
                if (response.code() == 200)
                    bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                // Closed whatever the status, so the connection is released.
                response.close();
                showPanorama(bitmap);
            }
        });
    }

    /**
     * Runs on the UI thread; without a panorama the screen closes with the connection message.
     */
    private void showPanorama(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                VrPanoramaView.Options options = new VrPanoramaView.Options();
                // TYPE_MONO treats the bitmap as one image for both eyes, not as a stereo pair.
                options.inputType = VrPanoramaView.Options.TYPE_MONO;
                panoramaView.loadImageFromBitmap(bitmap, options);
            }
        });
    }
}
