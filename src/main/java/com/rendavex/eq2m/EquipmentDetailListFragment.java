/*
 * Shows the same equipment as a scrolling list, each row giving the item name, its slot and its
 * icon; tapping a row opens the same detail dialog as the paperdoll. It reads
 * CharacterDetailActivity's static EQUIPMENT and CHARACTER and refreshes on resume and on
 * "updateBroadcast" whenever dataLoaded is true. The receiver lives from onCreateView to
 * onDestroyView.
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

public class EquipmentDetailListFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener {

	private View view;
	private Activity mActivity;
	private ListView lstOverview;
	private ItemListAdapter mItemListAdapter;
	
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
				// The list, its click listener and its context menu registration are set up again
				// on each refresh that finds data loaded.
				lstOverview = (ListView) view.findViewById(R.id.list);
				lstOverview.setOnItemClickListener(this);
				this.registerForContextMenu(lstOverview);
				
				JSONObject name = CharacterDetailActivity.CHARACTER.getJSONObject("name");
				resourceTitle.setText(name.getString("first") +"'s Equipment");
				
				// A new adapter is built on each refresh because an ArrayAdapter wraps the list
				// object it was given, and this picks up the current EQUIPMENT.
				mItemListAdapter = new ItemListAdapter(mActivity);
                lstOverview.setAdapter(mItemListAdapter);
				
			 }
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		try {
			String message = "";
			
			message += "Tier: "+CharacterDetailActivity.EQUIPMENT.get(position)[5]+"\n";
			
			// Fields as on the paperdoll: [5] tier and [7] kind, with slot [4], type [1] and [2],
			// and rating [3] only for weapons.
			if (CharacterDetailActivity.EQUIPMENT.get(position)[7].equals("weapon")) {
				message += "Slot: "+CharacterDetailActivity.EQUIPMENT.get(position)[4]+"\n";
				message += "Type: "+CharacterDetailActivity.EQUIPMENT.get(position)[1] +" "+CharacterDetailActivity.EQUIPMENT.get(position)[2]+"\n";
				message += "Rating: "+CharacterDetailActivity.EQUIPMENT.get(position)[3]+"\n";
			} else if (CharacterDetailActivity.EQUIPMENT.get(position)[7].equals("shield")) {
				
			}
			// Unlike the paperdoll there is no inner try here, so a failure in the modifiers field
			// reaches the empty catch and no dialog appears.
			String[] mods = CharacterDetailActivity.EQUIPMENT.get(position)[6].split("\\|");
			for (int i = 0; i < mods.length; i++) {
				message += mods[i]+"\n";
			}
			new AlertDialog.Builder(mActivity)
		    .setTitle(CharacterDetailActivity.EQUIPMENT.get(position)[0])
		    .setMessage(message)
		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		            
		        }
		     })
		    .create()
		    .show();
			
		} catch (Exception ex) {
			
		}
	}
	
	private static final class ItemListAdapter extends ArrayAdapter<String[]> {

        public ItemListAdapter(Context ctx) {
            super(ctx, R.layout.include_equipmentrow, CharacterDetailActivity.EQUIPMENT);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
        	// Reuses the search screen's holder, which has the same title and icon pair.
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
            // The item name [0] followed by the slot [4] in parentheses; for example, name "Helm"
            // with slot "Head" gives "Helm (Head)".
            viewHolder.title.setText(CharacterDetailActivity.EQUIPMENT.get(position)[0] + " ("+CharacterDetailActivity.EQUIPMENT.get(position)[4]+")");
            try {
            	// The icon is downloaded each time the row is drawn. On failure it is cleared so a
            	// recycled row does not keep the previous item's image.
            	viewHolder.icon.setImageBitmap(Global.getBitmapFromURL(CharacterDetailActivity.EQUIPMENT.get(position)[8]));
            } catch (Exception ex) {
            	viewHolder.icon.setImageBitmap(null);
            }
            return v;
        }
	}
}
