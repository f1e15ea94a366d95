/*
 * The int argument is ignored by both constructors, and onClick has no effect.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

   public NoOpClickListener() {
   }

   public NoOpClickListener(int variant) {
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
