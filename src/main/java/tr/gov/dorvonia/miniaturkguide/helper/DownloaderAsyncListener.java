/*
 * Callback interface that reports either that a download finished, with a success flag, or that it
 * failed.
 */
package tr.gov.dorvonia.miniaturkguide.helper;

import java.util.EventListener;

public interface DownloaderAsyncListener extends EventListener {

    void onComplete(boolean downloadSuccess);

    void onError();
}
