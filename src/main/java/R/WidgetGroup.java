package R;

import core.SolverCache;

import java.util.ArrayList;

public abstract class WidgetGroup extends PreviewStarter {

    public ArrayList children;

    @Override
    public void reset() {
        // Children are dropped before the widget's own reset.
        children.clear();
        super.reset();
    }

    @Override
    public final void dispatchDraw(SolverCache cache) {
        // The widget draws itself first, then its children in list order. Every child must be a
        // PreviewStarter.
        super.dispatchDraw(cache);
        int size = children.size();
        for (int i = 0; i < size; i++) {
            ((PreviewStarter) children.get(i)).dispatchDraw(cache);
        }
    }

    public abstract void layout();
}
