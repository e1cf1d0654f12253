/*
 * Shows the favorite characters stored in the local database as a list of name and headshot rows,
 * and opens the detail screen for a tapped row. Each onResume starts a background load that
 * replaces the static CHARACTERS list and then, once the load finishes, builds a new adapter over
 * that list, so the list and the click handler read the same rows. A tap on the llDone area opens
 * CharacterSearchActivity, and the list reloads when this fragment resumes. Each row is an
 * Object[] holding the character key, the display name and the headshot image bytes.
 */
package com.rendavex.eq2m;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendavex.eq2m.classes.Global;

import java.util.ArrayList;

public class FavoritesFragment extends SherlockFragment implements AdapterView.OnItemClickListener {

    private Activity mActivity;
    private ListView lstOverview;
    private CharacterListAdapter mCharacterListAdapter;
    /**
     * Static, so it outlives the fragment instance; each refresh replaces the list rather than
     * clearing it, and onItemClick indexes it by adapter position.
     */
    private static ArrayList<Object[]> CHARACTERS = new ArrayList<Object[]>();
    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_characterlist, null);
        lstOverview = (ListView) view.findViewById(R.id.list);
        lstOverview.setOnItemClickListener(this);
        registerForContextMenu(lstOverview);
        mActivity = getSherlockActivity();
        LinearLayout llDone = (LinearLayout) view.findViewById(R.id.llDone);
        llDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(mActivity, CharacterSearchActivity.class);
				FavoritesFragment.this.startActivity(intent);				
			}
        });
        return view;
    }
    
    @Override
	public void onResume() {
		super.onResume();
		refreshData();
	}
	
    private void refreshData(){
		new AsyncTask<Void, Integer, Boolean>(){
			@Override
			protected void onPreExecute(){
				pd = new ProgressDialog(mActivity);
		        pd.setTitle("Please wait.");
		        pd.setMessage("Refreshing Favorites.");
		        pd.setCancelable(false);
		        pd.setIndeterminate(true);
		        pd.show();
			}
			
			@Override
			protected void onPostExecute(Boolean result){
		        // The dialog's window may be gone if the activity closed during the load, so a
		        // failed dismiss is ignored.
		        if (pd.isShowing()){
		        	try{
		        		pd.dismiss();	
		        	}catch(Exception e){}
		        }
		        // Built only after doInBackground has assigned CHARACTERS, since the constructor
		        // takes whichever list CHARACTERS refers to at that moment.
		        mCharacterListAdapter = new CharacterListAdapter(mActivity);
		        lstOverview.setAdapter(mCharacterListAdapter);
			}		
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try{
					// If getFavorites throws, the trace is printed and CHARACTERS keeps its
					// previous list, so the old rows are shown again.
					CHARACTERS = (ArrayList) Global.database.getFavorites();
				}catch(Exception e){ e.printStackTrace(); }
				return null;
			}
		}.execute();  
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Element 0 is the key handed to CharacterDetailActivity; the position fits CHARACTERS
		// because the adapter wraps that same list.
		String clickedChar = (String) CHARACTERS.get(position)[0];
        Intent intent = new Intent(mActivity, CharacterDetailActivity.class);
        intent.putExtra("characterKey", clickedChar);
        startActivity(intent);
	}
	
    private static final class CharacterListAdapter extends ArrayAdapter<Object[]> {

        public CharacterListAdapter(Context ctx) {
            super(ctx, R.layout.include_characterlistrow, CHARACTERS);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
        	CharacterSearchActivity.ListViewHolder viewHolder;
            if (v == null) {
                LayoutInflater mInflater = LayoutInflater.from(getContext());
                v = mInflater.inflate(R.layout.include_characterlistrow, null);
                viewHolder = new CharacterSearchActivity.ListViewHolder();
                viewHolder.title = (TextView) v.findViewById(R.id.title);
                viewHolder.icon = (ImageView) v.findViewById(R.id.headshot);
                v.setTag(viewHolder);
            } else {
                viewHolder = (CharacterSearchActivity.ListViewHolder) v.getTag();
            }
            viewHolder.title.setText((String) getItem(position)[1]);
            
            // Element 2 is decoded on every bind with no caching, so a headshot is decoded again
            // each time its row scrolls into view.
            byte[] bmpdata = (byte[]) getItem(position)[2];
            Bitmap headshot = BitmapFactory.decodeByteArray(bmpdata, 0, bmpdata.length, null);
            viewHolder.icon.setImageBitmap(headshot);
            return v;
        }
        
    }
    
}
