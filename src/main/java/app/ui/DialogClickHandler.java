/*
 * One dialog button listener whose action is chosen by type at construction. Type 0 marks the
 * rating prompt as done in the given editor and opens the store page. Type 1 drops the editor's
 * undo and redo bitmaps and change count, then leaves the screen through MainActivity. Any other
 * type saves the inpaint tip checkbox state. payload and target hold different objects for each
 * type and are cast only inside onClick.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import base.CropState;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;

import app.editor.EditorFragment;



import prefs.AppPrefs;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
   public final int type;
   public final Object payload;
   public final Object target;

   public DialogClickHandler(Activity activity, SharedPreferences.Editor editor) {
      // type 0: rate now; once rated, the prompt is not shown again
      this.type = 0;
      this.payload = activity;
      this.target = editor;
   }

   public DialogClickHandler(Fragment fragment, Object payload, int type) {
      this.type = type;
      this.target = fragment;
      this.payload = payload;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch(this.type) {
      case 0:
         try {
            ((SharedPreferences.Editor)this.target).putBoolean("dontshowagain", true).commit();
            com.calroren.mycamera3.StorePage.open((Activity)this.payload);
         } catch (Exception e) {
            // failures are ignored
         }
         return;
      case 1:
         EditorFragment editor = (EditorFragment)this.target;
         CropState state = editor.viewModel;
         // Clearing the history before popping leaves the editor state with no undo or redo
         // bitmaps and a change count of 0.
         state.undoBitmap = null;
         state.redoBitmap = null;
         state.numChanges = 0;
         ((MainActivity)this.payload).popBackStackOrExit();
         return;
      default:
         app.inpaint.InpaintFragment fragment = (app.inpaint.InpaintFragment)this.target;
         Context context = fragment.requireContext();
         // payload is the dialog's content view here; the checkbox value is stored as it is, so an
         // unchecked box writes false.
         boolean checked = ((CheckBox)((View)this.payload).findViewById(R.id.dont_show_again)).isChecked();
         SharedPreferences.Editor prefsEditor = AppPrefs.getPrefs(context).edit();
         prefsEditor.putBoolean("inpaint_dontshowtip", checked);
         prefsEditor.apply();
      }

   }
}
