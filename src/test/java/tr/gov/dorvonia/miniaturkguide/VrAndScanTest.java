/*
 * Drives three flows through Robolectric against the stub visitor service. A record with a
 * panorama shows the VR button, and clicking it opens ImageDeneme, which loads the image. A record
 * without one keeps the button hidden and makes ImageDeneme close with the connection-error toast.
 * A synthetic camera frame carrying a QR code makes the scanner open that record's detail.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.View;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import tr.gov.dorvonia.miniaturkguide.activity.ImageDeneme;
import tr.gov.dorvonia.miniaturkguide.activity.MainActivity;
import tr.gov.dorvonia.miniaturkguide.activity.ZbarScannerActivity;
import tr.gov.dorvonia.miniaturkguide.fragment.DetailFragment;
import tr.gov.dorvonia.miniaturkguide.helper.Helper;

public class VrAndScanTest extends AppTest {

    @Test
    public void vrButtonShowsWhenAPanoramaExistsAndOpensIt() {
        chooseTurkish();
        startUp();
        // The static model is reset so that nothing left from an earlier test is present when the
        // detail opens.
        DetailFragment.contentModel = null;
        final MainActivity detail = DetailTest.openDetail("18", "true");
        idleUntil("the VR button", () -> detail.findViewById(R.id.linearVR).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.btnVR).performClick();
        Intent vr = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageDeneme.class.getName(), vr.getComponent().getClassName());
        assertEquals("18", vr.getStringExtra("imageId"));

        final ImageDeneme panorama = launch(ImageDeneme.class, vr);
        idleUntil("the panorama", () -> findPanorama(panorama).getImage() != null);
        // 200 is the width of the PNG the stub service draws for a vr/image request, so this
        // matches the downloaded bitmap rather than some placeholder.
        assertEquals(200, findPanorama(panorama).getImage().getWidth());
    }

    private static VrPanoramaView findPanorama(ImageDeneme activity) {
        // Assumes the activity sets the panorama view as the first child of its content view.
        return (VrPanoramaView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void withoutAPanoramaTheButtonStaysHiddenAndTheViewCloses() {
        chooseTurkish();
        startUp();
        DetailFragment.contentModel = null;
        MainActivity detail = DetailTest.openDetail("19", "true");
        DetailTest.waitForTitle(detail, "19 - Kız Kulesi");
        // A hidden button looks the same before and after the VR check, so there is nothing to
        // wait for; a fixed real-time pause and an idle pass stand in for a condition.
        SystemClock.sleep(500);
        idleUntil("a while", () -> true);
        assertEquals(View.GONE, detail.findViewById(R.id.linearVR).getVisibility());

        // Started directly with record 19, which the first half shows has no panorama, so
        // ImageDeneme's request fails and it is expected to finish.
        Intent vr = new Intent(context(), ImageDeneme.class).putExtra("imageId", "19");
        final ImageDeneme panorama = launch(ImageDeneme.class, vr);
        idleUntil("the view to close", () -> panorama.isFinishing());
        assertEquals(context().getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodeOpensItsRecord() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera at index 0 in Robolectric's camera shadow so the scanner
        // view has one to open.
        ShadowCamera.addCameraInfo(0, back);
        final ZbarScannerActivity scanner = launch(ZbarScannerActivity.class, new Intent());
        final ZXingScannerView view = Helper.getInstance().getmScannerView();
        // mCamera is a private field of ZXingScannerView, read by reflection and polled until the
        // view has opened the camera.
        idleUntil("the camera", () -> camera(view) != null);
        Camera camera = camera(view);

        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's own preview size so the view decodes it as a whole
        // preview.
        view.onPreviewFrame(frame(size.width, size.height, "19"), camera);
        idleUntil("the scan", () -> scanner.isFinishing());

        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("19", detail.getStringExtra("Id"));
        assertEquals("true", detail.getStringExtra("IsMiniature"));
    }

    private static Camera camera(ZXingScannerView view) {
        return ReflectionHelpers.getField(view, "mCamera");
    }

    /** An NV21 preview frame, white, with the QR code of the text in its middle. */
    private static byte[] frame(int width, int height, String text) throws Exception {
        // Half the shorter side leaves a white margin round the code; a 640x480 preview gives a
        // 240-pixel code.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution,
        // so width*height*3/2 bytes: 460800 for 640x480.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (code.get(x, y))
                    frame[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
        // Chroma bytes of 128 mean no colour, so the frame stays grey-scale instead of being
        // tinted by the 255 fill.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }
}
