/*
 * Shows the character's spellbook as rows with a name, a bracketed second field and an icon, and
 * opens a dialog with fuller text when a row is tapped. The data comes from
 * CharacterDetailActivity.SPELLS. refreshData builds the list from onResume and again each time
 * the "updateBroadcast" receiver fires, but only once the activity's dataLoaded flag is set. The
 * receiver lives from onCreateView to onDestroyView.
 */
package com.rendavex.eq2m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendavex.eq2m.classes.Global;

import org.json.JSONObject;

public class SpellsDetailFragment extends SherlockFragment  implements AdapterView.OnItemClickListener {
	private Activity mActivity;
	private View view;
	private ListView lstOverview;
	private SpellListAdapter mSpellListAdapter;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    						Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_characterspells, null);
        
        // 1. Create a filter for the broadcast intent
        IntentFilter mFilter = new IntentFilter("updateBroadcast");  
 
        // 2. Register that filter for the mBroadcaster
        CharacterDetailActivity.mBroadcaster.registerReceiver(localUpdateReceiver, mFilter);
        mActivity = getSherlockActivity();
       
        return view;
    }

    @Override
    public void onDestroyView() {
        // The receiver registered in onCreateView goes with the view.
        CharacterDetailActivity.mBroadcaster.unregisterReceiver(localUpdateReceiver);
        super.onDestroyView();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// refreshData already catches its own exceptions; this catch swallows anything else thrown
		// here on resume.
		try {
			refreshData();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Depends on view and mActivity from onCreateView. A failed cast or a missing name.first is
	 * printed, and the list is left unchanged.
	 */
	private void refreshData() {
		try {
			if (((CharacterDetailActivity) mActivity).dataLoaded) {
				TextView resourceTitle = (TextView) view
						.findViewById(R.id.resourceTitle);
				lstOverview = (ListView) view.findViewById(R.id.list);

				lstOverview.setOnItemClickListener(SpellsDetailFragment.this);
				registerForContextMenu(lstOverview);
				 
				JSONObject name = CharacterDetailActivity.CHARACTER
						.getJSONObject("name");

				resourceTitle.setText(
						name.getString("first")+"'s Spellbook");
				mSpellListAdapter = new SpellListAdapter(mActivity);
				lstOverview.setAdapter(mSpellListAdapter);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	 private BroadcastReceiver localUpdateReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {   
		    	refreshData();
		    }
	 };
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
		new AlertDialog.Builder(mActivity)
		.setTitle(CharacterDetailActivity.SPELLS.get(position)[0]+" ("+CharacterDetailActivity.SPELLS.get(position)[1]+")")
		.setMessage(CharacterDetailActivity.SPELLS.get(position)[2])
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		
		})
  
		.create()
		.show();

	}
	
	private static final class SpellListAdapter extends ArrayAdapter<String[]> {
		public SpellListAdapter(Context ctx) {
			// Backed by CharacterDetailActivity.SPELLS with the equipment row layout. getView
			// reads indices 0, 1 and 6 of each entry, and the click handler reads index 2.
			super(ctx, R.layout.include_equipmentrow, CharacterDetailActivity.SPELLS);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Borrows CharacterSearchActivity.ListViewHolder for its title and icon fields, which
			// are stored as the row's tag on first inflate.
			CharacterSearchActivity.ListViewHolder viewHolder;
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.include_equipmentrow, null);
				viewHolder = new CharacterSearchActivity.ListViewHolder();
				viewHolder.title = (TextView) v.findViewById(R.id.title);
				viewHolder.icon = (ImageView) v.findViewById(R.id.icon);
				v.setTag(viewHolder);
			} else {
				viewHolder = (CharacterSearchActivity.ListViewHolder) v.getTag();
			}
			
			viewHolder.title.setText(CharacterDetailActivity.SPELLS.get(position)[0]+" ("+CharacterDetailActivity.SPELLS.get(position)[1]+")");
			try
			{
				// The bitmap is loaded through Global.getBitmapFromURL on every bind, recycled
				// rows included. Any exception, including an entry shorter than seven fields,
				// clears the icon, so a recycled row does not show the previous entry's image.
				viewHolder.icon.setImageBitmap(Global.getBitmapFromURL(CharacterDetailActivity.SPELLS.get(position)[6]));
			}
			catch (Exception e)
			{
				viewHolder.icon.setImageBitmap(null);
			}

			return v;
		}
	}
}
