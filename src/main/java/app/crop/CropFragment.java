/*
 * Lets the user pick the four corners of a crop area over a photo, as a rectangle or a free
 * quadrilateral. onViewCreated reads the shared CropState from the activity-scoped ViewModel,
 * decodes the image from originUri, reapplies the saved rotation, and shows saved or default
 * corners, sometimes starting DetectTask. The buttons start RotateTask or DetectTask, open the
 * aspect-ratio popup, or apply the result. Corners are integer points normalized to 0..10000 on
 * each image axis, in top-left, top-right, bottom-right, bottom-left order. saveCorners writes the
 * final corners and bitmap into CropState and hands over to the editor screen.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import app.ui.ActionDispatcher;

import anim.CornerAnimation;

import androidx.fragment.app.Fragment;
import base.CropState;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;
import com.calroren.mycamera3.ui.croper.CroperView;

import androidx.appcompat.widget.PopupMenu;

import app.ui.CloseRequest;
import app.ui.TouchAnimator;
import app.ui.TouchCallback;

import util.CropModeUtil;

public class CropFragment extends Fragment implements CropCallback, View.OnClickListener, TouchCallback {
   public static final int DEFAULT_MODE;
   public Menu menu;
   public CroperView croperView;
   /**
    * Starts at 2, the same value DetectTask sets after a successful detection. The mode button
    * passes it through CropModeUtil.ordinal to choose what it does.
    */
   public int cropMode = 2;
   /**
    * Activity-scoped CropState shared with other screens. It is assigned in onViewCreated, so it
    * is null until the view exists.
    */
   public CropState state;

   static {
      DEFAULT_MODE = 0;
   }

   // Rotates the normalized corners around the centre and renumbers them to match the new orientation.
   public static void rotatePoints(CropFragment fragment, Point[] points, float degrees) {
      if (degrees != 0.0F) {
         float[] fs = new float[8];
         int start = 0;

         int i;
         for(i = 0; i < 4; ++i) {
            fs[i * 2] = (float)points[i].x;
            fs[i * 2 + 1] = (float)points[i].y;
         }

         // The pivot 5000,5000 is the centre of the normalized space, so rotated corners stay
         // inside 0..10000.
         Matrix matrix = new Matrix();
         matrix.postRotate(degrees, 5000.0F, 5000.0F);
         matrix.mapPoints(fs);
         // At 90 degrees, rotated corner i moves to slot i+1 and the last one wraps to slot 0,
         // which keeps top-left first. Example: top-left 2500,2500 rotates clockwise to 7500,2500
         // and is stored as corner 1, top-right. At 270 degrees the shift runs the other way: i
         // goes to i-1 and corner 0 goes to slot 3.
         if (degrees < 180.0F) {
            for(i = start; i < 4; ++i) {
               if (i < 3) {
                  // Adding 0.5 before the int cast rounds to the nearest integer, because these
                  // coordinates are non-negative.
                  points[i + 1].x = (int)(fs[i * 2] + 0.5);
                  points[i + 1].y = (int)(fs[i * 2 + 1] + 0.5);
               } else {
                  points[0].x = (int)(fs[i * 2] + 0.5);
                  points[0].y = (int)(fs[i * 2 + 1] + 0.5);
               }
            }
         } else {
            for(i = start; i < 4; ++i) {
               if (i > 0) {
                  points[i - 1].x = (int)(fs[i * 2] + 0.5);
                  points[i - 1].y = (int)(fs[i * 2 + 1] + 0.5);
               } else {
                  points[3].x = (int)(fs[i * 2] + 0.5);
                  points[3].y = (int)(fs[i * 2 + 1] + 0.5);
               }
            }
         }
      }

   }

   /**
    * Returns b itself when degrees is 0. Otherwise it returns a new rotated bitmap and recycles b,
    * so callers must stop using the input after any non-zero rotation. createBitmap shifts the
    * rotated bounds back to the origin, which is why rotating around 0,0 gives a usable bitmap.
    */
   public static Bitmap rotateBitmap(Bitmap b, float degrees) {
      if (degrees == 0.0F) {
         return b;
      } else {
         Matrix matrix = new Matrix();
         matrix.postRotate(degrees, 0.0F, 0.0F);
         Bitmap rb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
         b.recycle();
         return rb;
      }
   }

   /**
    * canHandle never handles a CloseRequest; closing is done in shouldIntercept.
    */
   @Override
   public final boolean canHandle(CloseRequest request) {
      return false;
   }

   @Override
   public final boolean isReady() {
      return true;
   }

   @Override
   public final void onClick(View v) {
      int id = v.getId();
      switch (id) {
         // Apply falls through to default's break, and saveCorners leaves this screen.
         case R.id.apply:
            this.saveCorners();
         default:
            break;
         case R.id.mode:
            // Ordinal 0 runs detection on the current bitmap. Ordinal 1 resets the corners to the
            // full frame, then switches the icon and sets cropMode to 1, but only once
            // canCalculate is set, which DetectTask does on success. Any other ordinal does
            // nothing.
            switch (CropModeUtil.ordinal(this.cropMode)) {
               case 0:
                  DetectTask dt = new DetectTask(this, this.croperView.getBitmap());
                  dt.execute(new Void[0]);
                  break;
               case 1:
                  // Full frame in normalized units, from 0,0 to 10000,10000, in corner order.
                  this.applyCorners(new int[]{0, 0, 10000, 0, 10000, 10000, 0, 10000});
                  if (this.state.canCalculate) {
                     ((ImageButton)this.getView().findViewById(R.id.mode)).setImageResource(R.drawable.ic_action_field);
                     this.cropMode = 1;
                  }
            }
            break;
         case R.id.rotate_left:
         case R.id.rotate_right:
            Bitmap b = this.croperView.getBitmap();
            RotateTask t;
            // Mode 0 turns the image left (270 degrees) and mode 1 turns it right (90 degrees).
            if (id == R.id.rotate_left) {
               t = new RotateTask(this, b, 0);
            } else {
               t = new RotateTask(this, b, 1);
            }

            t.execute(new Void[0]);
            break;
         case R.id.size:
            PopupMenu popupMenuHelper = new PopupMenu(this.requireActivity(), this.getView().findViewById(id));
            popupMenuHelper.inflate(R.menu.size);
            popupMenuHelper.setOnMenuItemClickListener(new ActionDispatcher(12, this));
            // A ratio whose first value is -1 means free cropping. Otherwise the matching
            // fixed-ratio item is checked, or the custom item if none matches.
            if ((Integer)this.state.getRatio().first == -1) {
               popupMenuHelper.getMenu().findItem(R.id.crop_size_free).setChecked(true);
            } else {
               Menu builder = popupMenuHelper.getMenu();
               int itemCount = builder.size();
               Pair<Integer, Integer> size = this.state.getRatio();
               boolean customExists = false;

               for(int i = 0; i < itemCount; ++i) {
                  String title = builder.getItem(i).getTitle().toString();
                  // Every item other than custom and free must have a title of the form int:int,
                  // or parseInt throws. Example: ratio 16,9 checks the item titled 16:9.
                  if (builder.getItem(i).getItemId() != R.id.crop_size_custom && builder.getItem(i).getItemId() != R.id.crop_size_free) {
                     String[] parts = title.split(":");
                     if (Integer.parseInt(parts[0]) == (Integer)size.first && Integer.parseInt(parts[1]) == (Integer)size.second) {
                        builder.getItem(i).setChecked(true);
                        customExists = true;
                     }
                  }
               }

               if (!customExists) {
                  MenuItem item = builder.findItem(R.id.crop_size_custom);
                  item.setChecked(true);
                  // The custom item shows the current ratio in its title; for example, a 5,7 ratio
                  // with no matching item appends (5:7).
                  item.setTitle(item.getTitle().toString() + "(" + size.first + ":" + size.second + ")");
               }
            }

            popupMenuHelper.show();
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
      setHasOptionsMenu(true);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_crop, container, false);
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.menu_crop, menu);
      // Kept so setRectModeMenu can update the check marks later; onDestroyOptionsMenu clears it.
      this.menu = menu;
   }

   @Override
   public final void onDestroyOptionsMenu() {
      this.menu = null;
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      boolean result;
      switch (item.getItemId()) {
         // Both mode items go through setRectModeMenu, which sets both the view's mode and the
         // check marks. Returning true marks the item as handled.
         case R.id.crop_rect_mode:
            this.setRectModeMenu(true);
            result = true;
            break;
         case R.id.crop_persp_mode:
            this.setRectModeMenu(false);
            result = true;
            break;
         default:
            result = false;
      }

      return result;
   }

   @Override
   public final void onPrepareOptionsMenu(Menu menu) {
      // The two items work as a pair: exactly one is checked, matching the view's current mode.
      boolean rect = this.croperView.getRectMode();
      menu.findItem(R.id.crop_rect_mode).setChecked(rect);
      menu.findItem(R.id.crop_persp_mode).setChecked(!rect);
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      // The ViewModel is scoped to the activity, so this is the same CropState instance that the
      // activity's other fragments see.
      Uri uri = (this.state = new androidx.lifecycle.ViewModelProvider(this.requireActivity()).get(CropState.class)).originUri;
      this.croperView = (CroperView)this.getView().findViewById(R.id.croper_view);
      this.croperView.setCallback(this);

      // Try-with-resources closes the stream, and any failure while loading or showing the image
      // goes to the catch block.
      try (java.io.InputStream in = this.requireActivity().getContentResolver().openInputStream(uri)) {
         Bitmap bitmap = BitmapFactory.decodeStream(in);
         // Reapplies the angle saved by earlier rotations so that the image lines up with the
         // stored corners.
         bitmap = rotateBitmap(bitmap, this.state.angle);
         this.croperView.setImageBitmap(bitmap);
         Point[] corners = this.state.corners;
         if (corners == null) {
            // The default corners form the centred middle square, from 25% to 75% of each axis, in
            // corner order.
            Point[] defaults = new Point[]{new Point(2500, 2500), new Point(7500, 2500), new Point(7500, 7500), new Point(2500, 7500)};
            this.croperView.setCorners(defaults);
            this.state.corners = defaults;
            this.cropMode = 2;
            // Images from the camera get automatic detection; all other images start in rectangle
            // mode.
            if (this.state.fromCamera) {
               DetectTask detectTask = new DetectTask(this, bitmap);
               detectTask.execute(new Void[0]);
            } else {
               this.setRectModeMenu(true);
            }
         } else {
            // Saved corners are restored unchanged, which keeps earlier edits and rotations.
            this.croperView.setCorners(corners);
            this.state.corners = corners;
         }
      } catch (Exception e) {
         e.printStackTrace();
         // On failure the screen is left at once, and the view's current corners are passed on to
         // the editor.
         this.saveCorners();
      }

      this.getView().findViewById(R.id.rotate_left).setOnClickListener(this);
      this.getView().findViewById(R.id.rotate_right).setOnClickListener(this);
      this.getView().findViewById(R.id.mode).setOnClickListener(this);
      this.getView().findViewById(R.id.size).setOnClickListener(this);
      this.getView().findViewById(R.id.apply).setOnClickListener(this);
   }

   /**
    * Handles every close request by popping the back stack or exiting. The request must be a
    * MainActivity for the cast to succeed.
    */
   @Override
   public final boolean shouldIntercept(CloseRequest closeRequest) {
      ((MainActivity)closeRequest).popBackStackOrExit();

      return true;
   }

   /**
    * Takes 8 ints in normalized units, as x,y pairs in corner order. The view's current corners
    * are copied into target as the starting point. CornerAnimation then moves them toward the new
    * values, one step each time TouchAnimator runs on a Handler bound to the calling thread's
    * looper. state.corners gets the final values at once, before the animation finishes.
    */
   public final void applyCorners(int[] corners) {
      Point origin[] = new Point[4];
      Point target[] = new Point[4];
      for(int i = 0; i < 4; ++i) {
         origin[i] = new Point(corners[i * 2], corners[i * 2 + 1]);
      }

      for(int i = 0; i < 4; ++i) {
         target[i] = new Point();
      }

      this.croperView.copyCornersFrom(target);
      Point resulting[] = new Point[4];
      CornerAnimation animation = new CornerAnimation(this, corners, target, resulting);
      animation.step = 0;
      Handler handler = new Handler();
      TouchAnimator animator = new TouchAnimator(animation, handler);
      handler.post(animator);
      this.state.corners = origin;
   }

   /**
    * Copies the view's corners into four new Points and stores that one array as both corners and
    * cropPoints, together with the current bitmap. Only a MainActivity host switches to the
    * editor; any other host only has its state updated.
    */
   public final void saveCorners() {
      FragmentActivity activity = this.requireActivity();
      Point[] corners = new Point[4];
      for(int i = 0; i < 4; ++i) {
         corners[i] = new Point();
      }
      this.croperView.copyCornersFrom(corners);
      this.state.corners = corners;
      this.state.cropPoints = corners;
      this.state.bitmap = this.croperView.getBitmap();
      this.state.curZoom = -1.0F;
      if (activity instanceof MainActivity) {
         ((MainActivity) activity).showEditorFragment();
      }
   }

   /**
    * Updates the view first. The check marks change only while the options menu exists, because
    * menu is null before onCreateOptionsMenu and after onDestroyOptionsMenu.
    */
   public final void setRectModeMenu(boolean rectMode) {
      this.croperView.setRectMode(rectMode);
      if (this.menu != null) {
         this.menu.findItem(R.id.crop_rect_mode).setChecked(rectMode);
         this.menu.findItem(R.id.crop_persp_mode).setChecked(!rectMode);
      }
   }
}
