/*
 * Collects static helpers for the app's files. It keeps a Temp folder in the external cache for
 * bitmaps saved across recreation, the camera file and share copies. It also inserts MediaStore
 * pictures that stay hidden until published, copies between content URIs, and looks up a picture's
 * name, size, date, resolution and MakerNote. A library picture comes from newPendingImage, is
 * written, and is then made visible by publishImage, which copyContent calls after copying.
 */
package com.calroren.mycamera3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Locale;

/** The app's file, MediaStore and bundle helpers. */
public final class FileUtils {
    /** the folder of the app's temporary files, which MainActivity prunes after a day */
    private static File tempDir(Context context) {
        // getExternalCacheDir may return null when external storage is unavailable. File with a
        // null parent uses the child alone, which gives a relative Temp path.
        File dir = new File(context.getExternalCacheDir(), "Temp");
        // mkdirs runs on every call and does nothing when the folder already exists, so callers
        // never have to create it.
        dir.mkdirs();
        return dir;
    }

    /** Keeps a bitmap across recreation: it goes to a file in Temp and the bundle gets its path. */
    public static void saveBitmap(Context context, Bundle bundle, String key, Bitmap bitmap) {
        if (bitmap == null) return;
        // The nanoTime suffix gives each save a new file, such as undo_ followed by the time, so
        // saving the same key twice does not overwrite a file that an earlier bundle still names.
        File file = new File(tempDir(context), key + "_" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The path goes into the bundle only after compress returns, so a failed write leaves
            // the key absent and loadBitmap then returns null. A null bitmap stores nothing
            // either.
            bundle.putString(key, file.getPath());
        } catch (Exception ignored) {
        }
    }

    /** The bitmap that saveBitmap kept under the key, mutable, or null. */
    public static Bitmap loadBitmap(Bundle bundle, String key) {
        String path = bundle.getString(key);
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable so the result can be drawn on directly. decodeFile returns null when the file is
        // gone or cannot be decoded.
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Where the camera writes its picture. */
    public static String cameraPath(Activity activity) {
        // The name is fixed, so each capture replaces the previous camera file.
        return new File(tempDir(activity), "camera.jpg").getPath();
    }

    /** Path of a temporary file named prefix + suffix. */
    public static String tempPath(Context context, String prefix, String suffix) {
        return new File(tempDir(context), prefix + suffix).getPath();
    }

    /** Path of a temporary JPEG. */
    public static String tempJpegPath(Context context, String prefix) {
        return tempPath(context, prefix, ".jpg");
    }

    /** A new, still pending JPEG in the picture library. */
    public static Uri newPendingImage(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // From API 29 the row is placed under Pictures and marked pending, which hides it from
        // other apps until publishImage clears the flag. Older versions get neither value, and
        // insert may return null.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Makes a picture written to the library visible to other apps. */
    public static void publishImage(Context context, ContentResolver resolver, Uri uri) {
        // Below API 29 nothing was marked pending, so there is nothing to clear.
        if (uri == null || Build.VERSION.SDK_INT < 29) return;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        try {
            resolver.update(uri, values, null, null);
        } catch (Exception ignored) {
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    /** Copies the content of one URI to another. */
    public static void copyContent(Context context, Uri source, Uri target) {
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = resolver.openInputStream(source);
             OutputStream out = resolver.openOutputStream(target)) {
            // A null stream from openInputStream or openOutputStream throws inside copy and is
            // swallowed like any other failure.
            copy(in, out);
        } catch (Exception ignored) {
        }
        // This runs after try-with-resources has closed both streams, so the written data is
        // complete before the picture is published.
        publishImage(context, resolver, target);
    }

    /** The name a URI's content is shown under. */
    public static String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        // Used when the query fails, finds no row or returns a null name: a content URI ending in
        // /images/42 yields 42.
        return uri.getLastPathSegment();
    }

    /** A URI other apps may read, for a file of the app's. */
    public static Uri shareUri(Context context, File file) {
        // The authority is the package name plus .fileprovider, which must match a FileProvider
        // declared with that authority in the manifest.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** A shareable copy of the picture, under the given name. */
    public static Uri shareCopy(Context context, Uri source, String name) {
        // The file name depends only on name, so sharing under the same name again replaces the
        // earlier copy.
        File file = new File(tempDir(context), name + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        } catch (Exception ignored) {
        }
        return shareUri(context, file);
    }

    /** The MakerNote the editor writes into its JPEGs, or null. */
    public static String makerNote(Context context, Uri uri) {
        if (uri == null) return null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // getAttribute returns null when the tag is absent, and any read failure also gives
            // null.
            return new ExifInterface(in).getAttribute(ExifInterface.TAG_MAKER_NOTE);
        } catch (Exception e) {
            return null;
        }
    }

    /** A size in bytes as text, such as "1.2 MB". */
    public static String formatSize(int bytes) {
        // Below 1024 the count is shown in bytes. Otherwise the value is divided by 1024 until it
        // drops below 1024 or reaches GB: 1536 gives 1.5 KB, and 1258291 gives 1.2 MB. The decimal
        // separator follows the default locale.
        if (bytes < 1024) return bytes + " B";
        double size = bytes / 1024.0;
        String[] units = {"KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", size, units[unit]);
    }

    /** A dialog with the picture's name, date, size and resolution. */
    public static void showInfo(Context context, Uri uri) {
        StringBuilder info = new StringBuilder(displayName(context, uri));
        String[] columns = {OpenableColumns.SIZE, MediaStore.Images.Media.DATE_MODIFIED};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The size is read as an int. The date column is looked up by name because a
                // provider may not return it. DATE_MODIFIED is in seconds, hence the
                // multiplication by 1000.
                info.append('\n').append(formatSize(cursor.getInt(0)));
                int date = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                if (date >= 0 && !cursor.isNull(date))
                    info.append('\n').append(DateFormat.getDateTimeInstance().format(cursor.getLong(date) * 1000L));
            }
        } catch (Exception ignored) {
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so the full picture is never loaded into memory.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
            info.append('\n').append(options.outWidth).append(" x ").append(options.outHeight);
        } catch (Exception ignored) {
        }
        // A part that fails to load is left out, and the dialog still shows whatever was gathered.
        new AlertDialog.Builder(context).setMessage(info).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Shares the app's store page. */
    public static void shareStorePage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser is titled with the activity's title.
        activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
    }
}
