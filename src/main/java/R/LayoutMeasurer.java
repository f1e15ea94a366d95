package R;

import solver.EquationSystem;

/**
 * measuredFlags is not read or written by any code in this class.
 */
public abstract class LayoutMeasurer {

    public static final boolean[] measuredFlags = new boolean[3];

    /**
     * True only when every bit of flag is set in value; a zero flag always matches.
     */
    public static final boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    // Resolves match-parent widgets directly against the container bounds.
    public static void measureWidget(LayoutContainer layout, EquationSystem system, PreviewStarter widget) {
        // Both states go back to -1, so a widget not matched below stays unresolved for this pass.
        widget.horizontalState = -1;
        widget.verticalState = -1;

        int parentWidth = layout.dimensionBehaviors[0];
        int mode = widget.dimensionBehaviors[0];
        // Only mode 4 on an axis whose parent behavior is not 2 is resolved here; anything else is
        // left to the solver.
        if (parentWidth != 2 && mode == 4) {
            Anchor anchor = widget.leftAnchor;
            int top = anchor.margin;
            int bottom = layout.getWidth() - widget.rightAnchor.margin;

            anchor.variable = system.createVariable(anchor);

            Anchor bottomAnchor = widget.rightAnchor;
            bottomAnchor.variable = system.createVariable(bottomAnchor);
            system.addEquality(anchor.variable, top);
            system.addEquality(widget.rightAnchor.variable, bottom);
            widget.horizontalState = 2;
            widget.x = top;
            // Example: container width 500 and margins 10 and 20 give x 10 and width 470. A
            // minWidth of 480 raises the width, but the right anchor stays fixed at 480.
            int right = bottom - top;
            widget.width = right;
            int end = widget.minWidth;
            if (right < end) {
                widget.width = end;
            }
        }
        int parentHeight = layout.dimensionBehaviors[1];
        int mode2 = widget.dimensionBehaviors[1];
        if (parentHeight != 2) {
            if (mode2 == 4) {
                Anchor anchor = widget.topAnchor;
                int top = anchor.margin;
                int bottom = layout.getHeight() - widget.bottomAnchor.margin;

                anchor.variable = system.createVariable(anchor);

                Anchor bottomAnchor = widget.bottomAnchor;
                bottomAnchor.variable = system.createVariable(bottomAnchor);
                system.addEquality(anchor.variable, top);
                system.addEquality(widget.bottomAnchor.variable, bottom);
                // The baseline is pinned at top plus baselineDistance, so a widget with visibility
                // 8 still gets a baseline variable.
                if (widget.baselineDistance > 0 || widget.visibility == 8) {
                    Anchor baselineAnchor = widget.baselineAnchor;
                    baselineAnchor.variable = system.createVariable(baselineAnchor);
                    system.addEquality(widget.baselineAnchor.variable, widget.baselineDistance + top);
                }
                widget.verticalState = 2;
                widget.y = top;
                int right = bottom - top;
                widget.height = right;
                int end = widget.minHeight;
                if (right < end) {
                    widget.height = end;
                }
            }
        }
    }
}
