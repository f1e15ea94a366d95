/*
 * Enables the label only while the watched field holds non-blank text, and greys it out otherwise;
 * the check runs on each text change.
 */
package com.calroren.superpainter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public final class RequiredTextWatcher implements TextWatcher
{
    public final EditText editor;
    public final TextView label;

    public RequiredTextWatcher(EditText editor, TextView label)
    {
        this.editor = editor;
        this.label = label;
    }

    @Override
    public final void afterTextChanged(Editable s) {}

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Whitespace-only text counts as empty after trim, so "   " disables the label and sets it
        // to the grey colour.
        String nameInput = "" + editor.getText();
        boolean isEmpty = TextUtils.isEmpty(nameInput.trim());
        if (isEmpty) {
            label.setEnabled(false);
            label.setTextColor(0xffb3b3b3);
        } else {
            label.setEnabled(true);
            label.setTextColor(0xff232323);
        }
    }
}
