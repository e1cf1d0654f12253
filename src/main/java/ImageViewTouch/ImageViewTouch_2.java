package ImageViewTouch;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The zoomable image view of the viewer layout; the zooming is the imagezoom library's.
 */
public class ImageViewTouch_2 extends ImageViewTouch {

	public ImageViewTouch_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
