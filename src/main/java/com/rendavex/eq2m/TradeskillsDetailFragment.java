/*
 * Shows the character's tradeskills from CharacterDetailActivity.TRADESKILLS as title/value rows
 * under a "name.first's Tradeskills" heading. refreshData rebuilds the list; onResume calls it,
 * and so does the "updateBroadcast" receiver. Nothing happens while the activity's dataLoaded flag
 * is false. The receiver is registered along with the view in onCreateView and unregistered in
 * onDestroyView.
 */
package com.rendavex.eq2m;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import org.json.JSONObject;

public class TradeskillsDetailFragment extends SherlockFragment  implements AdapterView.OnItemClickListener {
	private Activity mActivity;
	private View view;
	private ListView lstOverview;
	private StatsListAdapter mStatsListAdapter;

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
		// If data is not yet loaded at this point, the list stays empty until the activity sends
		// updateBroadcast.
		refreshData();
	}
	
	/**
	 * Uses view and mActivity set in onCreateView. Exceptions such as a failed cast or a missing
	 * name.first are printed, and the list keeps its previous adapter.
	 */
	private void refreshData() {
		try {
			if (((CharacterDetailActivity) mActivity).dataLoaded) {
				TextView resourceTitle = (TextView) view
						.findViewById(R.id.resourceTitle);
				lstOverview = (ListView) view.findViewById(R.id.list);
				
				 lstOverview.setOnItemClickListener(TradeskillsDetailFragment.this);
				 registerForContextMenu(lstOverview);
				 
				JSONObject name = CharacterDetailActivity.CHARACTER
						.getJSONObject("name");

				resourceTitle.setText(
						name.getString("first")+"'s Tradeskills");

				// A fresh adapter on each refresh binds to whichever list TRADESKILLS currently
				// refers to.
				mStatsListAdapter =  new StatsListAdapter(mActivity);
				lstOverview.setAdapter(mStatsListAdapter);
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	static class ListViewHolder {
	    TextView title;
	    TextView stats;
	}

	private static final class StatsListAdapter extends ArrayAdapter<String[]> {
		public StatsListAdapter(Context ctx) {
			// Each TRADESKILLS element is read as a String array with at least two entries: 0 for
			// title and 1 for statstext.
			super(ctx, R.layout.include_statsrow, CharacterDetailActivity.TRADESKILLS);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ListViewHolder viewHolder;
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.include_statsrow, null);
				viewHolder = new ListViewHolder();
				viewHolder.title = (TextView) v.findViewById(R.id.title);
				viewHolder.stats = (TextView) v.findViewById(R.id.statstext);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) v.getTag();
			}
			
			viewHolder.title.setText(CharacterDetailActivity.TRADESKILLS.get(position)[0]);
			viewHolder.stats.setText(CharacterDetailActivity.TRADESKILLS.get(position)[1]);

			return v;
		}
	}
}
