package tr.gov.dorvonia.miniaturkguide.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.Arrays;

import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;

/**
 * Downloads slider image index of count. The tasks of one slider share one array, which is
 * copied into SplashScreenActivity.sliderImages in index order once all count images are in.
 */
public class BitmapDownloaderTaskSlider extends AsyncTask<String, Void, Bitmap> {

    /** images of the slider whose first task was created last */
    private static Bitmap[] sliderImages;
    private Bitmap[] images;
    private int index;
    private DownloaderAsyncListener listener;

    public BitmapDownloaderTaskSlider(int count, int index, DownloaderAsyncListener listener) {
        // Index 0 starts a new slider, so tasks still running for an earlier one fill their own
        // array.
        if (index == 0 || sliderImages == null || sliderImages.length != count)
            sliderImages = new Bitmap[count];
        // The task keeps the array current when it was created, even if a later slider replaces
        // the shared one.
        this.images = sliderImages;
        this.index = index;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            return ImageDownloader.download(urls[0]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            // Every failing task calls onError, so the listener can hear it more than once for one
            // slider.
            listener.onError();
            return;
        }
        // Example: with count 3, the copy waits until slots 0, 1 and 2 are all filled.
        images[index] = bitmap;
        for (Bitmap image : images) {
            if (image == null)
                return;
        }
        // Cleared and refilled, so the splash list holds this slider's images in index order.
        SplashScreenActivity.sliderImages.clear();
        SplashScreenActivity.sliderImages.addAll(Arrays.asList(images));
        // Reached once, by whichever task fills the last empty slot.
        listener.onComplete(true);
    }
}
