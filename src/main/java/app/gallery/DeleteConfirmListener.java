/*
 * For kind 3, deletes the gallery images the user has checked once the dialog button is pressed.
 * It first collects every checked entry from the adapter. It then removes each one from the
 * adapter's items and checkedStates and deletes it through the content resolver. Finally it
 * refreshes the whole grid. Any other kind does nothing.
 */
package app.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final GalleryFragment fragment;
    private final int kind;

    public DeleteConfirmListener(GalleryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 3: {
                MediaAdapter adapter = fragment.adapter;
                Context context = fragment.requireContext();

                // Checked entries go into a separate list first, so items is never changed while
                // it is being iterated.
                ArrayList selectedImages = new ArrayList();
                List<MediaStoreData> items = adapter.items;
                for (MediaStoreData data : items) {
                    // Every rowId in items needs a Boolean in checkedStates, because unboxing a
                    // missing value throws.
                    if ((Boolean) adapter.checkedStates.get(data.rowId))
                        selectedImages.add(data);
                }

                ContentResolver cr = context.getContentResolver();
                for (Iterator it = selectedImages.iterator(); it.hasNext(); ) {
                    MediaStoreData data = (MediaStoreData) it.next();

                    int n = items.size();
                    for (int i = 0; i < n; i++) {
                        // Matching is by rowId, and only the first matching entry is removed.
                        if (items.get(i).rowId == data.rowId) {
                            items.remove(i);
                            break;
                        }
                    }

                    adapter.checkedStates.remove(data.rowId);
                    cr.delete(data.uri, null, null);
                }

                adapter.notifyDataSetChanged();
                break;
            }
        }
	}

}
