/*
 * Helpers for constraint layout solving. measureWidget pins a widget whose dimension behaviour is
 * 4 straight to the container's edges on each axis where the container's own behaviour is not 2.
 * It creates solver variables for the two opposite anchors, fixes them as equalities at margin and
 * at container size minus margin, then records the resulting position and size on the widget,
 * raising the size to its minimum when it falls short.
 */
package app.widgets;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

public abstract class LayoutMeasurer {

    public static final boolean[] measuredFlags = new boolean[3];

    public static final boolean hasFlag(int value, int flag) {
        // Every bit of flag must be present: hasFlag(6, 2) is true, while hasFlag(6, 3) is false
        // because bit 0 is missing.
        return (value & flag) == flag;
    }

    // Resolves match-parent widgets directly against the container bounds.
    public static void measureWidget(ConstraintWidgetContainer layout, LinearSystem system, ConstraintWidget widget) {
        // Both states start at -1 and become 2 only on an axis this method resolves, so the widget
        // shows which axes were handled.
        widget.horizontalState = -1;
        widget.verticalState = -1;

        int parentHorizontal = layout.dimensionBehaviors[0];
        int mode = widget.dimensionBehaviors[0];
        if (parentHorizontal != 2 && mode == 4) {
            ConstraintAnchor anchor = widget.leftAnchor;
            int left = anchor.margin;
            // For example, a container width of 400 with margins of 10 and 20 gives left 10, right
            // 380 and width 370.
            int right = layout.getWidth() - widget.rightAnchor.margin;

            anchor.variable = system.createVariable(anchor);

            ConstraintAnchor endAnchor = widget.rightAnchor;
            endAnchor.variable = system.createVariable(endAnchor);
            system.addEquality(anchor.variable, left);
            system.addEquality(widget.rightAnchor.variable, right);
            widget.horizontalState = 2;
            widget.x = left;
            int width = right - left;
            widget.width = width;
            int minWidth = widget.minWidth;
            // If the margins leave less than minWidth, width is raised to minWidth, while the
            // right-edge equality stays at the computed right.
            if (width < minWidth) {
                widget.width = minWidth;
            }
        }
        int parentVertical = layout.dimensionBehaviors[1];
        int verticalMode = widget.dimensionBehaviors[1];
        if (parentVertical != 2) {
            if (verticalMode == 4) {
                ConstraintAnchor anchor = widget.topAnchor;
                int top = anchor.margin;
                // Same arithmetic as the horizontal case, using the top and bottom margins against
                // the container height.
                int bottom = layout.getHeight() - widget.bottomAnchor.margin;

                anchor.variable = system.createVariable(anchor);

                ConstraintAnchor bottomAnchor = widget.bottomAnchor;
                bottomAnchor.variable = system.createVariable(bottomAnchor);
                system.addEquality(anchor.variable, top);
                system.addEquality(widget.bottomAnchor.variable, bottom);
                // The baseline is also fixed, at top + baselineDistance, when the widget has a
                // positive baseline distance or its visibility is 8.
                if (widget.baselineDistance > 0 || widget.visibility == 8) {
                    ConstraintAnchor baselineAnchor = widget.baselineAnchor;
                    baselineAnchor.variable = system.createVariable(baselineAnchor);
                    system.addEquality(widget.baselineAnchor.variable, widget.baselineDistance + top);
                }
                widget.verticalState = 2;
                widget.y = top;
                int height = bottom - top;
                widget.height = height;
                int minHeight = widget.minHeight;
                // As with the width, a height below minHeight is raised without changing the
                // bottom equality.
                if (height < minHeight) {
                    widget.height = minHeight;
                }
            }
        }
    }
}
