/*
 * Fills the character summary screen from the static fields of CharacterDetailActivity: name,
 * level, race and class, server, zone, an experience bar and the paperdoll image. It also toggles
 * the character's favorite status through Global.database. refreshData runs on every resume and on
 * each "updateBroadcast" that arrives while the fragment is resumed, and it does nothing until the
 * activity reports dataLoaded. onCreateView must run first, because it sets mActivity and
 * txtFavorite. refreshFavorite keeps isFavorited in step with the database, and that flag decides
 * whether the favorite button offers to add or to remove.
 */
package com.rendavex.eq2m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendavex.eq2m.classes.Global;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CharacterDetailFragment extends SherlockFragment {
	/**
	 * Taken from this fragment's own layout in onCreateView; its text always mirrors isFavorited
	 * after a successful refreshFavorite.
	 */
	private TextView txtFavorite;
	/**
	 * Stays false until refreshFavorite reads the database successfully.
	 */
	private boolean isFavorited = false;
    private Activity mActivity;
    private BroadcastReceiver localUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
           refreshData();
        }
    };
    
    @Override
    public void onPause()
    {
        // Pairs with the registration in onResume, so broadcasts sent while the fragment is paused
        // cause no refresh.
        CharacterDetailActivity.mBroadcaster.unregisterReceiver(localUpdateReceiver);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter mFilter = new IntentFilter("updateBroadcast");
        // Registered here and unregistered in onPause; the direct refresh below also fills the
        // screen on every resume.
        CharacterDetailActivity.mBroadcaster.registerReceiver(localUpdateReceiver, mFilter);
        try {
            refreshData();
        }
        catch (Exception e) {
        }
    }
    
    public void refreshData() {
        // Without loaded data, neither the views nor the click listeners are set up.
        if (((CharacterDetailActivity)mActivity).dataLoaded) {
            try {
                // Each name part defaults to empty and is read in its own try, so one missing key
                // keeps the others; with only first "Kara" and last "Vel" present the title
                // becomes " Kara Vel ", spaces included.
                String nprefix = "";
                String nfirst = "";
                String nlast = "";
                String nsuffix = "";
                JSONObject name = CharacterDetailActivity.CHARACTER.getJSONObject("name");
                
                try {
                    nprefix = name.getString("prefix");
                }
                catch (Exception e) {
                }
                try {
                    nfirst = name.getString("first");
                }
                catch (Exception e) {
                }
                try {
                    nlast = name.getString("last");
                }
                catch (Exception e) {
                }
                try {
                    nsuffix = name.getString("suffix");
                }
                catch (Exception e) {
                }
                
                ((TextView)mActivity.findViewById(R.id.charTitle)).setText(nprefix + " " + nfirst + " " + nlast + " " + nsuffix);
                
                // level, race and class are required: a missing key throws JSONException, which
                // skips every display step below, but refreshFavorite and the listeners still run.
                JSONObject type = CharacterDetailActivity.CHARACTER.getJSONObject("type");
                String desc = ("Level " + type.getString("level") + " " + type.getString("race") + " " + type.getString("class"));
                
                ((TextView)mActivity.findViewById(R.id.charDesc)).setText(desc);
                
                // Server and zone are optional; a failure leaves the previous text in place.
                try {
                    ((TextView)mActivity.findViewById(R.id.charServer)).setText("Server: " + CharacterDetailActivity.paperdoll_default.getString("server"));
                }
                catch (Exception e) {
                }

                try {
                    ((TextView)mActivity.findViewById(R.id.charZone)).setText("Zone: " + CharacterDetailActivity.paperdoll_default.getString("location"));
                }
                catch (Exception e) {
                }
                
                
                // The experience object itself is required; if it is missing, the bar and the
                // paperdoll are not updated.
                JSONObject experience = CharacterDetailActivity.CHARACTER.getJSONObject("experience");
                
                // The max is set before the progress because a progress bar clamps progress to its
                // current max. The bar is then disabled so the user cannot drag it.
                try {
                    ((SeekBar)mActivity.findViewById(R.id.expDisplay)).setMax(experience.getInt("adventureexpfornextlevel"));
                }
                catch (Exception e) {
                    
                }
                try {
                    ((SeekBar)mActivity.findViewById(R.id.expDisplay)).setProgress(experience.getInt("currentadventureexp"));
                }
                catch (Exception e) {
                    
                }
                ((SeekBar)mActivity.findViewById(R.id.expDisplay)).setEnabled(false);
                // For example, 400 current and 1000 needed gives "Exp: (400/1000)" on a bar filled
                // to 40%.
                try {
                    ((TextView) mActivity.findViewById(R.id.charExp)).setText("Exp: (" + experience.getInt("currentadventureexp") + "/" + experience.getInt("adventureexpfornextlevel") + ")");
                }
                catch (Exception e) {
                    
                }
                
                // The image is replaced only when one has been loaded, so the layout's image stays
                // until then.
                if (CharacterDetailActivity.imgPaperdoll != null) {
                    ((ImageView)mActivity.findViewById(R.id.paperdoll)).setImageBitmap(CharacterDetailActivity.imgPaperdoll);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }        
            
            // Runs even when the JSON block above failed, so the label still matches the database.
            refreshFavorite();
            
            // Views are looked up through the activity rather than the fragment's view. Each
            // refresh installs a new listener, which replaces the old one.
            final LinearLayout llDone = (LinearLayout)mActivity.findViewById(R.id.llDone);
            llDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Check to see if this is already a favorite.  if not, add
                   // it, if it is, remove it.

                   String charname="";
                   // If displayname is missing, the name stays empty and the dialog text simply
                   // reads "Add  to favorites?".
                   try {
                    charname = CharacterDetailActivity.CHARACTER.getString("displayname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                      
                   // Chooses the dialog from isFavorited as last set by refreshFavorite.
                   if (isFavorited==false) {

                       new AlertDialog.Builder(mActivity)
                       .setTitle("Favorites")
                       .setMessage("Add " + charname + " to favorites?")
                       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               
                               // The button is disabled for the duration of the save and
                               // re-enabled on both success and failure, so it cannot be pressed
                               // twice mid-save.
                               llDone.setEnabled(false);
                               try {
                                   
                                   // When there is no headshot, the stream stays empty and an
                                   // empty byte array is stored instead of image bytes.
                                   ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                   if (CharacterDetailActivity.imgHeadshot != null) {
                                       CharacterDetailActivity.imgHeadshot.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, outputStream);
                                   }
                                   // A missing id or displayname throws here and ends in the
                                   // failure toast.
                                   Global.database.insertFavorite(CharacterDetailActivity.CHARACTER.getString("id"),
                                           CharacterDetailActivity.CHARACTER.getString("displayname"),
                                           outputStream.toByteArray()
                                           );
                                   llDone.setEnabled(true);
                                   Toast.makeText(mActivity, "Character added to favorites!", Toast.LENGTH_LONG).show();
                                   // Re-reads the database, which flips the flag and the label, so
                                   // the next tap offers removal.
                                   refreshFavorite();
                               }
                               catch (Exception e) {
                                   llDone.setEnabled(true);

                                   Toast.makeText(mActivity, "Failed to save character to favorites.", Toast.LENGTH_LONG).show();
                               }

                           }
                       })
                       .setNegativeButton("No", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               // do nothing
                           }
                       })
                       .create().show();                   
                   }
                   else {
                       new AlertDialog.Builder(mActivity)
                       .setTitle("Favorites")
                       .setMessage("Remove " + charname + " from favorites?")
                       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               
                               llDone.setEnabled(false);
                               try {
                                   // Favorites are identified by the character's id alone.
                                   Global.database.deleteFavorite(CharacterDetailActivity.CHARACTER.getString("id"));
                                   llDone.setEnabled(true);

                                   Toast.makeText(mActivity, "Character removed from favorites.", Toast.LENGTH_LONG).show();
                                   // Re-reads the database so the label goes back to offering to
                                   // add.
                                   refreshFavorite();
                               }
                               catch (Exception e) {
                                   llDone.setEnabled(true);

                                   Toast.makeText(mActivity, "Failed to remove character from favorites.", Toast.LENGTH_LONG).show();
                               }

                           }
                       })
                       .setNegativeButton("No", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               // do nothing
                           }
                       })
                       .create().show();                                      
                   }
                  
                }
            });

            // A tap opens the full-size image viewer for this character.
            ImageView paperdoll = ((ImageView)mActivity.findViewById(R.id.paperdoll)); 
            paperdoll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure, such as a missing id, is swallowed, and no screen opens.
                    try {
                    	// The viewer receives the character id plus the type "character" as intent
                    	// extras.
                    	Intent intent = new Intent(mActivity, ImageViewActivity.class);
                    	intent.putExtra("resourceid", CharacterDetailActivity.CHARACTER.getString("id"));
                    	intent.putExtra("resourcetype", "character");
                    	startActivity(intent);
                    }
                    catch (Exception e) {
                        
                    }
                }
            });
            
        }
    }
    
    /**
     * Reads the current state from Global.database and sets the label to match. Any failure leaves
     * both flag and label unchanged.
     */
    public void refreshFavorite() {
        
        try {
            isFavorited = Global.database.isFavorited(CharacterDetailActivity.CHARACTER.getString("id"));
            
            // The label wording also tells the user which dialog the next tap will show.
            if (isFavorited) {
                txtFavorite.setText("Remove from Favorites");
            }
            else {
                txtFavorite.setText("Add to Favorites");
            }
        }
        catch (Exception ex) {
            
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only txtFavorite is taken from this inflated view; refreshData finds every other view
        // through the activity.
        View view = inflater.inflate(R.layout.fragment_characterdetail, null);
        // Set here, before onResume, so refreshData can cast it and reach the activity's
        // dataLoaded.
        mActivity = getSherlockActivity();

        txtFavorite = ((TextView)view.findViewById(R.id.txtFavorite));
      
        return view;
    }

}
