/*
 * Immutable record of one picture row from the media store. It carries the row id, content Uri,
 * mime type, timestamps and orientation, and can be written to and read from a Parcel so it can
 * pass between Android components. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package app.gallery;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import util.MathUtils;

public final class MediaStoreData implements Parcelable {

    public final long rowId;
    public final Uri uri;
    public final String mimeType;

    public final long dateModified;
    public final int orientation;
    public final int mediaType;

    public final long dateTaken;

    public static final Creator<MediaStoreData> CREATOR = new com.calroren.mycamera3.ParcelableCreator(28);

    @Override
    public final String toString() {
        return "MediaStoreData{"
                + "rowId=" + rowId
                + ", uri=" + uri
                + ", mimeType='" + mimeType + '\'' +
                ", dateModified=" + dateModified +
                ", orientation=" + orientation +
                ", type=" + MathUtils.toLabel(mediaType) +
                ", dateTaken=" + dateTaken +
                '}';
    }

    public MediaStoreData(long id, Uri uri, String mimeType, long dateTaken, long dateModified, int orientation) {
        this.rowId = id;
        this.uri = uri;
        this.dateModified = dateModified;
        this.mimeType = mimeType;
        this.orientation = orientation;
        // The row constructor always sets mediaType to 2; only the Parcel constructor can produce
        // another value.
        this.mediaType = 2;
        this.dateTaken = dateTaken;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Keep this field order identical to the Parcel constructor. dateTaken and dateModified
        // are both longs, so swapping them would silently exchange the values rather than fail.
        parcel.writeLong(rowId);
        // uri must be non-null, because toString is called on it.
        parcel.writeString(uri.toString());
        parcel.writeString(mimeType);
        parcel.writeLong(dateTaken);
        parcel.writeLong(dateModified);
        parcel.writeInt(orientation);
        // mediaType travels as the name from MathUtils.toName, and MathUtils.fromName turns it
        // back into an int on read.
        parcel.writeString(MathUtils.toName(mediaType));
    }

    public MediaStoreData(Parcel in) {
        rowId = in.readLong();
        uri = Uri.parse(in.readString());
        mimeType = in.readString();
        dateTaken = in.readLong();
        dateModified = in.readLong();
        orientation = in.readInt();
        mediaType = MathUtils.fromName(in.readString());
    }
}
