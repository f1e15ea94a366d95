/*
 * Binds a list of MediaStoreData entries to grid cells, loading thumbnails through a shared Glide
 * request builder, and runs a multi-select mode on top. A long click turns selectionMode on and
 * rebinds every cell. In that mode a click flips the entry's flag in checkedStates, keyed by
 * rowId, and once no entry is checked the mode turns off. Outside the mode a click passes the
 * entry's URI to the fragment behind selectionListener. getSelectedUris and hasSelection read the
 * same map.
 */
package app.gallery;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.bumptech.glide.util.Preconditions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.mycamera3.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/* The recyclerview/adapter populated with thumbnails of images found on storage */
public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnLongClickListener, View.OnClickListener {

    /* Listener for the selection mode (when any thumbnail is long-clicked) */
    public GallerySelectionListener selectionListener = null;

	/**
	 * Other classes sort this list or remove from it and then call notifyDataSetChanged. Positions
	 * and item ids always follow its current order.
	 */
	public final List items;
	public final RequestBuilderImpl requestBuilder;
	/**
	 * Stays null until the first inflated cell is measured, then holds its width and height.
	 */
	public int[] viewSize;
	public final RecyclerView recyclerView;

	public boolean selectionMode = false;
	/**
	 * Maps rowId to Boolean. The constructor seeds false for each entry present at that time, and
	 * entries added later get a value only when bound in selection mode.
	 */
	public final HashMap checkedStates;

	public MediaAdapter(FragmentActivity context, List list, RequestManagerImpl requestManager, RecyclerView recyclerView) {
		// Stable ids are the rowIds returned by getItemId. This lets RecyclerView keep cells
		// matched to their entries across notifyDataSetChanged.
		setHasStableIds(true);

		// Save the list and the recyclerview reference
		this.items = list;
		this.recyclerView = recyclerView;

		// Create map of checkbox states
		checkedStates = new HashMap();
		for (MediaStoreData data : ((List<MediaStoreData>) items))
			checkedStates.put(data.rowId, false);

		// fitCenter is set once on this shared builder. Each bind clones it before adding a
		// signature, so per-entry settings never build up on it.
		this.requestBuilder = (RequestBuilderImpl) ((RequestBuilderImpl) requestManager
				.as(Drawable.class))
				.fitCenter();

		// Query the display size
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Preconditions.checkNotNull(windowManager, "Argument must not be null");
		windowManager.getDefaultDisplay().getSize(new Point());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.grid_item_media, parent, false);

		// Capture the thumbnail size (only once)
		if (viewSize == null)
			view.getViewTreeObserver().addOnPreDrawListener(new SizeCaptureListener(this, view));

		view.setLongClickable(true);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ItemViewHolder holder_ = (ItemViewHolder) holder;

		// Set the identifier of this view holder
		MediaStoreData entry = (MediaStoreData) items.get(position);
		holder_.key.index = position;
		holder_.key.id = entry.rowId;

		// Update the checkbox states
		if (checkedStates != null) {
			View view = holder_.itemView;
			// Padding is converted from dp to pixels: at density 2.0, 5 becomes 10 px and 15
			// becomes 30 px. The bottom stays 5 dp in both modes, so selection mode insets only
			// the top and sides further.
			int bottomPadding = (int) (5 * view.getContext().getResources().getDisplayMetrics().density);
			int padding;
			if (!selectionMode) {
				holder_.selectIcon.setVisibility(View.INVISIBLE);
				padding = (int) (5 * view.getContext().getResources().getDisplayMetrics().density);
			} else {
				holder_.selectIcon.setVisibility(View.VISIBLE);
				// An entry with no stored flag starts unchecked here, so the unboxing below never
				// meets null.
				if (checkedStates.get(entry.rowId) == null)
					checkedStates.put(entry.rowId, false);
				holder_.selectIcon.setImageResource(
						(Boolean) checkedStates.get(entry.rowId) ?
								R.drawable.almost_filled_green :
								R.drawable.almost_filled_grey);
				padding = (int) (15 * view.getContext().getResources().getDisplayMetrics().density);
			}

			holder_.thumbnail.setPadding(padding, padding, padding, bottomPadding);
		}

        // Build the Glide request for this entry
        MediaStoreSignature signature = new MediaStoreSignature(entry.mimeType, entry.dateModified, entry.orientation);
        // The signature, built from MIME type, modified date and orientation, gives a changed file
        // a new Glide cache key instead of reusing a stale thumbnail.
        requestBuilder.clone().signature(signature).load(entry.uri).into(holder_.thumbnail);
	}

	/* Collects the URIs of all checked images */
	public ArrayList getSelectedUris() {
		// URIs come out in the current order of items, not in the order they were checked.
		ArrayList selectedUris = new ArrayList();
		if (checkedStates != null) {
			for (MediaStoreData entry : ((List<MediaStoreData>) items)) {
				if (checkedStates != null && (Boolean) checkedStates.get(entry.rowId)) {
					selectedUris.add(entry.uri);
				}
			}
		}
		return selectedUris;
	}

	/* Checks whether there is selection of images */
	public boolean hasSelection() {
		if (checkedStates == null)
			return false;

		int checkedNum = 0;
		// Scans the whole map rather than items, so any true value counts.
		for (Object value : checkedStates.values())
			if ((Boolean) value)
				checkedNum++;

		return checkedNum > 0;
	}

	@Override
	public long getItemId(int position) {
		return ((MediaStoreData) items.get(position)).rowId;
	}

	@Override
	public boolean onLongClick(View v) {
		// Re-populate adapter and switch into selection (editing) mode
		if (!selectionMode) {
			selectionMode = true;
			notifyDataSetChanged();

			// selectionListener is cast to GalleryFragment before use, so it must be one.
			if (selectionListener != null)
				((GalleryFragment) selectionListener).showPlaceholder(true);

			// Returning true consumes the long click. Once selection mode is already on, false is
			// returned and the event is not consumed.
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// A view that is not currently bound yields -1, and that click is ignored.
		int position = recyclerView.getChildAdapterPosition(v);

		if (position < 0)
			return;

		MediaStoreData entry = (MediaStoreData) items.get(position);
		// Example: with one entry checked, clicking it leaves zero checked, so the mode ends and
		// the placeholder is hidden before the grid rebinds.
		if (selectionMode) {
			/* If in selection mode clicking on image toggles its checked state*/
			checkedStates.put(entry.rowId, !(Boolean) checkedStates.get(entry.rowId));
			if (!hasSelection()) {
				selectionMode = false;

				if (selectionListener != null)
					((GalleryFragment) selectionListener).showPlaceholder(false);
			}

			// Re-populate adapter to reflect visible states of the checkboxes
			notifyDataSetChanged();
		} else {
			/* Otherwise, the clicked image is handed over to the fragment */
			if (selectionListener != null) {
                ((GalleryFragment)selectionListener).showSettingsOnImageUri(
                        ((MediaStoreData) items.get(position)).uri);
			}
		}
	}

}
