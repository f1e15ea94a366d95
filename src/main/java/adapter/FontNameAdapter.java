/*
 * Shows font names in a spinner using the platform's stock layouts: the plain item for the closed
 * spinner and the dropdown item for the open list.
 */
package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The font names of the text popup's spinner. */
public final class FontNameAdapter extends ArrayAdapter<String> {
    public FontNameAdapter(Context context, ArrayList<String> names) {
        super(context, android.R.layout.simple_spinner_item, names);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
