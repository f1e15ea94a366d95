/*
 * Builds one document from a list of image URIs on a background thread. Mode 0 decodes each image
 * and draws it centred and scaled to fit on its own 595 by 842 PDF page. Other modes copy each
 * image's raw bytes into a ZIP entry named after the image's display name. onPreExecute turns the
 * fragment's busy state on and onPostExecute turns it off. Any throwable stops the export, and
 * only its localized message is kept in errorMessage, which is shown as a long toast.
 */
package app.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/* Exports the given images into a single PDF (mode 0) or ZIP (any other mode) document */
public final class DocumentExportTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Taken from fragment.requireContext() in the constructor. It is used on the background thread for the
	 * content resolver and on the main thread for the toast.
	 */
	public final Context context;
	public final androidx.fragment.app.Fragment fragment;
	/**
	 * These are content URIs read in list order. In mode 0 each URI becomes one page, numbered
	 * from 1.
	 */
	public final ArrayList uris;
	public final Uri target;
	/**
	 * Written on the background thread and read in onPostExecute, it stays null on success. A
	 * throwable whose localized message is null also leaves it null, so no toast appears.
	 */
	public String errorMessage = null;
	public final int mode;

	public DocumentExportTask(androidx.fragment.app.Fragment fragment, ArrayList uris, Uri target, int mode) {
		super();
		this.mode = mode;
		this.context = fragment.requireContext();
		this.uris = uris;
		this.target = target;
		this.fragment = fragment;
	}

	@Override
	public final Void doInBackground(Void... params) {
		switch (mode) {
			case 0: {
				// Create PDF document
				try {
					PdfDocument document = new PdfDocument();
					ContentResolver cr = context.getContentResolver();
					int pageNumber = 1;

					for (Iterator it = uris.iterator(); it.hasNext(); ) {
						Uri uri = (Uri) it.next();

						InputStream is = cr.openInputStream(uri);
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();

						PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, pageNumber++).create();
						PdfDocument.Page page = document.startPage(pageInfo);

						Canvas canvas = page.getCanvas();
						canvas.drawColor(Color.WHITE);

						int canvasH = canvas.getHeight();
						int canvasW = canvas.getWidth();
						int bitmapH = bitmap.getHeight();
						int bitmapW = bitmap.getWidth();
						// Starting from the full canvas, the comparison below cross-multiplies the
						// two aspect ratios in integers. It shrinks only the side that would
						// otherwise overflow, and the division truncates.
						int newH = canvasH;
						int newW = canvasW;

						// Resize bitmap to fit canvas
						if (bitmapW * newH > bitmapH * newW)
							newH = newW * bitmapH / bitmapW;
						else
							newW = newH * bitmapW / bitmapH;

						// Example: a 4000x3000 image on a 595x842 canvas gives 4000*842 >
						// 3000*595, so newH = 595*3000/4000 = 446 and newW stays 595. The offsets
						// are then w = 0 and h = (842-446)/2 = 198.
						int w = (canvasW - newW) / 2;
						int h = (canvasH - newH) / 2;

						canvas.drawBitmap(bitmap, new Rect(0, 0, bitmapW, bitmapH), new Rect(w, h, newW + w, newH + h), null);
						document.finishPage(page);
					}

					// The target is opened only after every page is drawn, so a failure while
					// reading an image writes nothing to it.
					OutputStream os = cr.openOutputStream(target);
					document.writeTo(os);
					os.close();
					document.close();
				} catch (Throwable err) {
					errorMessage = err.getLocalizedMessage();
				}
				return null;
			}
			default: {
				// Create ZIP file
				try {
					ContentResolver cr = context.getContentResolver();
					OutputStream os = cr.openOutputStream(target);
					ZipOutputStream zos = new ZipOutputStream(os);
					// Each input is copied in 2048-byte chunks until read returns -1.
					byte[] buff = new byte[2048];

					for (Uri uri : ((ArrayList<Uri>) uris)) {
						InputStream is = cr.openInputStream(uri);
						// Entry names come from display names. ZipOutputStream throws on a
						// duplicate entry name, which ends the export with that message.
						zos.putNextEntry(new ZipEntry(com.calroren.mycamera3.FileUtils.displayName(context, uri)));

						int len;
						while ((len = is.read(buff, 0, 2048)) != -1)
							zos.write(buff, 0, len);

						is.close();
					}

					zos.close();
					os.close();
				} catch (Throwable err) {
					errorMessage = err.getLocalizedMessage();
				}
				return null;
			}
		}
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
		// The busy state is set on the main thread before the background work starts.
		// onPostExecute clears it whatever the outcome.
		com.calroren.mycamera3.ViewUtils.showBusy(fragment, true);
	}

	@Override
	public final void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);

		com.calroren.mycamera3.ViewUtils.showBusy(fragment, false);

		if (errorMessage != null)
			Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
	}

}
