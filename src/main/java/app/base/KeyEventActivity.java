package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.N_2;
import androidx.lifecycle.u_2;
import androidx.lifecycle.w_2;

import app.hooks.ActivityHooks;
import app.view.SuperKeyEventDispatcher;

/**
 * Base activity that lets c_2 intercept key events before the platform dispatch.
 */
public abstract class KeyEventActivity extends Activity implements u_2, SuperKeyEventDispatcher {

    public w_2 lifecycleRegistry;

    /**
     * Gives helpers a route to the platform dispatch that skips the override below.
     */
    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) { return super.dispatchKeyEvent(event); }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true result from c_2.i consumes the event; otherwise c_2.j decides.
        View v = getWindow().getDecorView();
        if (v != null && com.bumptech.glide.c_2.i(v, event)) {
            return true;
        }
        return com.bumptech.glide.c_2.j(this, v, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Shortcut events fall back to the platform dispatch unless c_2.i consumes them.
        View view = getWindow().getDecorView();
        if (view != null && com.bumptech.glide.c_2.i(view, event)) {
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
        // lifecycleRegistry is not assigned in this class and must be non-null by now, or saving
        // state throws.
        lifecycleRegistry.d("markState");
        lifecycleRegistry.g();
        super.onSaveInstanceState(outBundle);
    }
}
