/*
 * Supplies Glide's app-level settings: manifest module parsing off, no excluded modules, and a
 * request-manager factory that builds RequestManagerImpl through its constructor.
 */
package com.bumptech.glide;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import app.gallery.RequestManagerImpl;

/**
 * The app's Glide module, which Glide looks up by this name: its request managers are the
 * generated API's RequestManagerImpl.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference must match the parameters of the factory's build method.
        return RequestManagerImpl::new;
    }
}
