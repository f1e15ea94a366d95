package app.gallery;

import android.view.View;
import android.view.ViewTreeObserver;

/* Captures the size of a thumbnail view once, right before it is first drawn */
public final class SizeCaptureListener implements ViewTreeObserver.OnPreDrawListener {

	public final View view;
	public final MediaAdapter adapter;

	public SizeCaptureListener(MediaAdapter adapter, View view) {
		this.adapter = adapter;
		this.view = view;
	}

	@Override
	public boolean onPreDraw() {
		// Several holders may be created before the first draw; only the first one drawn sets the
		// size.
		if (adapter.viewSize == null) {
			adapter.viewSize =
					new int[]{
							view.getWidth(),
							view.getHeight()
					};
		}

		// Each listener removes itself after one pass; returning true lets that draw go ahead.
		view.getViewTreeObserver().removeOnPreDrawListener(this);
		return true;
	}

}
