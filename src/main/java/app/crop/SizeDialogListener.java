/*
 * Dialog button listener that reads a width and a height from two text fields and stores them as
 * the crop aspect ratio in the fragment's CropState.
 */
package app.crop;

import android.content.DialogInterface;
import android.widget.EditText;

import base.CropState;

public final class SizeDialogListener implements DialogInterface.OnClickListener {
   public final CropFragment fragment;
   public final EditText widthInput;
   public final EditText heightInput;

   public SizeDialogListener(CropFragment fragment, EditText widthInput, EditText heightInput) {
      this.fragment = fragment;
      this.widthInput = widthInput;
      this.heightInput = heightInput;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String w = this.widthInput.getText().toString();
      String h = this.heightInput.getText().toString();
      int wi;
      int hi;
      // Text that is not an integer, including empty text, makes the click do nothing.
      try {
         wi = Integer.parseInt(w);
         hi = Integer.parseInt(h);
      } catch (NumberFormatException e) {
         return;
      }
      // Zero or negative values are ignored. For example, 16 and 9 store aspectNom 16 and
      // aspectDenom 9, while 0 and 9 change nothing.
      if (wi >= 1 && hi >= 1) {
         CropState state = this.fragment.state;
         state.aspectNom = wi;
         state.aspectDenom = hi;
      }
   }
}
