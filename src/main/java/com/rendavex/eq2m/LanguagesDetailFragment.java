/*
 * Shows the loaded character's languages as a list under a title built from the character's first
 * name. onCreateView inflates the layout and registers a receiver on CharacterDetailActivity's
 * shared broadcaster, and onDestroyView unregisters it. The receiver and onResume both call
 * refreshData, which fills the views only once the host CharacterDetailActivity reports
 * dataLoaded. The rows are read straight from the static CharacterDetailActivity.LANGUAGES list,
 * so this fragment shows whatever the activity last loaded.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import org.json.JSONObject;

/**
 * Lists the character's languages, one row per LANGUAGES entry.
 */
public class LanguagesDetailFragment extends SherlockFragment {

	/**
	 * Kept after onCreateView so refreshData can find the title and list each time it runs.
	 */
	private View view;
	/**
	 * Set in onCreateView and cast to CharacterDetailActivity in refreshData, so refreshData
	 * relies on onCreateView having run first.
	 */
	private Activity mActivity;

	/**
	 * Rebuilds the list whenever the detail activity's broadcaster sends "updateBroadcast".
	 */
	private BroadcastReceiver localUpdateReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
        	refreshData();
        }
    };

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Reuses the spells layout, which must contain the R.id.resourceTitle and R.id.list views
        // that refreshData looks up.
        view = inflater.inflate(R.layout.fragment_characterspells, null);

        IntentFilter mFilter = new IntentFilter("updateBroadcast");
        // Each view creation registers once, matched by the single unregister in onDestroyView;
        // pagesStopListeningWhenTheirViewsGo checks that the receiver count comes back to its
        // earlier value.
        CharacterDetailActivity.mBroadcaster.registerReceiver(localUpdateReceiver, mFilter);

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
    	// Refreshing here as well as on the broadcast also fills the list when loading finished
    	// before the receiver was registered.
    	refreshData();
    }

	private void refreshData() {
		try {
			 // Until the activity's load completes nothing is drawn; the later broadcast triggers
			 // a second call that does the work.
			 if (((CharacterDetailActivity) mActivity).dataLoaded) {
				TextView resourceTitle = (TextView) view.findViewById(R.id.resourceTitle);
				ListView lstOverview = (ListView) view.findViewById(R.id.list);

				JSONObject name = CharacterDetailActivity.CHARACTER.getJSONObject("name");
				// For a "name" object whose "first" is "Bob", the title reads "Bob's Languages".
				resourceTitle.setText(name.getString("first") +"'s Languages");

                // A new adapter on every refresh picks up the current contents of LANGUAGES.
                lstOverview.setAdapter(new LanguageListAdapter(mActivity));
			 }
		} catch (Exception ex) {
			// Any failure, such as a missing "name" key, is only printed, and the views keep what
			// they showed before.
			ex.printStackTrace();
		}
	}

	/**
	 * Each LANGUAGES entry is a String array, and one row is drawn per entry using the spell row
	 * layout.
	 */
	private static final class LanguageListAdapter extends ArrayAdapter<String[]> {

        public LanguageListAdapter(Context ctx) {
            super(ctx, R.layout.include_spellrow, CharacterDetailActivity.LANGUAGES);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                // A recycled row is reused as given, and a new one is inflated only when none is
                // passed in.
                v = LayoutInflater.from(getContext()).inflate(R.layout.include_spellrow, null);
            }
            // Only index 0, the language's name, is set.
            ((TextView) v.findViewById(R.id.title)).setText(CharacterDetailActivity.LANGUAGES.get(position)[0]);
            return v;
        }
    }
}
