/*
 * Runs callbacks for several unrelated screens through one class, choosing the behaviour from an
 * integer mode and an untyped target that the constructors set. Each method casts target to the
 * type it expects, such as a CountDownLatch, FileCleaner, CropFragment, SwipeDismissBehavior,
 * editing fragment or CameraActivityX. A call made on a dispatcher built for another target
 * therefore throws ClassCastException. Latch-based modes are released through cleanUpFiles or
 * onError. The camera constructor starts background work at once, and saveBestFrame works from the
 * activity's tempFiles and outputPath.
 */
package app.ui;

import app.files.FileCleaner;

import app.camera.ui.ProgressHandler;
import app.camera.ui.TaskThread;
import app.crop.CropFragment;
import app.crop.SizeDialogListener;
import app.inpaint.InpaintFragment;
import app.painter.PainterFragment;

import base.CropState;

import blur.BitmapBlurrer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.calroren.mycamerax.CameraActivityX;
import com.calroren.superpainter.PaintUtilsKt;
import com.calroren.superpainter.UndoRedoListener;
import com.calroren.superpainter.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;


public final class ActionDispatcher implements PopupMenu.OnMenuItemClickListener, UndoRedoListener {
   /**
    * Set by the constructors: 9 for the no-argument latch, 6 for a swipe behaviour, 1 for a toggle
    * group, 16 for the camera activity. cleanUpFiles expects 8 for a file cleaner, and setUndoRedo
    * expects 13 or 14 for the editing fragments.
    */
   public int mode;
   public Object target;

   public ActionDispatcher() {
      // A one-count latch, so the first cleanUpFiles call outside mode 8, or the first onError
      // call, releases every thread waiting on it.
      this.mode = 9;
      this.target = new CountDownLatch(1);
   }

   public ActionDispatcher(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   /**
    * target is the behavior, which dismissView asks. The clamps keep g and h within
    * [0, 1], leaving 0.1 and 0.6, and e is set to 0.
    */
   public ActionDispatcher(SwipeDismissBehavior behavior) {
      this.mode = 6;
      this.target = behavior;
      behavior.setStartAlphaSwipeDistance(0.1F);
      behavior.setEndAlphaSwipeDistance(0.6F);
      behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
   }

   public ActionDispatcher(MaterialButtonToggleGroup group) {
      this(1, group);
   }

   public ActionDispatcher(CameraActivityX activity) {
      this.mode = 16;
      this.target = activity;
      // Shows an indeterminate, non-cancelable progress dialog with an empty title before starting
      // the thread, so the activity must be able to show a dialog when this is constructed.
      ProgressHandler handler = new ProgressHandler(ProgressDialog.show(activity, "", activity.getString(R.string.mainMenuRotate), true), this);
      (new TaskThread(this, handler)).start();
   }

   /**
    * In mode 8 the result must be a List of file names to keep, and a result of another type
    * throws ClassCastException. In every other mode the result is ignored and the latch is counted
    * down.
    */
   public void cleanUpFiles(Object result) {
      switch(this.mode) {
      case 8:
         FileCleaner cleaner = (FileCleaner)this.target;
         List keptNames = (List)result;
         int currentVersion = cleaner.versionSource.getVersion();

         // Delete files that are no longer listed and were written by another version
         for (File file : (ArrayList<File>)cleaner.listFiles()) {
            // Both conditions must hold, so a listed file survives even at an old version, and an
            // unlisted file survives when it carries the current version.
            if (!keptNames.contains(file.getName()) && FileCleaner.readVersion(file, true) != currentVersion) {
               FileCleaner.deleteFile(file);
            }
         }

         return;
      default:
         ((CountDownLatch)this.target).countDown();
      }

   }

   public void onError(Exception e) {
      ((CountDownLatch)this.target).countDown();
   }

   public void onInitialized(Object metadata) {
   }

   @Override
   public boolean onMenuItemClick(MenuItem item) {
      // Three cases: the custom item opens a dialog, the free item clears the ratio, and any other
      // item is parsed as a preset ratio.
      int itemId = item.getItemId();
      if (itemId != R.id.crop_size_custom) {
         if (itemId != R.id.crop_size_free) {
            // Preset ratios are titled "width:height"
            String[] parts = item.getTitle().toString().split(":");
            CropState state = ((CropFragment)this.target).state;
            // A title of "16:9" sets the ratio to 16 over 9. A title without a colon throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            int ratioWidth = Integer.parseInt(parts[0]);
            int ratioHeight = Integer.parseInt(parts[1]);
            state.aspectNom = ratioWidth;
            state.aspectDenom = ratioHeight;
         } else {
            CropState state = ((CropFragment)this.target).state;
            // A numerator of -1 marks a free ratio, and the custom dialog below checks for this
            // value.
            state.aspectNom = -1;
            state.aspectDenom = 1;
         }
      } else {
         CropFragment fragment = (CropFragment)this.target;
         int defaultMode = CropFragment.DEFAULT_MODE;
         AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
         View view = fragment.requireActivity().getLayoutInflater().inflate(R.layout.dialog_crop, null);
         EditText widthText = (EditText)view.findViewById(R.id.dimension_width);
         EditText heightText = (EditText)view.findViewById(R.id.dimension_height);
         Pair ratio = fragment.state.getRatio();
         String heightValue;
         // A free ratio has no numbers to show, so the fields are prefilled with 1 and 1.
         // Otherwise they show the current ratio, e.g. 4 and 3.
         if ((Integer)ratio.first == -1) {
            widthText.setText("1");
            heightValue = "1";
         } else {
            widthText.setText(Integer.toString((Integer)ratio.first));
            heightValue = Integer.toString((Integer)ratio.second);
         }

         heightText.setText(heightValue);
         builder.setView(view);
         // Only the OK button gets a listener, which receives the two text fields and reads their
         // values when pressed.
         builder.setPositiveButton(android.R.string.ok, new SizeDialogListener(fragment, widthText, heightText));
         builder.show();
      }

      // Returns false for every item, so a click is never reported as consumed.
      return false;
   }

   public boolean dismissView(View view) {
      // When the behaviour refuses the view, nothing is moved and false is returned.
      if (((SwipeDismissBehavior)this.target).canSwipeDismissView(view)) {
         boolean isRtl;
         if (ViewCompat.getLayoutDirection(view) == 1) {
            isRtl = true;
         } else {
            isRtl = false;
         }

         // Material's SWIPE_DIRECTION_START_TO_END is 0, so towardsStart is true only in RTL. A
         // 300-pixel-wide view moves by 300 in LTR and by -300 in RTL.
         int direction = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END;
         // The view moves left when the direction is 0 in RTL or 1 in LTR, and right otherwise, always by one
         // full width.
         boolean towardsStart = direction == 0 && isRtl || direction == 1 && !isRtl;
         int offset;
         if (towardsStart) {
            offset = -view.getWidth();
         } else {
            offset = view.getWidth();
         }

         ViewCompat.offsetLeftAndRight(view, offset);
         // The jump and the fade happen at once, with no animation, and the listener is told only
         // after both.
         view.setAlpha(0.0F);
         SwipeDismissBehavior.OnDismissListener listener = ((SwipeDismissBehavior)this.target).getListener();
         if (listener != null) {
            listener.onDismiss(view);
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public void setUndoRedo(boolean canUndo, boolean canRedo) {
      // Mode 13 targets an InpaintFragment, 14 a PainterFragment and any other mode a
      // ShapeMenuHolder. Nothing happens before the options menu exists.
      switch(this.mode) {
      case 13:
         Menu editorMenu = ((InpaintFragment)this.target).optionsMenu;
         if (editorMenu != null) {
            MenuItem undoItem = editorMenu.findItem(R.id.miUndo);
            MenuItem redoItem = ((InpaintFragment)this.target).optionsMenu.findItem(R.id.miRedo);
            if (undoItem != null) {
               undoItem.setEnabled(canUndo);
               if (canUndo) {
                  undoItem.setIcon(R.drawable.menu_undo);
               } else {
                  // A fully transparent drawable hides the icon of a disabled item while the item
                  // stays in the menu.
                  undoItem.setIcon(new ColorDrawable(0));
               }
            }

            if (redoItem != null) {
               redoItem.setEnabled(canRedo);
               if (canRedo) {
                  redoItem.setIcon(R.drawable.menu_redo);
               } else {
                  redoItem.setIcon(new ColorDrawable(0));
               }
            }
         }
         break;
      case 14:
         Menu painterMenu = ((PainterFragment)this.target).optionsMenu;
         if (painterMenu != null) {
            MenuItem undoItem = painterMenu.findItem(R.id.miUndo);
            MenuItem redoItem = ((PainterFragment)this.target).optionsMenu.findItem(R.id.miRedo);
            if (undoItem != null) {
               undoItem.setEnabled(canUndo);
               if (canUndo) {
                  undoItem.setIcon(R.drawable.menu_undo);
               } else {
                  undoItem.setIcon(new ColorDrawable(0));
               }
            }

            if (redoItem != null) {
               redoItem.setEnabled(canRedo);
               if (canRedo) {
                  redoItem.setIcon(R.drawable.menu_redo);
               } else {
                  redoItem.setIcon(new ColorDrawable(0));
               }
            }
         }
         break;
      default:
         // This branch, like mode 14, reads the target as a PainterFragment, and both branches do
         // the same work.
         Menu shapeMenu = ((PainterFragment)this.target).optionsMenu;
         if (shapeMenu != null) {
            MenuItem undoItem = shapeMenu.findItem(R.id.miUndo);
            MenuItem redoItem = ((PainterFragment)this.target).optionsMenu.findItem(R.id.miRedo);
            if (undoItem != null) {
               undoItem.setEnabled(canUndo);
               if (canUndo) {
                  undoItem.setIcon(R.drawable.menu_undo);
               } else {
                  undoItem.setIcon(new ColorDrawable(0));
               }
            }

            if (redoItem != null) {
               redoItem.setEnabled(canRedo);
               if (canRedo) {
                  redoItem.setIcon(R.drawable.menu_redo);
               } else {
                  redoItem.setIcon(new ColorDrawable(0));
               }
            }
         }
      }

   }

   public void saveBestFrame() {
      // Requires mode 16. A null tempFiles list throws NullPointerException from the Kotlin null
      // check.
      CameraActivityX activity = (CameraActivityX)this.target;
      ArrayList frames = activity.tempFiles;
      kotlin.jvm.internal.Intrinsics.checkNotNull(frames);
      String outputPath = ((CameraActivityX)this.target).outputPath;
      int count = frames.size();
      // The middle frame is the fallback, e.g. index 2 of 5 frames. It is kept if scoring fails at
      // once or no frame scores above 0.
      int bestIndex = count / 2;

      // Score the 480x480 centre of every frame and keep the highest scoring one
      try {
         BitmapBlurrer blurrer = new BitmapBlurrer(1);
         blurrer.prepare(activity);
         float bestScore = 0.0F;

         for(int i = 0; i < count; ++i) {
            Bitmap bitmap = BitmapFactory.decodeFile((String)frames.get(i));
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Crops a 480 by 480 square from the centre, e.g. from (720, 300) in a 1920 by 1080
            // frame. A frame smaller than 480 on either side makes createBitmap throw, which ends
            // scoring with the best index found so far.
            Bitmap center = Bitmap.createBitmap(bitmap, (width - 480) / 2, (height - 480) / 2, 480, 480);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(center, "bm");
            float score = PaintUtilsKt.bitmapDifference(blurrer, center);
            // The strict comparison keeps the earlier frame on ties, and a frame scoring 0 or less
            // never replaces the fallback.
            if (score > bestScore) {
               bestIndex = i;
               bestScore = score;
            }
         }

         blurrer.release();
      } catch (Throwable e) {
      }

      // With no frames this throws IndexOutOfBoundsException, because the call sits outside both
      // try blocks.
      String bestPath = (String)frames.get(bestIndex);

      try {
         InputStream input = new FileInputStream(new File(bestPath));
         OutputStream output = new FileOutputStream(new File(outputPath));
         // Copies in 1024-byte chunks until read returns -1 at end of file. Any I/O error is
         // swallowed, which can leave the output file partly written.
         byte[] buffer = new byte[1024];

         for(int read = input.read(buffer); read > 0; read = input.read(buffer)) {
            output.write(buffer, 0, read);
         }

         input.close();
         output.close();
      } catch (Exception e) {
      }

   }
}
