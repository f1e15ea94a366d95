/*
 * Maps each (model, data, resource) class triple to a LoaderGroup in an EntryMap. A null group is
 * replaced by a shared default: an Object-to-Object group with one LoaderEntry that uses an
 * IdentityTransform and has an empty list.
 */
package app.loader;

import app.collection.EntryMap;
import app.key.TypeKey;
import app.pipeline.LoaderEntry;
import app.pipeline.LoaderGroup;
import app.transform.IdentityTransform;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class LoaderRegistry {

    public static final LoaderGroup defaultEntry;

    static {
        Class<Object> dataClass = Object.class; Class<Object> resourceClass = Object.class;
        defaultEntry = new LoaderGroup(dataClass, resourceClass, Object.class, Collections.singletonList(new LoaderEntry(dataClass, resourceClass, resourceClass, Collections.emptyList(), new IdentityTransform(), null)), null);
    }

    public final EntryMap entries = new EntryMap();
    public final AtomicReference pending = new AtomicReference();

    public final void register(Class modelClass, Class dataClass, Class resourceClass, LoaderGroup entry) {
        // Locking on entries keeps concurrent register calls from interleaving their puts.
        synchronized(entries){
            // A null entry is stored as defaultEntry, so register never puts null into the map.
            entries.put(new TypeKey(modelClass, dataClass, resourceClass), entry == null ? defaultEntry : entry);
        }
    }
}
