/*
 * Redraws a home screen widget on each start command, showing a downloaded signature image with
 * the current time and date centered in a 30 px band beneath it. The bitmaps, the last-download
 * time and the loading flag are static, so they last across start commands while the process
 * lives. With no image yet, or with the update flag set, a call only starts a background download.
 * Later calls draw and push the picture and start a fresh download about once an hour.
 */
package com.rendavex.eq2m.classes;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.rendavex.eq2m.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimerService extends Service {
	
    
    public static final String[] EVENT_PROJECTION = new String[] {
        "calendar_id",
        "title",
        "description",
        "eventLocation",
        "begin",
        "end",
    };
    
	private static long now = 0;
	private static Bitmap sigBitmap = null;
	private static Bitmap displayBitmap = null;
	private static long lastUpdate = 0;
	private static String  EQ2WireSigImageURL = "";
	private static Paint paint = new Paint();
	private static Typeface tfb = Typeface.DEFAULT_BOLD;
	public static boolean loadingImage = false;
	
	@Override
	public void onCreate() {
		super.onCreate();		
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	updateUI();
    	return super.onStartCommand(intent, flags, startId);
    }
	
    @Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
    private void updateUI() {
    	
    	RemoteViews view = new RemoteViews(getPackageName(), R.layout.widget_main);
    	ComponentName thisWidget = new ComponentName(
    			getApplicationContext(), EQ2GOWidget.class);
    	AppWidgetManager manager = AppWidgetManager.getInstance(
    			getApplicationContext()
    			);
                
        // The try covers SharedPref not being set up; the previous URL, or the empty initial one,
        // then stays.
        try {
        	EQ2WireSigImageURL = SharedPref.getWidgetSignatureURL();
        } catch (Exception err) {
        }
        // fall back to a default signature when none is set
        if (EQ2WireSigImageURL.trim().equals("")) {
        	EQ2WireSigImageURL = "http://u.eq2wire.com/sig/show/433793382578";
        }
        
        
        boolean needsUpdate = false;
        try {
        	needsUpdate = SharedPref.getWidgetUpdate();
        } catch (Exception err) {
        	
        }
        // On the first start command nothing is drawn; the image shows only after the download
        // finishes and another start command arrives.
        if (sigBitmap == null || needsUpdate) {
        	if (!loadingImage) {
        		getSigBitmap();
        	}
        } else {
        	
        	// Example: a 400x100 signature gives a 400x130 display bitmap with the text baseline
        	// at y 120.
        	if (displayBitmap == null) {
        		// init it
        		displayBitmap = Bitmap.createBitmap(sigBitmap.getWidth(), sigBitmap.getHeight() + 30, Bitmap.Config.ARGB_8888);
        	}             
	        // draw onto the display bitmap
	        Canvas myCanvas = new Canvas(displayBitmap);
	        
	        Calendar c = Calendar.getInstance();
	        now = c.getTimeInMillis();
	        SimpleDateFormat sdfdate = new SimpleDateFormat("h:mm  EEEE, MMMM dd yyyy");
	        
	        paint.setAntiAlias(true);
	        paint.setTypeface(tfb);
	        paint.setTextSize(26);
	        paint.setTextAlign(Paint.Align.LEFT);
	        paint.setStyle(Paint.Style.FILL);		        	        
	        paint.setColor(Color.parseColor("#640104"));
	        // The whole bitmap is filled first, so the band below the signature keeps this color
	        // behind the text.
	        myCanvas.drawRect(new Rect(0, 0, displayBitmap.getWidth(), displayBitmap.getHeight()), paint);
	        paint.setColor(Color.parseColor("#d5bc94"));
	        // The shadow affects only the text, because drawBitmap below gets a null Paint.
	        paint.setShadowLayer(3, 3, 3, Color.BLACK);
	        myCanvas.drawBitmap(sigBitmap, 0, 0, null);
	        
	        float timeWidth = paint.measureText(sdfdate.format(now));		        
	        
	        // Centering example: a 400 px width and 300 px of text start the text at x 50.
	        myCanvas.drawText(sdfdate.format(now), (displayBitmap.getWidth() - timeWidth) / 2, displayBitmap.getHeight() - 10, paint); // baseline 10 px above the bottom edge
	        
	
			// lastUpdate starts at 0, so the first drawing already passes this test and starts a
			// redownload; after that it repeats once more than 3,600,000 ms pass between draws.
			if (now - lastUpdate > (60 * 60 * 1000)) { // hour
				lastUpdate = now;
				if (loadingImage == false) {
					// update the image
					getSigBitmap();
				}
			}
			
			
	        view.setImageViewBitmap(R.id.image_info, displayBitmap);        
	        manager.updateAppWidget(thisWidget, view);
        }
	}
    

	public void getSigBitmap() {
	
		class UpdateSigTask extends AsyncTask<Void, Integer, Boolean> {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Runs on a worker thread and replaces the static bitmaps directly; nothing
					// posts back to the widget, so the new image appears on the next start
					// command.
					sigBitmap = Global.getSignatureBitmapFromURL(EQ2WireSigImageURL);
	        		displayBitmap = Bitmap.createBitmap(sigBitmap.getWidth(), sigBitmap.getHeight() + 30, Bitmap.Config.ARGB_8888);
	        		// The flag is cleared only after a successful download, so a failed one is
	        		// retried on the next start command.
	        		SharedPref.setWidgetUpdate(false);
					loadingImage = false;
				} catch (Exception err) {
					loadingImage = false;
					return false;
				}
				
				return true;
			}
						
		};
		
		// start the task; flagged before it starts, so another start command meanwhile adds no download
		loadingImage = true;
		new UpdateSigTask().execute();
	    		
		
	}

}
