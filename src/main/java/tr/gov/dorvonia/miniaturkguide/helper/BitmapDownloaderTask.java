package tr.gov.dorvonia.miniaturkguide.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;

/**
 * Downloads the list image of SplashScreenActivity.arrayContents.get(index), stores it on that
 * record and moves the splash ring on. When every record's download has ended the listener gets
 * onComplete(true); a failed download ends in onError instead.
 */
public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Static, so every task of a round reports to one listener and one count.
     */
    private static DownloaderAsyncListener listener;
    /** downloads ended since the listener was set */
    private static int endedCount = 0;
    private int index;
    private boolean failed = false;

    public BitmapDownloaderTask(int index) {
        this.index = index;
    }

    /**
     * A new listener starts a new round of downloads, so the count starts again.
     */
    public static void setListener(DownloaderAsyncListener downloaderListener) {
        listener = downloaderListener;
        endedCount = 0;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // A record without an image has nothing to download and counts as ended.
        if (urls[0] == null)
            return null;
        try {
            return ImageDownloader.download(urls[0]);
        } catch (Exception e) {
            // Only a thrown download is a failure; a null return without one counts as ended.
            failed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The first failure ends the round: the listener hears onError and no onComplete.
        if (failed) {
            if (listener != null)
                listener.onError();
            // Cleared so later tasks of the failed round neither repeat onError nor reach
            // onComplete.
            listener = null;
            return;
        }
        if (bitmap != null) {
            SplashScreenActivity.arrayContents.get(index).setImg(bitmap);
            SplashScreenActivity.arrayContents.get(index).setIsImgGot(true);
        }
        // Counted in onPostExecute, which runs on the UI thread, so no lock is needed.
        endedCount++;
        // Read at every end, so the list must keep its size during a round.
        int total = SplashScreenActivity.arrayContents.size();
        // Example: 3 of 8 ended gives 3 * 100 / 8 = 37 percent; multiplying first keeps the
        // integer division from giving 0.
        if (SplashScreenActivity.donutProgress != null)
            SplashScreenActivity.donutProgress.setProgress(endedCount * 100 / total);
        if (endedCount == total && listener != null)
            listener.onComplete(true);
    }
}
