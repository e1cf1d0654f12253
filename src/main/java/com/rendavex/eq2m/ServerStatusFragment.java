/*
 * Fetches server status from the API on a background task, flattens the nested JSON into a list of
 * name/status pairs sorted by name, and shows it as a coloured list. onCreateView builds the view
 * and starts the fetch right away, so the fetch runs once each time the view is created; onResume
 * does not fetch again. The task fills the static serverstatus list, and onPostExecute then binds
 * ServerListAdapter to that same list on the UI thread.
 */
package com.rendavex.eq2m;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendavex.eq2m.classes.EQ2API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class ServerStatusFragment extends SherlockFragment  {
	private Activity mActivity;
	private View view;
	private ListView lstOverview;
	private ServerListAdapter mServerListAdapter;
	private EQ2API api;
	/**
	 * Shared by the loader and the adapter. Each element is {server name, status}, and getView
	 * reads it by position.
	 */
	static ArrayList<String[]> serverstatus;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    						Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_characterspells, null);
        mActivity = getSherlockActivity();
        api = new EQ2API(mActivity);
        
 		TextView resourceTitle = (TextView) view
				.findViewById(R.id.resourceTitle);
 		resourceTitle.setText("Server Status");
 		
        lstOverview = (ListView) view.findViewById(R.id.list);
		registerForContextMenu(lstOverview);
		
		refreshData();
		
        return view;
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Runs the fetch off the UI thread. Any exception while fetching or parsing makes the task
	 * return false, and a toast is shown instead of a list.
	 */
	private void refreshData() {

		try {
			AsyncTask<Void, Integer, Boolean> statusTask = new AsyncTask<Void, Integer, Boolean>() {
				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {	
						// A new adapter is created and set once per entry, so an empty list sets
						// no adapter and the list stays blank.
						for (int ctr=0; ctr<serverstatus.size(); ctr++) {
							mServerListAdapter = new ServerListAdapter(mActivity);
							lstOverview.setAdapter(mServerListAdapter);
						}
					} else {
						Toast.makeText(mActivity, "Unable to load status. Check network connectivity.", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				protected Boolean doInBackground(Void... args) {
					try {
						// Replaced with a fresh list before filling, so entries from an earlier
						// load are not carried over.
						serverstatus = new ArrayList<String[]>();
						// Expects JSON shaped like {"eq2": {group: {server: {"status": ...}}}}. A
						// missing key or a value that is not an object makes org.json throw, which
						// ends the load with false.
						JSONObject game = api.getServerStatus().getJSONObject("eq2");
						Iterator groupkeys = game.keys();
						while (groupkeys.hasNext()) {
						    String groupkey = (String)groupkeys.next();
						    JSONObject group = game.getJSONObject(groupkey);
						    if (group != null) {
						    	Iterator serverkeys = group.keys();
						 		while (serverkeys.hasNext()) {
							 		String serverkey = (String)serverkeys.next();
							 		JSONObject server = group.getJSONObject(serverkey);
							 		serverstatus.add(new String[]{serverkey, server.getString("status")});
						 		}
						    }
						}
						
					    // Sorts by server name, ignoring case: {"beta","high"} and {"Alpha","low"}
					    // end up as Alpha, then beta.
					    IgnoreCaseComparator icc=new IgnoreCaseComparator();
					    Collections.sort(serverstatus,icc);
						return true;
					} catch (Exception e) {
						Log.v("serverstatus", e.toString());
						return false;
					}
				}
			};
			statusTask.execute();
		} catch (Exception ex) {
				ex.printStackTrace();
		}
	}
	
	/**
	 * Compares only element 0, the name. Names that differ only in case compare equal, and because
	 * Collections.sort is stable they keep the order in which they were parsed.
	 */
	class IgnoreCaseComparator implements Comparator<String[]>
	{
	public int compare(String[] strA, String[] strB)
	    {
	      return strA[0].compareToIgnoreCase(strB[0]);
	    }
	}
	
	static class ListViewHolder {
		TextView title;
		TextView stats;
	}

	private static final class ServerListAdapter extends ArrayAdapter<String[]> {
		public ServerListAdapter(Context ctx) {
			super(ctx, R.layout.include_spellrow, serverstatus);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ListViewHolder viewHolder;
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.include_spellrow, null);
				viewHolder = new ListViewHolder();
				viewHolder.title = (TextView) v.findViewById(R.id.title);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) v.getTag();
			}

			try {
				viewHolder.title
						.setText(serverstatus.get(position)[0] + " (" + serverstatus.get(position)[1] + ")");
				if (serverstatus.get(position)[1].equals("low"))
					viewHolder.title.setTextColor(Color.parseColor("#00cc00"));
				else if (serverstatus.get(position)[1].equals("medium"))
					viewHolder.title.setTextColor(Color.parseColor("#cccc00"));
				else if (serverstatus.get(position)[1].equals("high"))
					viewHolder.title.setTextColor(Color.parseColor("#cc0000"));
				else
					viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
			} catch (Exception ex) {

			}

			return v;
		}
	}
	
	
}
