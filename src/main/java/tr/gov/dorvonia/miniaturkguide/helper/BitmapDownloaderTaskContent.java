package tr.gov.dorvonia.miniaturkguide.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Downloads one image into the given view; on a failure the view keeps what it showed.
 */
public class BitmapDownloaderTaskContent extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;

    public BitmapDownloaderTaskContent(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Any failure, including a non-200 answer, gives null.
            return ImageDownloader.download(urls[0]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // onPostExecute runs on the UI thread, so the view can be set here.
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
    }
}
