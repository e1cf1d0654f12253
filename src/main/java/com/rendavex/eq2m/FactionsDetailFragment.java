/*
 * Lists the loaded character's factions from CharacterDetailActivity's static FACTIONS, one row
 * per entry with a name line and a stats line. It refreshes on resume and on each
 * "updateBroadcast" from the activity's local broadcaster, but draws only once that activity's
 * dataLoaded is true. The receiver is registered in onCreateView and removed in onDestroyView.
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

public class FactionsDetailFragment extends SherlockFragment implements AdapterView.OnItemClickListener {

	private View view;
	private Activity mActivity;
	private ListView lstOverview;
	private StatsListAdapter mStatsListAdapter;
	
	/**
	 * A single receiver instance per fragment, so the one that was registered is the one that gets
	 * unregistered.
	 */
	private BroadcastReceiver localUpdateReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
        	refreshData();
        }
    };
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_characterspells, null);
        
        IntentFilter mFilter = new IntentFilter("updateBroadcast");
        CharacterDetailActivity.mBroadcaster.registerReceiver(localUpdateReceiver, mFilter);
        
        // refreshData casts this to CharacterDetailActivity, so any other host fails inside the
        // caught block.
        mActivity = this.getSherlockActivity();
        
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
    	refreshData();
    }
	
	private void refreshData() {
		try {
			 // Until the data has loaded nothing is drawn; the next update broadcast calls this
			 // again.
			 if (((CharacterDetailActivity) mActivity).dataLoaded) {
				TextView resourceTitle = (TextView) view.findViewById(R.id.resourceTitle);
				lstOverview = (ListView) view.findViewById(R.id.list);
				lstOverview.setOnItemClickListener(this);
				this.registerForContextMenu(lstOverview);
				
				JSONObject name = CharacterDetailActivity.CHARACTER.getJSONObject("name");
				resourceTitle.setText(name.getString("first") +"'s Factions");
				
				// Rebuilt on each refresh because the adapter keeps the list object it was given,
				// and this picks up the current FACTIONS.
				mStatsListAdapter = new StatsListAdapter(mActivity);
                lstOverview.setAdapter(mStatsListAdapter);
				
			 }
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	/**
	 * This holder pairs two text views, unlike the title and icon holder used by the other lists.
	 */
	static class ListViewHolder {
        TextView title;
        TextView stats;
    }
	
	private static final class StatsListAdapter extends ArrayAdapter<String[]> {

        public StatsListAdapter(Context ctx) {
            super(ctx, R.layout.include_statsrow, CharacterDetailActivity.FACTIONS);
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

            // Field [0] is the faction name and [1] the text shown under it.
            viewHolder.title.setText(CharacterDetailActivity.FACTIONS.get(position)[0]);
            viewHolder.stats.setText(CharacterDetailActivity.FACTIONS.get(position)[1]);

            return v;
        }

    }
}
