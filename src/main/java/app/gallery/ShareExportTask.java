/*
 * Exports a list of image Uris on a background thread as a single PDF or ZIP file at a temp path,
 * then opens a share chooser for the file or shows the captured error in a toast. onPreExecute
 * shows a busy indicator and onExportResult hides it. doInBackground and onPostExecute delegate to
 * exportInBackground and onExportResult, which switch on exportMode. errorMessage is the only
 * state the background step passes to the result step. Mode 0 builds a PDF and any other value
 * builds a ZIP.
 */
package app.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calroren.mycamera3.FileUtils;
import com.calroren.mycamera3.R;
import com.calroren.mycamera3.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the given image URIs into one PDF or ZIP file and offers it through a share chooser.
 */
public final class ShareExportTask extends AsyncTask<Void, Void, Uri> {
    /**
     * Only PDF is tested by name in the switches, so every value other than zero takes the ZIP
     * path.
     */
    private static final int PDF = 0;
    private static final int ZIP = 1;

    public final int exportMode;

    /**
     * Set to the failure's localized message when an export throws, and read on the main thread to
     * decide whether to show a toast.
     */
    public String errorMessage = null;
    /**
     * Raw list that should hold only Uri elements, because both export paths cast each element to
     * Uri.
     */
    public final ArrayList items;
    public final Context context;
    public final Fragment fragment;

    /**
     * Both switch branches store the same fields. requireContext throws if the fragment is not
     * attached, so the task must be built while it is.
     */
    public ShareExportTask(GalleryFragment fragment, ArrayList items, int exportMode) {
        this.exportMode = exportMode;
        switch (exportMode) {
            default:
                this.errorMessage = null;
                this.items = items;
                this.context = fragment.requireContext();
                this.fragment = fragment;
                break;
            case ZIP:
                this.items = items;
                this.context = fragment.requireContext();
                this.fragment = fragment;
                break;
        }
    }

    /**
     * Returns the shareable Uri of the written file, or null after any failure, in which case
     * errorMessage holds the reason.
     */
    public final Uri exportInBackground() {
        switch (exportMode) {
            case PDF:
                Uri pdfUri = null;
                try {
                    final PdfDocument document = new PdfDocument();
                    final ContentResolver resolver = context.getContentResolver();
                    int pageNumber = 1;
                    for (Uri item : (ArrayList<Uri>) items) {
                        final InputStream inputStream = resolver.openInputStream(item);
                        // decodeStream returns null for data it cannot decode; the getWidth call
                        // below then throws, and the catch ends the whole export.
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // Each page has a fixed size of 595 by 842 PDF units, and page numbers
                        // start at 1.
                        final PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, pageNumber++).create();
                        final PdfDocument.Page page = document.startPage(pageInfo);
                        final Canvas canvas = page.getCanvas();
                        canvas.drawColor(Color.WHITE);
                        // Despite their names, centerX and centerY hold the full canvas width and
                        // height.
                        final int centerX = canvas.getWidth();
                        final int centerY = canvas.getHeight();
                        final int width = bitmap.getWidth();
                        final int height = bitmap.getHeight();
                        // Fit the image inside the page, keeping its aspect ratio.
                        final int scaledWidth;
                        final int scaledHeight;
                        // Comparing cross products avoids division. Example: a 4000 by 3000 image
                        // on a 595 by 842 page gives 4000*842 > 3000*595, so scaledWidth is 595
                        // and scaledHeight is 3000*595/4000 = 446 after integer division.
                        if (width * centerY > height * centerX) {
                            scaledWidth = centerX;
                            scaledHeight = height * centerX / width;
                        } else {
                            scaledWidth = width * centerY / height;
                            scaledHeight = centerY;
                        }
                        // Centers the scaled rectangle; in the example, left is 0 and top is (842
                        // - 446) / 2 = 198.
                        final int left = (centerX - scaledWidth) / 2;
                        final int top = (centerY - scaledHeight) / 2;
                        final int right = left + scaledWidth;
                        final int bottom = top + scaledHeight;

                        final Rect src = new Rect(0, 0, width, height);
                        final Rect dst = new Rect(left, top, right, bottom);
                        // The full source rectangle is scaled into dst; a null paint means default
                        // drawing.
                        canvas.drawBitmap(bitmap, src, dst, null);
                        document.finishPage(page);
                    }
                    final File pdf = new File(FileUtils.tempPath(context, "Images",".pdf"));
                    final OutputStream outputStream = new FileOutputStream(pdf);
                    // Every page must be finished before writeTo, and the document is closed only
                    // after writing.
                    document.writeTo(outputStream);
                    outputStream.close();
                    document.close();
                    // FileUtils.shareUri turns the written file into the Uri placed in the share intent.
                    pdfUri = FileUtils.shareUri(context, pdf);
                } catch (Throwable throwable) {
                    // Any Throwable, such as a decode or I/O failure, leaves pdfUri null and
                    // records the message.
                    errorMessage = throwable.getLocalizedMessage();
                }
                return pdfUri;
            default:
                Uri zipUri = null;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    File cacheDir = new File(FileUtils.tempPath(context, "Images",".zip"));
                    FileOutputStream fileOutputStream = new FileOutputStream(cacheDir);

                    ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);

                    // Each image is copied into its entry in 2048-byte chunks, and count is the
                    // number of bytes read on each pass.
                    byte[] data = new byte[2048];
                    for (Object object : items) {
                        Uri uri = (Uri) object;
                        InputStream inputStream = resolver.openInputStream(uri);
                        // Entry names come from FileUtils.displayName. If two items share a name,
                        // putNextEntry throws a ZipException for the duplicate entry and the
                        // export ends.
                        zipOutputStream.putNextEntry(new ZipEntry(FileUtils.displayName(context, uri)));
                        int count;
                        while ((count = inputStream.read(data, 0, 2048)) != -1) {
                            zipOutputStream.write(data, 0, count);
                        }
                        inputStream.close();
                    }
                    // Closing the zip stream writes the archive's central directory, which must
                    // happen before shareUri so the shared file is complete.
                    zipOutputStream.close();
                    fileOutputStream.close();
                    zipUri = FileUtils.shareUri(context, cacheDir);
                } catch (Throwable throwable) {
                    errorMessage = throwable.getLocalizedMessage();
                }
                return zipUri;
        }
    }

    public final void onExportResult(Uri uri) {
        switch (exportMode) {
            case PDF:
                super.onPostExecute(uri);
                ViewUtils.showBusy(fragment, false);
                // If the Uri is null and the message is null too, for example after an exception
                // with no message, the task ends with no toast.
                if (uri == null) {
                    if (errorMessage != null) {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("application/pdf");
                    intent.addFlags(1);
                    // The file Uri goes into the standard stream extra, which receiving apps read
                    // as the shared content.
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    fragment.startActivity(Intent.createChooser(intent, context.getString(R.string.send_to)));
                }
                break;
            default:
                super.onPostExecute(uri);
                ViewUtils.showBusy(fragment, false);
                if (uri != null) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("application/zip");
                    intent.addFlags(1);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    fragment.startActivity(Intent.createChooser(intent, context.getString(R.string.send_to)));
                } else if (errorMessage != null) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public final Uri doInBackground(Void... voids) {
        switch (exportMode) {
            // Both cases call the same method, and exportInBackground does its own switch on
            // exportMode.
            case PDF: return exportInBackground();
            default: return exportInBackground();

        }
    }

    @Override
    public final void onPostExecute(Uri uri) {
        switch (exportMode) {
            // Both cases call the same method, and onExportResult does its own switch on
            // exportMode.
            case PDF: onExportResult(uri);
                break;
            default: onExportResult(uri);
                break;

        }
    }

    @Override
    public final void onPreExecute() {
        switch (exportMode) {
            case PDF: super.onPreExecute();
                // Paired with ViewUtils.showBusy(fragment, false) in onExportResult once the result arrives.
                ViewUtils.showBusy(fragment, true);
                break;
            default: super.onPreExecute();
                ViewUtils.showBusy(fragment, true);
                break;
        }
    }
}
