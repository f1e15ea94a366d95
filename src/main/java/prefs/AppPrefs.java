/*
 * Gives access to the default preferences and builds a title-less text input dialog, whose result
 * reaches callers either as a View tag or as a String.
 */
package prefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.calroren.mycamera3.R;
import com.calroren.superpainter.DismissThenClickListener;
import com.calroren.superpainter.RequiredTextWatcher;
import com.calroren.superpainter.ToolOptionClickListener;

import java.util.function.Consumer;

/** The app's settings: the default SharedPreferences, which other code also reads directly. */
public final class AppPrefs {
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Asks for a text, prefilled with text; save hands it to listener as the tag of the view it
     * is given, and is off while the text is empty.
     */
    public static void showTextDialog(Activity activity, String text, View.OnClickListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.text_input_dialog);
        EditText input = dialog.findViewById(R.id.text_input);
        TextView save = dialog.findViewById(R.id.text_save);
        // The watcher is added before setText, so it already sees the prefilled text.
        input.addTextChangedListener(new RequiredTextWatcher(input, save));
        input.setText(text == null ? "" : text);
        // The enable state is then set directly: a null or blank prefill starts with save off, so
        // "  " cannot be saved as given.
        save.setEnabled(text != null && !text.trim().isEmpty());
        dialog.findViewById(R.id.text_cancel).setOnClickListener(new DismissThenClickListener(dialog, input));
        save.setOnClickListener(new ToolOptionClickListener(dialog, listener, save, input));
        dialog.show();
    }

    /** Asks for a text and hands it to result. */
    public static void showTextInput(Activity activity, String text, Consumer<String> result) {
        // The lambda reads the text back from the view's tag, so ToolOptionClickListener has to
        // put a String there before calling it.
        showTextDialog(activity, text, view -> result.accept((String) view.getTag()));
    }
}
