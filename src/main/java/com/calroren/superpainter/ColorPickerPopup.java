/*
 * Hosts a ColorWheelView inside an inflated container and shows itself as soon as it is
 * constructed. The wheel reports picks to the given ColorSelectListener. The close button
 * dismisses the popup through ClickActionListener mode 0, and dragging the container moves it
 * through DragTouchListener mode 0.
 */
package com.calroren.superpainter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public final class ColorPickerPopup extends PopupWindow
{
    public ColorPickerPopup(DoodlePaint doodlePaint, ColorSelectListener callback, int initialColor) {
        super(doodlePaint.getContext());

        Context context = doodlePaint.getContext();

        // Build and attach popup

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.color_picker_popup, null);

        ColorWheelView wheel = new ColorWheelView(context, callback, initialColor);
        container.addView(wheel);

        setContentView(container);
        setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(1);
        setWidth(1);


        ClickActionListener clickActionListener = new ClickActionListener(0, this);
        View okButton = container.findViewById(R.id.popup_close);
        okButton.setOnClickListener(clickActionListener);
        container.setOnTouchListener(new DragTouchListener(0, this));
        // The y offset of minus the anchor height plus 100 places the popup 100 px under the paint
        // view's top edge and 100 px in from its left.
        showAsDropDown(doodlePaint, 100, -doodlePaint.getHeight() + 100);
    }
}
