/*
 * Shows an enlarged view of the image around the corner selected in a CroperView. A BitmapShader
 * over the view's sourceBitmap is attached to paint. updateMatrix sets that shader's matrix so the
 * selected corner's image point lands at translateX, translateY, enlarged by 1.5 times scale. When
 * that corner sits in the top third on the magnifier's own side, updateMatrix first calls
 * adjustTranslation to move the magnifier across.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;

import com.calroren.mycamera3.ui.croper.CroperView;

public final class Magnifier {
   public final BitmapShader shader;
   public final Bitmap crossBitmap;
   public final Paint paint;
   public final Matrix matrix;
   public final CroperView view;

   public boolean leftSide;
   public boolean initialized;
   public float scale;
   public float radius;
   public float translateX;
   public float translateY;
   public float maxX;
   public float minXBound;
   public float minX;

   public Magnifier(CroperView view) {
      this.view = view;
      this.initialized = false;
      // CLAMP repeats the edge pixels, so magnifying a corner at the image border shows stretched
      // edges rather than tiling.
      this.shader = new BitmapShader(view.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      this.matrix = new Matrix();
      this.paint = new Paint();
      this.paint.setShader(this.shader);
      this.crossBitmap = view.getCross();
   }

   // Moves the magnifier to the side away from the selected corner.
   public final void adjustTranslation() {
      boolean onLeft;
      // An x above 5000 is in the right half of the normalized space, so the magnifier goes left,
      // at least radius from the edge and no less than minXBound. Otherwise it goes right, at most
      // width minus radius and no more than maxX.
      if (this.view.corners[this.view.selectedIndex].x > 5000) {
         this.translateX = Math.max(this.radius, this.minXBound);
         onLeft = true;
      } else {
         this.translateX = Math.min((float)this.view.getWidth() - this.radius, this.maxX);
         onLeft = false;
      }

      this.leftSide = onLeft;
   }

   public final void updateMatrix() {
      // A selectedIndex of -1 means no corner is selected, and the matrix stays as it was.
      if (this.view.selectedIndex != -1) {
         Point p = this.view.corners[this.view.selectedIndex];
         // Converts normalized 0..10000 to image pixels; for example, x 2000 with imageWidth 1000
         // gives 200.
         float corner_x = (float)p.x * this.view.imageWidth / 10000.0F;
         float corner_y = (float)p.y * this.view.imageHeight / 10000.0F;
         Matrix m = this.matrix;
         m.reset();
         float scale = this.scale * 1.5F;
         // the corner would be hidden under the magnifier
         if (this.view.corners[this.view.selectedIndex].y < 3333) {
            // Only a corner in the top third that also lies in the magnifier's third triggers a
            // move: the left third when leftSide is set, the right third otherwise.
            if (this.leftSide ? this.view.corners[this.view.selectedIndex].x < 3333 : this.view.corners[this.view.selectedIndex].x > 6666) {
               this.adjustTranslation();
            }
         }

         m.postScale(scale, scale);
         // Places the scaled corner at translateX, translateY; for example, corner_x 200 with
         // scale 3 gives tx = translateX - 600.
         float tx = this.translateX - corner_x * scale;
         float ty = this.translateY - corner_y * scale;
         m.postTranslate(tx, ty);
         this.shader.setLocalMatrix(m);
      }

   }
}
