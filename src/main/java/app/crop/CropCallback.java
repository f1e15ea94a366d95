package app.crop;

/** The screen that CroperView reports its corners to. */
public interface CropCallback {
}
