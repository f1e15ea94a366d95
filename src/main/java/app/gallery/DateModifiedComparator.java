/*
 * Orders MediaStoreData items by dateModified, newest first unless sortDescending is zero.
 */
package app.gallery;

import java.util.Comparator;

public final class DateModifiedComparator implements Comparator
{
    public final int sortDescending;
    public DateModifiedComparator(int sortDescending) {
        this.sortDescending = sortDescending;
    }

    @Override
    public final int compare(Object o1, Object o2)
    {
        long v1 = ((MediaStoreData) o1).dateModified;
        long v2 = ((MediaStoreData) o2).dateModified;
        int cmp = Long.valueOf(v2).compareTo(v1);
        // Example: with v1=5 and v2=3, cmp is -1, so o1 sorts first when the flag is nonzero; a
        // zero flag flips the sign, giving oldest first.
        return sortDescending == 0 ? -cmp : cmp;
    }
}
