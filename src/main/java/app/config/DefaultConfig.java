/*
 * Holds one shared PreviewStarter, built with the argument 27, for static access.
 */
package app.config;

import preview.PreviewStarter;

public final class DefaultConfig {
    public static final PreviewStarter defaultOptions = new PreviewStarter(27);
}
