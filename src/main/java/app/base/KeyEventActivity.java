/*
 * Sends key events through androidx KeyEventDispatcher before the Activity's own dispatch.
 * superDispatchKeyEvent exposes that dispatch directly. onCreate installs ActivityHooks once the
 * superclass has set up the activity. onSaveInstanceState works on lifecycleRegistry before the
 * superclass writes the bundle.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.N_2;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.hooks.ActivityHooks;
import app.view.SuperKeyEventDispatcher;

/**
 * Base activity that lets KeyEventDispatcher intercept key events before the platform dispatch.
 */
public abstract class KeyEventActivity extends Activity implements LifecycleOwner, SuperKeyEventDispatcher {

    public LifecycleRegistry lifecycleRegistry;

    /**
     * Calls Activity.dispatchKeyEvent directly, skipping the override below, so a caller can reach
     * platform dispatch without going back through KeyEventDispatcher.
     */
    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) { return super.dispatchKeyEvent(event); }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true result from KeyEventDispatcher.dispatchBeforeHierarchy consumes the event; otherwise KeyEventDispatcher.dispatchKeyEvent decides.
        View v = getWindow().getDecorView();
        // Listeners that dispatchBeforeHierarchy reaches through the decor view get the event
        // before the view hierarchy and the activity.
        if (v != null && androidx.core.view.KeyEventDispatcher.dispatchBeforeHierarchy(v, event)) {
            return true;
        }
        return androidx.core.view.KeyEventDispatcher.dispatchKeyEvent(this, v, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Shortcut events fall back to the platform dispatch unless KeyEventDispatcher.dispatchBeforeHierarchy consumes them.
        View view = getWindow().getDecorView();
        if (view != null && androidx.core.view.KeyEventDispatcher.dispatchBeforeHierarchy(view, event)) {
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int ignored = N_2.H;
        ActivityHooks.install(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outBundle) {
        // lifecycleRegistry is not assigned in this class, so it must be non-null by the time
        // state is saved; both calls on it run before the superclass saves.
        lifecycleRegistry.d("markState");
        lifecycleRegistry.g();
        super.onSaveInstanceState(outBundle);
    }
}
