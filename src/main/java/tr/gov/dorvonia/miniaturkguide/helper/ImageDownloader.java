package tr.gov.dorvonia.miniaturkguide.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking image download shared by the downloader tasks; call it off the UI thread.
 */
class ImageDownloader {

    /**
     * Throws IOException when the server does not answer 200 or the body is not an image.
     */
    static Bitmap download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 seconds each for connecting and for reading, so a stalled server ends in an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            InputStream is = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // decodeStream gives null for data it cannot decode.
            if (bitmap == null)
                throw new IOException("Not an image: " + url);
            return bitmap;
        } finally {
            // Runs on success and on every throw, so the connection is always released.
            connection.disconnect();
        }
    }
}
