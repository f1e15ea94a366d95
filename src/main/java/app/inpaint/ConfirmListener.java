package app.inpaint;

import android.content.DialogInterface;

import base.CropState;

/**
 * Handles a dialog button press. Branch 0 saves the paint view's scroll and zoom into the
 * fragment's CropState and then pops the back stack. Any other branch value does nothing.
 */
public final class ConfirmListener implements DialogInterface.OnClickListener {

    public final int branch;
    public final InpaintFragment fragment;

    public ConfirmListener(InpaintFragment fragment, int branch) {
        this.branch = branch;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (branch) {
            case 0:
                InpaintFragment frag = fragment;
                CropState vm = frag.viewModel;
                // Scroll and zoom are read before popBackStack, while the fragment and its view
                // are still in place.
                vm.curScroll = frag.toolManager.mainPaintView.getAbsScroll();
                vm.curZoom = frag.toolManager.mainPaintView.getAbsZoom();
                frag.requireActivity().getSupportFragmentManager().popBackStack();
                break;
        }

    }
}
