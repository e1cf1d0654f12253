/*
 * Lists a character's AAs from the static CharacterDetailActivity.AAS rows, using element 0 of
 * each row as its text, and shows element 1 in a dialog when a row is tapped. The first row's
 * elements 3 and 4 also fill the points-available and points-spent labels. The screen is filled by
 * refreshData, which runs on every resume and on each "updateBroadcast" sent through the
 * activity's mBroadcaster. The receiver is registered in onCreateView and unregistered in
 * onDestroyView. Nothing is shown until the activity reports dataLoaded.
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
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import org.json.JSONObject;

public class AADetailFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
    /**
     * Set in onCreateView; refreshData casts it to CharacterDetailActivity, so the host must be
     * that activity.
     */
    private Activity mActivity;
    private View view;
    private ListView lstOverview;
    /**
     * Replaced with a new adapter on every refresh.
     */
    private AAListAdapter mAAListAdapter;

    /**
     * Any broadcast matching the filter triggers a full refresh, not an incremental update.
     */
    private BroadcastReceiver localUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            refreshData();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_characteraa, null);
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
    public void onResume() {
        super.onResume();
        // refreshData catches its own errors too; this outer catch silences anything left over.
        try {
            refreshData();
        }
        catch (Exception e) {
        }
    }
    private void refreshData() {
        try {
            // While dataLoaded is false the call does nothing, so a later resume or broadcast has
            // to fill the screen.
            if (((CharacterDetailActivity)mActivity).dataLoaded) {
                //Setup Title
                TextView resourceTitle = ((TextView)view.findViewById(R.id.resourceTitle));
                //Setup List
                lstOverview = ((ListView)view.findViewById(R.id.list));
                lstOverview.setOnItemClickListener(this);
                registerForContextMenu(lstOverview);
                JSONObject name = CharacterDetailActivity.CHARACTER.getJSONObject("name");
                // A first name of "Kara" gives the title "Kara's AA's".
                resourceTitle.setText(name.getString("first") + "'s AA's");
                // Points come from the first row's indices 3 and 4; an empty AAS or a short row
                // throws here and skips the rest of this block, but the list below is still built.
                try {
                    ((TextView)view.findViewById(R.id.pointsAvail)).setText("Points Avail:" + CharacterDetailActivity.AAS.get(0)[3]);
                    ((TextView)view.findViewById(R.id.pointsSpent)).setText("Points Spent:" + CharacterDetailActivity.AAS.get(0)[4]);
                }
                catch (Exception e) {
                }
                // The adapter wraps the shared AAS list itself, so each refresh shows that list's
                // current contents.
                mAAListAdapter = new AAListAdapter(mActivity);
                lstOverview.setAdapter(mAAListAdapter);

            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Static, so rows hold no fragment reference and read AAS directly.
     */
    private static final class AAListAdapter extends ArrayAdapter<String[]> {

        public AAListAdapter(Context ctx) {
            // Backed by AAS, so the row count follows that list's size.
            super(ctx, R.layout.include_spellrow, CharacterDetailActivity.AAS);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final CharacterSearchActivity.ListViewHolder viewHolder;
            // New rows are inflated and tagged with a holder once; recycled rows reuse the holder
            // from their tag.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(
                        R.layout.include_spellrow, null);

                viewHolder = new CharacterSearchActivity.ListViewHolder();
                viewHolder.title = ((TextView)v.findViewById(R.id.title));

                v.setTag(viewHolder);
            } else {
                viewHolder = (CharacterSearchActivity.ListViewHolder) v.getTag();
            }
            viewHolder.title.setText(CharacterDetailActivity.AAS.get(position)[0]);
            return v;
        }
    }

    /**
     * The position indexes AAS directly: element 0 becomes the dialog title and element 1 the
     * message. The Ok button only closes the dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(CharacterDetailActivity.AAS.get(position)[0])
        .setMessage(CharacterDetailActivity.AAS.get(position)[1])
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
