package app.ui;

import com.calroren.mycamera3.MainActivity;

public final class ActivityHolder {
   /**
    * This is a strong reference: the activity stays in memory while the holder does.
    */
   public final MainActivity activity;

   public ActivityHolder(MainActivity activity) {
      this.activity = activity;
   }

}
