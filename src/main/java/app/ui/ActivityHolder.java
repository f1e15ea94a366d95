package app.ui;

import androidx.fragment.app.FragmentManager;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;

/** Keeps MainActivity's current screen and Up button right after the back stack changes, and on a
 * (re)creation, when MainActivity calls it once. */
public final class ActivityHolder implements FragmentManager.OnBackStackChangedListener {
   /**
    * This is a strong reference: the activity stays in memory while the holder does.
    */
   public final MainActivity activity;

   public ActivityHolder(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onBackStackChanged() {
      activity.onFragmentChanged(activity.getSupportFragmentManager().findFragmentById(R.id.container));
   }
}
