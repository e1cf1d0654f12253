/*
 * Lets the user search characters by name, shows the results with a portrait beside each name, and
 * opens the detail screen for a tapped result. A click on the search button starts a background
 * task. The task fetches the result rows and then downloads one portrait per row while a progress
 * dialog counts them. Only after a successful run does it swap the two static lists, CHARACTERS
 * and PORTRAITS, and bind a new adapter. getView and onItemClick both index those lists by the
 * same position, so the lists must stay the same length and in the same order.
 */
package com.rendavex.eq2m;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavex.eq2m.classes.EQ2API;
import com.rendavex.eq2m.classes.Global;

import java.util.ArrayList;

public class CharacterSearchActivity extends EQ2MActivity implements AdapterView.OnItemClickListener {
	
	private ProgressDialog pd;
	private CharacterListAdapter mCharacterListAdapter;
	private ListView lstOverview;
	
	private EQ2API api;
	
	/**
	 * Rows of the last successful search, kept in static fields so they outlive any one instance
	 * of the activity. In each row, [0] is the key sent to the detail screen, [1] is the shown
	 * name and [2] is the portrait URL. PORTRAITS holds the bitmap for each row at the same index.
	 */
	private static ArrayList<String[]> CHARACTERS = new ArrayList<String[]>();
	private static ArrayList<Bitmap> PORTRAITS = new ArrayList<Bitmap>();
	
	
	public static String CHARACTER;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Every search started from this screen goes through this one API object.
        api = new EQ2API(this);
        
        setContentView(R.layout.activity_charactersearch);
        
        // One dialog is reused by every search and dismissed in onDestroy if it is still up.
        pd = new ProgressDialog(CharacterSearchActivity.this);

        lstOverview = (ListView) this.findViewById(R.id.list);
        lstOverview.setOnItemClickListener(this);
        this.registerForContextMenu(lstOverview);
        
        final Button btnSearch = (Button) this.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the soft keyboard of the search box before the dialog appears.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.searchString)).getWindowToken(), 0);
				refreshData();
				
			}
        });
        
        final LinearLayout llDone = (LinearLayout) this.findViewById(R.id.llDone);
        llDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharacterSearchActivity.this.finish();
			}
		});
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // Dismissing only when the dialog is shown, and swallowing any failure, lets
        // super.onDestroy always run.
        if (pd.isShowing()) {
            try {
                pd.dismiss();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    private void refreshData() {

        // Each button click builds and runs a new task.
        new AsyncTask<Void, Integer, Boolean>() {
            // This search's results, handed to the list only in onPostExecute, so the rows on
            // screen keep reading the results they show while it runs.
            ArrayList<String[]> characters;
            ArrayList<Bitmap> portraits = new ArrayList<Bitmap>();

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // The index counts from zero, so with three results the first message reads "[0 of
                // 3]".
                pd.setMessage("Loading details. ["+values[0]+" of "+values[1]+"]");
            }
            
            @Override
            protected void onPreExecute() {
                pd.setTitle("Please wait.");
                pd.setMessage("Searching for characters...");
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (pd.isShowing()) {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                    }
                }
                // Both lists are replaced together so indexes line up again. A new adapter is
                // needed because an ArrayAdapter keeps the list object it was built with, and
                // reassigning CHARACTERS does not change it.
                if (result) {
                    CHARACTERS = characters;
                    PORTRAITS = portraits;
                    mCharacterListAdapter = new CharacterListAdapter(CharacterSearchActivity.this);
                    lstOverview.setAdapter(mCharacterListAdapter);
                } else {
                    Toast.makeText(CharacterSearchActivity.this, "Search failed. Check network connectivity." , Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                	
                	// Sends the search text as an analytics event; onFlurryEvent does nothing when
                	// analytics is off.
                	EQ2MActivity.onFlurryEvent("Character Search: "+((EditText) findViewById(R.id.searchString)).getText().toString());
                    
                    // This is all on a background thread - no drawing to UI here
                    characters = api.SearchCharacters(((EditText) findViewById(R.id.searchString)).getText().toString());
                    // Portraits are built from scratch so their positions line up with the new
                    // characters.

                    for (int i =0; i < characters.size(); i++) {
                    	publishProgress(i, characters.size());
                    	// Fetched here, one per result, so getView only reads stored bitmaps. Any
                    	// exception ends the search with false, which shows the failure toast and
                    	// leaves the shown results as they are.
                    	portraits.add(Global.getBitmapFromURL( characters.get(i)[2]));
                    }

                    return true;
                } catch (Exception e) {
                	// Reports the exception to analytics when enabled, then returns false so
                	// onPostExecute shows the toast.
                	EQ2MActivity.onFlurryError("CharacterSearchActivity", "refreshData", e.toString());
                    return false;
                }
            }

        }.execute();
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The position is the index into CHARACTERS, the same list the current adapter shows.
    	String clickedChar = CHARACTERS.get(position)[0];
    	
    	Intent intent = new Intent(CharacterSearchActivity.this, CharacterDetailActivity.class);
		intent.putExtra("characterKey", clickedChar);
        startActivity(intent);
	}
    
    /**
     * Also used by the equipment list adapter, which needs the same title and icon pair.
     */
    static class ListViewHolder {
        TextView title;
        ImageView icon;
    }
    
    private static final class CharacterListAdapter extends ArrayAdapter<String[]> {

        public CharacterListAdapter(Context ctx) {
            super(ctx, R.layout.include_characterlistrow, CHARACTERS);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
        	ListViewHolder viewHolder;
            // A row is inflated only when there is no recycled view; the holder kept in its tag
            // saves the view lookups on reuse.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.include_characterlistrow, null);
                viewHolder = new ListViewHolder();
                viewHolder.title = (TextView) v.findViewById(R.id.title);
                viewHolder.icon = (ImageView) v.findViewById(R.id.headshot);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) v.getTag();

            }
            	
            viewHolder.title.setText(CHARACTERS.get(position)[1]);

            // This relies on PORTRAITS having an entry for every index in CHARACTERS.
            viewHolder.icon.setImageBitmap(PORTRAITS.get(position));

            return v;
        }
    }
}
