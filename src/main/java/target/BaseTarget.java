package target;

/**
 * Convenience base class for {@link Target}s with a no-op {@link #onDestroy()}.
 */
public abstract class BaseTarget implements Target {

    /**
     * Final, so subclasses cannot add their own destroy handling.
     */
    @Override
    public final void onDestroy() {
        // no-op
    }
}
