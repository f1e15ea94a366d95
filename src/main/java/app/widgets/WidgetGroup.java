package app.widgets;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public abstract class WidgetGroup extends ConstraintWidget {

    public ArrayList children;

    @Override
    public void reset() {
        // Children are dropped before the widget's own reset.
        children.clear();
        super.reset();
    }

    @Override
    public final void dispatchDraw(Cache cache) {
        // The widget draws itself first, then its children in list order. Every child must be a
        // ConstraintWidget.
        super.dispatchDraw(cache);
        int size = children.size();
        for (int i = 0; i < size; i++) {
            ((ConstraintWidget) children.get(i)).dispatchDraw(cache);
        }
    }

    public abstract void layout();
}
