/*
 * Holds one grid cell's two image views, looked up once by id. It also holds a mutable ItemKey
 * that onBindViewHolder refreshes with the cell's position and row id.
 */
package app.gallery;

import android.view.View;
import android.widget.ImageView;

import com.calroren.mycamera3.R;

import androidx.recyclerview.widget.RecyclerView;

/* View holder for the item (image) in the Gallery grid */
public final class ItemViewHolder extends RecyclerView.ViewHolder {

	public final ImageView thumbnail;
	public final ImageView selectIcon;
	public final ItemKey key;

	public ItemViewHolder(View itemView) {
		super(itemView);
		thumbnail = (ImageView) itemView.findViewById(R.id.icon);
		selectIcon = (ImageView) itemView.findViewById(R.id.icon_select);
		key = new ItemKey();
	}

}
