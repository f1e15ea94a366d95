/*
 * Asks the media scanner to scan one file once the connection is up, then disconnects when that
 * scan completes; file and connection must be set before connecting.
 */
package app.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
   public File file;
   public MediaScannerConnection connection;

   @Override
   public final void onMediaScannerConnected() {
      this.connection.scanFile(this.file.getAbsolutePath(), (String)null);
   }

   @Override
   public final void onScanCompleted(String path, Uri uri) {
      this.connection.disconnect();
   }
}
