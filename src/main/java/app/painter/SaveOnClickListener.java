/*
 * Answers PainterFragment's leave-confirm dialog according to type. Type 0 records the paint
 * view's scroll and zoom in the fragment's state and pops the back stack, leaving state.bitmap as
 * it was. Type 1 does nothing, so the dialog just closes.
 */
package app.painter;

import android.content.DialogInterface;

public final class SaveOnClickListener implements DialogInterface.OnClickListener {

    public final PainterFragment owner;

    public final int type;

    public SaveOnClickListener(PainterFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(type)
        {
        case 0: {
            PainterFragment fragment = owner;
            fragment.state.curScroll = fragment.painter.mainPaintView.getAbsScroll();
            fragment.state.curZoom = fragment.painter.mainPaintView.getAbsZoom();
            fragment.requireActivity().getSupportFragmentManager().popBackStack();
            break;
        }
        case 1: {
            break;
        }
        }
    }

}
