/*
 * Three queries that an implementer answers about a CloseRequest event and about its own
 * readiness.
 */
package app.ui;

public interface TouchCallback {

    boolean canHandle(CloseRequest event);
    boolean shouldIntercept(CloseRequest event);
    boolean isReady();
}
