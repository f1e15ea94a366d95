/*
 * Immutable holder for a single int id given at construction.
 */
package preview;

/** The default options object a library keeps as one numbered instance. */
public final class PreviewStarter {
    public final int id;

    public PreviewStarter(int id) {
        this.id = id;
    }
}
