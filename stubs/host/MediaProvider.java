/*
 * Rows live in a list with each row's file in the media folder, and query, update, delete and
 * openFile find a row only by the numeric id ending the URI.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks: the
 * picture library's rows, kept in memory, with their files in a folder. It answers the queries,
 * inserts, updates, deletes and file opens that the app makes.
 */
public class MediaProvider extends ContentProvider {
    public static final String[] COLUMNS = {"_id", "_display_name", "mime_type", "datetaken", "date_modified",
            "date_added", "orientation", "_size", "description", "relative_path", "is_pending", "_data"};
    public final List<Map<String, Object>> rows = new ArrayList<>();
    public File folder;
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        folder = new File(getContext().getFilesDir(), "media");
        folder.mkdirs();
        return true;
    }

    private Map<String, Object> row(Uri uri) {
        long id = ContentUris.parseId(uri);
        for (Map<String, Object> row : rows) if (((Long) row.get("_id")) == id) return row;
        return null;
    }

    private File file(Map<String, Object> row) {
        return new File((String) row.get("_data"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        List<Map<String, Object>> found = new ArrayList<>();
        // The selection and its arguments are ignored here, unlike MediaStore, which filters by
        // them.
        if (uri.getPath().contains("/thumbnails")) {
            // no thumbnails are kept: readers fall back to the pictures
        } else if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
            if (row(uri) != null) found.add(row(uri));
        } else {
            found.addAll(rows);
        }
        if (sortOrder != null) {
            // Only one numeric column and an optional DESC are read here, not a full SQL ORDER BY.
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> by = Comparator.comparingLong(r -> ((Number) r.get(order[0])).longValue());
            found.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = columns[i].equals("_size") ? file(row).length() : row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Map<String, Object> row = row(uri);
        return row == null ? null : (String) row.get("mime_type");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        long now = System.currentTimeMillis();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", id);
        row.put("_display_name", values.getAsString("_display_name"));
        row.put("mime_type", values.containsKey("mime_type") ? values.getAsString("mime_type") : "image/jpeg");
        // Given datetaken, orientation and description values are ignored here, unlike MediaStore.
        row.put("datetaken", now);
        row.put("date_modified", now / 1000);
        row.put("date_added", now / 1000);
        row.put("orientation", 0);
        row.put("description", null);
        row.put("relative_path", values.getAsString("relative_path"));
        row.put("is_pending", values.containsKey("is_pending") ? values.getAsInteger("is_pending") : 0);
        row.put("_data", new File(folder, id + "_" + values.getAsString("_display_name")).getPath());
        try {
            file(row).createNewFile();
        } catch (IOException e) {
            return null;
        }
        rows.add(row);
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Map<String, Object> row = row(uri);
        if (row == null) return 0;
        // No change notification is sent here, unlike MediaStore.
        for (String key : values.keySet()) row.put(key, values.get(key));
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Map<String, Object> row = row(uri);
        if (row == null) return 0;
        rows.remove(row);
        file(row).delete();
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Map<String, Object> row = row(uri);
        if (row == null) throw new FileNotFoundException(uri.toString());
        if (mode.contains("w")) row.put("date_modified", System.currentTimeMillis() / 1000);
        return ParcelFileDescriptor.open(file(row), ParcelFileDescriptor.parseMode(mode));
    }
}
