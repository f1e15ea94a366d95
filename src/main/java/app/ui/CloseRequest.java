package app.ui;

/** The activity that asks a screen whether back or home may leave it. */
public interface CloseRequest {
}
