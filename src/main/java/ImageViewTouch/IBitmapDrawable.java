/*
 * Lets callers obtain the Bitmap behind an implementing object.
 */
package ImageViewTouch;

import android.graphics.Bitmap;

public interface IBitmapDrawable {

	Bitmap getBitmap();
}
