package app.gallery;

/** The screen that the grid tells of taps on its pictures. */
public interface GallerySelectionListener {
}
