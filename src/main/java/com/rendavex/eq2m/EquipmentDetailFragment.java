/*
 * Shows the loaded character's equipment on a paperdoll layout and opens a detail dialog when an
 * item image is tapped. It reads CHARACTER, EQUIPMENT and imgPaperdoll from static fields of
 * CharacterDetailActivity and draws only when that activity's dataLoaded is true. It refreshes on
 * every resume and on each "updateBroadcast" from the activity's local broadcaster. The receiver
 * is registered in onCreateView and removed in onDestroyView. Each item goes into the ImageView
 * whose id name is derived from the item's slot text.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendavex.eq2m.classes.Global;

import org.json.JSONObject;

public class EquipmentDetailFragment extends SherlockFragment {

	private View view;
	private Activity mActivity;
	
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
        view = inflater.inflate(R.layout.fragment_equipment, null);
        
        IntentFilter mFilter = new IntentFilter("updateBroadcast");
        CharacterDetailActivity.mBroadcaster.registerReceiver(localUpdateReceiver, mFilter);
        
        // refreshData casts this to CharacterDetailActivity; under any other host the cast throws,
        // and the outer catch only prints the trace.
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
    		 if (((CharacterDetailActivity) mActivity).dataLoaded) {
    			TextView resourceTitle = (TextView) view.findViewById(R.id.resourceTitle);
    			
    			JSONObject name = CharacterDetailActivity.CHARACTER.getJSONObject("name");
    			resourceTitle.setText(name.getString("first") +"'s Equipment");
    			
    			if (CharacterDetailActivity.imgPaperdoll != null) {
    				ImageView paperdollImg = (ImageView) view.findViewById(R.id.equip_paperdoll);
    				paperdollImg.setImageBitmap(CharacterDetailActivity.imgPaperdoll);
    			}
    			
    			// Paired slots map to a first and a second view id in order of appearance
    			int fingerCount = 0;
    			int earCount = 0;
    			int wristCount = 0;
    			int charmCount = 0;
    			for (int i = 0; i < CharacterDetailActivity.EQUIPMENT.size(); i++) {
    				
    				// A final copy of i for the click listener to capture.
    				final int index = i;
    				
    				// Field [4] is the slot text, lowercased with spaces turned into underscores
    				// to form an id name; for example, "Left Ring" becomes "left_ring".
    				String slot = CharacterDetailActivity.EQUIPMENT.get(i)[4].toLowerCase().replace(" ", "_");
    				
    				// The first "finger" item goes to left_ring and every later one to right_ring.
    				// Ear, wrist and charm slots split the same way below.
    				if (slot.equals("finger")) {
    					if (fingerCount > 0) {
    						slot = "right_ring";
    	    			} else {
    	    				slot = "left_ring";
    	    			}
    					fingerCount++;
    				}
    				if (slot.equals("ear")) {
    					if (earCount > 0) {
    						slot = "ears2";
    	    			} else {
    	    				slot = "ears";
    	    			}
    					earCount++;
    				}
    				if (slot.equals("wrist")) {
    					if (wristCount > 0) {
    						slot = "right_wrist";
    	    			} else {
    	    				slot = "left_wrist";
    	    			}
    					wristCount++;
    				}
    				if (slot.equals("charm")) {
    					if (charmCount > 0) {
    						slot = "activate2";
    	    			} else {
    	    				slot = "activate1";
    	    			}
    					charmCount++;
    				}
    				
    				// Any failure while placing one item, such as a slot name with no matching
    				// view, is swallowed here, and the loop moves on to the next item.
    				try {
    				
						ImageView iv = (ImageView) view.findViewById(getResources().getIdentifier(slot, "id", mActivity.getPackageName()));
	    				
	    				// Field [8] is the item image URL, downloaded during the refresh.
	    				iv.setImageBitmap(Global.getBitmapFromURL(CharacterDetailActivity.EQUIPMENT.get(i)[8]));
	    				iv.setOnClickListener(new View.OnClickListener() {
	    	        		public void onClick(View view) {
	    	        			try {
	    		        			String message = "";
	    		        			
	    		        			// Field [5] is the tier. [7] is the kind, and only "weapon"
	    		        			// adds slot [4], type [1] and [2], and rating [3].
	    		        			message += "Tier: "+CharacterDetailActivity.EQUIPMENT.get(index)[5]+"\n";
	    		        			
	    	    					if (CharacterDetailActivity.EQUIPMENT.get(index)[7].equals("weapon")) {
	    	    						message += "Slot: "+CharacterDetailActivity.EQUIPMENT.get(index)[4]+"\n";
	    	    						message += "Type: "+CharacterDetailActivity.EQUIPMENT.get(index)[1] +" "+CharacterDetailActivity.EQUIPMENT.get(index)[2]+"\n";
	    	    						message += "Rating: "+CharacterDetailActivity.EQUIPMENT.get(index)[3]+"\n";
	    	    					} else if (CharacterDetailActivity.EQUIPMENT.get(index)[7].equals("shield")) {
	    	    						
	    	    					}
	    	    					try {
	    	    						// Modifiers are joined by '|', escaped because split takes
	    	    						// a regex; "a|b" becomes two lines. The inner try lets the
	    	    						// dialog still show if this field fails.
	    	    						String[] mods = CharacterDetailActivity.EQUIPMENT.get(index)[6].split("\\|");
	    	    						for (int i = 0; i < mods.length; i++) {
	    	    							message += mods[i]+"\n";
	    	    						}
	    	    					} catch (Exception ex) {
	    	    						
	    	    					}
	    	    					new AlertDialog.Builder(mActivity)
	    	    				    .setTitle(CharacterDetailActivity.EQUIPMENT.get(index)[0])
	    	    				    .setMessage(message)
	    	    				    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    	    				        public void onClick(DialogInterface dialog, int which) { 
	    	    				            
	    	    				        }
	    	    				     })
	    	    				    .create()
	    	    				    .show();
	    	    					
	    	    					
	    	        			} catch (Exception ex) {
	    	        				EQ2MActivity.onFlurryError("EquipmentDetailFragment", "itemclick", ex.toString());
	    	        				Log.v("EquipmentDetailFragment:itemclick", ex.toString());
	    	        			}
	    	
	    	    			}
	    				});
    				} catch (Exception ex) {
    				}
    			}
    		 }
    		
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
}
