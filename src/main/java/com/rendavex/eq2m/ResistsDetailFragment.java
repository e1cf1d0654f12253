/*
 * Lists the resist values of the character loaded by CharacterDetailActivity, under a title built
 * from the character's first name. refreshData runs on onResume and on each "updateBroadcast" from
 * the activity's broadcaster. It changes nothing until the activity's dataLoaded flag is set, so
 * the list is filled by whichever of the two comes after loading. The receiver lives from
 * onCreateView to onDestroyView, and rows come from CharacterDetailActivity.RESISTS.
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

public class ResistsDetailFragment extends SherlockFragment implements AdapterView.OnItemClickListener{
	private Activity mActivity;
	private StatsListAdapter mStatsListAdapter;
	private View view;
	private ListView lstOverview;
	
	/**
	 * One receiver instance per fragment, kept so the unregister call matches the registration.
	 */
	private BroadcastReceiver localUpdateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        refreshData();
	    }
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_characterspells, null);
		IntentFilter mFilter = new IntentFilter("updateBroadcast");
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
	public void onResume(){
		super.onResume();
		refreshData();
	}
	
	private void refreshData(){
		try{
			// Needs a CharacterDetailActivity host; a wrong host, or a CHARACTER without
			// name.first, throws inside the try and is only printed.
			if(((CharacterDetailActivity) mActivity).dataLoaded) {
				TextView resourceTitle = (TextView) view.findViewById(R.id.resourceTitle);
				lstOverview = (ListView) view.findViewById(R.id.list);
				lstOverview.setOnItemClickListener(this);
				registerForContextMenu(lstOverview);
				JSONObject name = CharacterDetailActivity.CHARACTER.getJSONObject("name");
				resourceTitle.setText(name.getString("first") + "'s Resists");
				// Rebuilt on every refresh so the adapter wraps the RESISTS list current at that
				// moment.
				mStatsListAdapter = new StatsListAdapter(mActivity);
				lstOverview.setAdapter(mStatsListAdapter);				
			}
		}catch(Exception e){ e.printStackTrace(); }  		
	}
	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
	}
    
    static class ListViewHolder {
        TextView title;
        TextView stats;
    }

    private static final class StatsListAdapter extends ArrayAdapter<String[]> {

        public StatsListAdapter(Context ctx) {
            super(ctx, R.layout.include_statsrow, CharacterDetailActivity.RESISTS);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
        	ListViewHolder viewHolder;
            if (v == null) {
                LayoutInflater mInflater = LayoutInflater.from(getContext());
                v = mInflater.inflate(R.layout.include_statsrow, null);
                viewHolder = new ListViewHolder();
                viewHolder.title = (TextView) v.findViewById(R.id.title);
                viewHolder.stats = (TextView) v.findViewById(R.id.statstext);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) v.getTag();
            }
            // Element 0 of each RESISTS entry is the row title and element 1 its stats text.
            viewHolder.title.setText(CharacterDetailActivity.RESISTS.get(position)[0]);
            viewHolder.stats.setText(CharacterDetailActivity.RESISTS.get(position)[1]);
            return v;
        }

    }

}
