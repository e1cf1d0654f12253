/*
 * Shows a zoomable image for a resource whose id and type arrive as intent extras, or come from
 * the saved state after recreation. A placeholder paperdoll is shown at once. A background task
 * then fetches the character record, follows its attachments to the default paperdoll URL and
 * downloads that bitmap. On success the bitmap replaces the placeholder; on failure a toast is
 * shown and the activity closes.
 */
package com.rendavex.eq2m;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.rendavex.eq2m.classes.EQ2API;
import com.rendavex.eq2m.classes.Global;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.json.JSONObject;

public class ImageViewActivity extends Activity {
	public ImageViewTouch imageView;
	private EQ2API api;
	public static final String resourceKey = "resourceid";
	public static final String resourceTypeKey = "resourcetype";
	private String resourceid = "";
	private String resourcetype = "";
	private Bitmap bitmapResource;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageviewer);
        
        Bundle extras;
    	// A saved state takes priority over the intent; onSaveInstanceState writes the same two
    	// keys, so a rotation reloads the same resource.
    	if(savedInstanceState != null){
			extras = savedInstanceState;
		}else{
			extras = getIntent().getExtras();
		}
		
		resourceid = extras.getString(resourceKey);
		resourcetype = extras.getString(resourceTypeKey);
		
		api = new EQ2API(this);
		imageView = (ImageViewTouch) findViewById(R.id.image);
		Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paperdoll);
		imageView.setImageBitmap(myBitmap);
		loadImage();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(resourceKey, resourceid);
		outState.putString(resourceTypeKey, resourcetype);
	}

	private void loadImage() {
		new AsyncTask<Void, Integer, Boolean>(){
        	// Created when the task object is built on the main thread, before execute runs
        	// onPreExecute and shows it.
        	ProgressDialog pd = new ProgressDialog(ImageViewActivity.this);
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
		        pd.setTitle("Please wait.");
		        pd.setMessage("Loading Image...");
		        pd.setCancelable(false);
		        pd.setIndeterminate(true);
		        pd.show();
			}
			
			@Override
			protected void onPostExecute(Boolean result){
				try {
					pd.dismiss();
				} catch (Exception e) {
					// The window is gone when this screen was recreated or closed meanwhile.
				}
		        if(result) {
		        	imageView.setImageBitmap(bitmapResource);
		        }else{
		        	Toast.makeText(ImageViewActivity.this, "Failed to load image. Check network connectivity.", Toast.LENGTH_LONG).show();
		        	ImageViewActivity.this.finish();
		        }
			}
			
			@Override
			protected Boolean doInBackground(Void... voids) {
				Boolean b = false;
				try{
					// Only "character" triggers a fetch; any other type still reports success
					// without setting bitmapResource.
					if(resourcetype.equals("character")){
						// A missing key anywhere along attachments, paperdoll, paperdoll_default
						// or url throws JSONException, which lands in the catch below and makes
						// the task report failure.
						JSONObject character = api.getCharacterInfo(resourceid);
						JSONObject attachments = character.getJSONObject("attachments");
						JSONObject paperdoll = attachments.getJSONObject("paperdoll");
						JSONObject paperdoll_default = paperdoll.getJSONObject("paperdoll_default");
						String dollurl = paperdoll_default.getString("url");
						bitmapResource = Global.getBitmapFromURL(dollurl);
					}
					b = true;
				}catch(Exception e){
					EQ2MActivity.onFlurryError("ImageViewActivity", "loadImage", e.toString());
				}
				return b;
			}
		}.execute();
		
	}
}
