package com.rendavex.eq2m;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rendavex.eq2m.classes.EQ2API;
import com.rendavex.eq2m.classes.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharacterDetailActivity extends EQ2MActivity implements ActionBar.TabListener{

	/** Data to be sent with bundle. Character Key */
	public static final String characterKey = "characterKey";
	/** Character Key for loading without bundles. */
	public static String clickedChar;
	/** Broadcaster for updating fragments. */
	public static LocalBroadcastManager mBroadcaster;
	/** Remote Broadcast string. */
	public static final String updateBroadcast = "updateBroadcast";
	
	/** Holds whole character JSON object for easy access */
	public static JSONObject CHARACTER;
	/** Holds info for display. */
	public static ArrayList<String[]> INFO = new ArrayList<String[]>();
	/** Holds skill data for display. */
	public static ArrayList<String[]> SKILLS = new ArrayList<String[]>();
	/** Holds tradeskill data for display. */
	public static ArrayList<String[]> TRADESKILLS = new ArrayList<String[]>();
	/** Holds faction data for display. */
	public static ArrayList<String[]> FACTIONS = new ArrayList<String[]>();
	/** Holds language data for display. */
	public static ArrayList<String[]> LANGUAGES = new ArrayList<String[]>();
	/** Holds equipment data for display. */
	public static ArrayList<String[]> EQUIPMENT = new ArrayList<String[]>();
	/** Holds stats data for display. */
	public static ArrayList<String[]> STATS = new ArrayList<String[]>();
	/** Holds resistance data for display. */
	public static ArrayList<String[]> RESISTS = new ArrayList<String[]>();
	/** Holds spell data for display. */
	public static ArrayList<String[]> SPELLS = new ArrayList<String[]>();
	/** Holds AA data for display. */
	public static ArrayList<String[]> AAS = new ArrayList<String[]>();
	/*
	 * Holds Attachments from Character JSON object, object contains URL's for
	 * images needed
	 */
	public static JSONObject attachments;
	/*
	 * Holds paperdoll data, downloaded from Character JSON object attachments
	 * and used to load paperdoll images
	 */
	public static JSONObject paperdoll;
	/*
	 * Holds paperdoll_default data, downloaded from Character JSON object
	 * paperdoll and used to load paperdoll images
	 */
	public static JSONObject paperdoll_default;
	/**
	 * paperdoll image as a bitmap, loaded directly from URL
	 */
	public static Bitmap imgPaperdoll;
	/**
	 * Holds headshot data, downloaded from Character JSON object attachments
	 * and used to load headshot images
	 */
	public static JSONObject headshot;
	/**
	 * Holds headshot_default data, downloaded from Character JSON object
	 * headshot and used to load headshot images
	 */
	public static JSONObject headshot_default;
	/**
	 * headshot image as a bitmap, loaded directly from URL
	 */
	public static Bitmap imgHeadshot;

	/** Used to track which fragment is open currently */
	private int tabPosition = 0;
	/** Adapter for swiping between fragments */
	private DetailPagerAdapter mDetailPagerAdapter;
	/** ViewPager instance for fragments */
	private ViewPager mViewPager;
	/** EQ2API class for web requests. */
	private EQ2API api;
	
	/** Progress dialog for refresh. */
	private ProgressDialog pd;
	/** Boolean for preventing ASyncTask double click.*/
	private boolean busy = false;
	/** Boolean to check if master data is loaded. */
	public boolean dataLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle intentExtras;
		
		if (savedInstanceState != null) {
			// restore any saved state
			intentExtras = savedInstanceState;
		} else {
			// use any bundle we were called with
			intentExtras = getIntent().getExtras();
		}
		
		// On restore, the saved bundle holds clickedChar under "clickedChar", not under
		// characterKey. This read then gives null and is overwritten further down.
		clickedChar = intentExtras.getString(characterKey);
	
		// Created here, before any refresh can run, because onDestroy and the refresh task both
		// use pd without a null check.
		pd = new ProgressDialog(this);
		
		//broadcaster for refreshing fragment info
		mBroadcaster = LocalBroadcastManager.getInstance(this);
		
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		setContentView(R.layout.activity_characterdetail);

		api = new EQ2API(this);

		if (savedInstanceState != null) {
			tabPosition = savedInstanceState.getInt("tabPosition");
			clickedChar = savedInstanceState.getString("clickedChar");
			imgPaperdoll = savedInstanceState
					.getParcelable("imgPaperdoll");
			imgHeadshot = savedInstanceState
					.getParcelable("imgHeadshot");

			
			dataLoaded = savedInstanceState.getBoolean("dataLoaded");

			// If the saved JSON does not parse, CHARACTER keeps whatever value it already held.
			try {
				CHARACTER = new JSONObject(savedInstanceState
						.getString("CHARACTER"));
			} catch (JSONException e) {
			}
		}

		// Create adapter and pager for swiping between fragments
		mDetailPagerAdapter = new DetailPagerAdapter(this,
				getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mDetailPagerAdapter);
		// Swiping selects the matching tab, and onTabSelected moves the pager. Together they keep
		// tabs and pages in step both ways.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between different app sections, select the
				// corresponding tab.
				getSupportActionBar().setSelectedNavigationItem(position);
			}
		});

		//Creates tabs for actionbar
		for (int i = 0; i < mDetailPagerAdapter.getCount(); i++) {
			ActionBar.Tab newTab = getSupportActionBar().newTab();
			newTab.setText(mDetailPagerAdapter.getPageTitle(i));
			newTab.setTabListener(this);
			getSupportActionBar().addTab(newTab);
		}
		//selects default tab
		getSupportActionBar().setSelectedNavigationItem(tabPosition);

	
		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.detailactivity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	    case R.id.RefreshData:
   	    		fullRefreshData();
	        return true;
	        
	        default:
	    		return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tabPosition", tabPosition);
		outState.putString("clickedChar", clickedChar);
		outState.putParcelable("imgPaperdoll", imgPaperdoll);
		outState.putParcelable("imgHeadshot", imgHeadshot);
		outState.putBoolean("dataLoaded", dataLoaded);
		try {
			// When CHARACTER is null or unset, the exception is reported, and the other values are
			// still saved.
			outState.putString("CHARACTER", CHARACTER.toString());
		} catch (Exception e) {
			// REPORT EXCEPTION
			EQ2MActivity.onFlurryError("CharacterDetailActivity",
					"onSaveInstanceState", e.toString());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Both onPostCreate and onResume call refreshData while dataLoaded is false, so a first
		// launch can reach it twice. busy keeps a second full refresh from starting.
		if(!dataLoaded)
			//first load for app
			refreshData();
		
	}

	protected void onDestroy() {
		if (pd.isShowing())
			try {
				pd.dismiss();
			} catch (Exception e) {
				// Just in case its still drawing.
			}
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		if(!dataLoaded)
			//app launched from onSaveInstance, load data again
			refreshData();
	}

	/**
	 * A favorited character is loaded from the cache, including its image downloads, on the
	 * calling thread. Any other character goes through the full network refresh. A cache failure
	 * is only logged and leaves dataLoaded false, so the next onResume tries again.
	 */
	public void refreshData(){
		
		try {
			//check if favorited, loadful data
			if(Global.database.isFavorited(clickedChar)){
				
				
				 CHARACTER = Global.database.getCacheJSON(clickedChar, "CHARACTER");
				 
				 
					// Get image urls from JSON for image requests.
					attachments = CHARACTER.getJSONObject("attachments");
					paperdoll = attachments.getJSONObject("paperdoll");
					paperdoll_default = paperdoll
							.getJSONObject("paperdoll_default");
					String dollurl = paperdoll_default.getString("url");
					headshot = attachments.getJSONObject("headshot");
					headshot_default = headshot.getJSONObject("headshot_default");
					String headshoturl = headshot_default.getString("url");
	
					// Load images from the URL's we just grabbed from the JSON
					imgPaperdoll = Global.getBitmapFromURL(dollurl);
					imgHeadshot = Global.getBitmapFromURL(headshoturl);
					
					INFO = Global.database.getCacheArray(clickedChar, "INFO");
					SKILLS = Global.database.getCacheArray(clickedChar, "SKILLS");
					TRADESKILLS = Global.database.getCacheArray(clickedChar, "TRADESKILLS");
					FACTIONS = Global.database.getCacheArray(clickedChar, "FACTIONS");
					LANGUAGES = Global.database.getCacheArray(clickedChar, "LANGUAGES");
					EQUIPMENT = Global.database.getCacheArray(clickedChar, "EQUIPMENT");
					STATS = Global.database.getCacheArray(clickedChar, "STATS");
					RESISTS = Global.database.getCacheArray(clickedChar, "RESISTS");
					SPELLS = Global.database.getCacheArray(clickedChar, "SPELLS");
					AAS = Global.database.getCacheArray(clickedChar, "AAS");

					// Set only after every cached section has loaded, so a partial cache read does
					// not count as loaded.
					dataLoaded = true;
					
					//load fragments
					Intent sendCmdIntent = new Intent(updateBroadcast);
		        	mBroadcaster.sendBroadcast(sendCmdIntent);
				
			}
			else{
				fullRefreshData();
			}
		} catch (Exception e) {
			Log.v("cache",e.toString());
		}
	}
	public void fullRefreshData() {
		
		// busy blocks a second task from starting while one is running. It is cleared only in
		// onPostExecute.
		if(!busy){
		busy = true;
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
				// Code 3 reads values[1] and values[2] as unique and total spell counts. Codes 9
				// and 10 read them as the current position and the list length. All other codes
				// pass only values[0].
				if (values[0] == 0)
					pd.setMessage("Retrieving character info.");
				if (values[0] == 1)
					pd.setMessage("Loading Images.");
				if (values[0] == 2)
					pd.setMessage("Parsing stats.");
				if (values[0] == 3)
					pd.setMessage("Consolidating spells: "+values[1]+" unique. \n("+values[2]+" total)");
				if (values[0] == 4)
					pd.setMessage("Parsing resists.");
				if (values[0] == 5)
					pd.setMessage("Parsing skills.");
				if (values[0] == 6)
					pd.setMessage("Parsing tradeskills.");
				if (values[0] == 7)
					pd.setMessage("Parsing factions.");
				if (values[0] == 8)
					pd.setMessage("Parsing languages.");
				if (values[0] == 9)
					pd.setMessage("Parsing AA's. ("+values[1]+" of "+values[2]+")");
				if (values[0] == 10)
					pd.setMessage("Parsing Items ("+values[1]+" of "+values[2]+")");
				if (values[0] == 11)
					pd.setMessage("Parsing Misc info");
			}

			
			
			
			protected void onPreExecute() {
				
				// Begin progressDialog
				pd.setTitle("Please wait.");
				
				pd.setMessage("Retrieving character info.");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			protected void onPostExecute(Boolean result) {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
						// busy is reset only when the dialog was showing and dismiss did not
						// throw.
						busy = false;
					} catch (Exception e) {
						// Just in case its still drawing.
					}
				}
				// A successful result marks the data as loaded and broadcasts updateBroadcast, so
				// that listeners refresh from the static lists.
				if(result){
					//if success set up all fragments
					
					dataLoaded = true;
					Intent sendCmdIntent = new Intent(updateBroadcast);
		        	mBroadcaster.sendBroadcast(sendCmdIntent);
				}
				else{
					Toast.makeText(CharacterDetailActivity.this, "Unable to load details. Check network connectivity.", Toast.LENGTH_LONG).show();
					finish();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					//Request character data and parse it into Lists for the fragments
					
					CHARACTER = api.getCharacterInfo(clickedChar);
					
					// Wipe old cached data for character, used for refreshing; only once the new
					// data has arrived, so a failed fetch keeps the cached copy
					Global.database.deleteCachedChar(clickedChar);
					
					//cache character JSON
					try{
					Global.database.insertCacheJSON(clickedChar, "CHARACTER", CHARACTER);
					} catch (Exception e) {
					}
					//flurry event for loading char details
					onFlurryEvent("Character Detail: "+CHARACTER.getString("displayname"));

					// Get image urls from JSON for image requests.
					publishProgress(1);
					attachments = CHARACTER.getJSONObject("attachments");
					paperdoll = attachments.getJSONObject("paperdoll");
					paperdoll_default = paperdoll
							.getJSONObject("paperdoll_default");
					String dollurl = paperdoll_default.getString("url");
					headshot = attachments.getJSONObject("headshot");
					headshot_default = headshot.getJSONObject("headshot_default");
					String headshoturl = headshot_default.getString("url");
	
					// delete cached images
					Global.database.deleteCachedImage(dollurl);
					Global.database.deleteCachedImage(headshoturl);
				
					// Load images from the URL's we just grabbed from the JSON
					try{
					imgPaperdoll = Global.getBitmapFromURL(dollurl);
					imgHeadshot = Global.getBitmapFromURL(headshoturl);
					}catch (Exception e) {
						EQ2MActivity.onFlurryError("CharacterDetailActivity",
								"refreshData", e.toString());
					}
					// Runs after both bitmaps are loaded, before the item and spell icon
					// downloads.
					System.gc();
		
					
					
					STATS = new ArrayList<String[]>();
					publishProgress(2);
					JSONObject statsroot = CHARACTER.getJSONObject("stats");
					Iterator<?> rootkeys = statsroot.keys();
						// A group is added only if at least one of its values parses as a number
						// greater than 0. Non-numeric values are still appended to the text but do
						// not count toward that. Numeric values of 0 or less are left out
						// entirely. A root value that is not a JSONObject gives no row at all.
						while (rootkeys.hasNext()) {
							boolean hasStats=false;
							// The third element is never filled and always stays "".
							String[] finalItem = { "", "" , ""};
							String rootkey = (String) rootkeys.next();
							if (statsroot.get(rootkey) instanceof JSONObject) {
								JSONObject stat = (JSONObject) statsroot.get(rootkey);
								Iterator<?> statkeys = stat.keys();
								
								finalItem[0] = rootkey;
								while (statkeys.hasNext()) {
								String statkey = (String) statkeys.next();
								String statval = stat.getString(statkey);
										// Keys longer than 20 characters are cut to their first 19
										// characters. A key of exactly 20 characters is kept
										// whole.
										if(statkey.length()>20){
											statkey= statkey.substring(0, 19);
										}
										try{
											if(Float.parseFloat(statval)>0){
												finalItem[1]+=statkey+":\t"+statval+"\n";
												hasStats=true;
											}
										}catch(Exception e){
											finalItem[1]+=statkey+":\t"+statval+"\n";
										}
								}
							}
							if(hasStats){
							STATS.add(finalItem);
							}
						}
					//cache stats
					Global.database.insertCacheArray(clickedChar, "STATS", STATS);
		
					EQUIPMENT = new ArrayList<String[]>();
					JSONArray statsrootarray = CHARACTER.getJSONArray("equipmentslot_list");
					// Parse out needed info from each item
					for (int i = 0; i < statsrootarray.length(); i++) {
						
						publishProgress(10,(i+1),statsrootarray.length());
						
						JSONObject slot = statsrootarray.getJSONObject(i);
						// If the slot has no "item", "typeinfo" or "modifiers", the whole entry
						// falls back to a 5-element "Empty" row. Full items are 9 elements long,
						// so readers of EQUIPMENT must handle both lengths. Each single field
						// below fails on its own and leaves its element null.
						try {
							JSONObject item = slot.getJSONObject("item");
						JSONObject info = item.getJSONObject("typeinfo");
						JSONObject modifiers = item.getJSONObject("modifiers");
						
						String[] newitem = new String[9];
						try {
							newitem[0] = item.getString("displayname");
						} catch (Exception e) {
						}
						try {
							newitem[1] = info.getString("wieldstyle");
						} catch (Exception e) {
						}
						try {
							newitem[2] = info.getString("damagetype");
						} catch (Exception e) {
						}
						try {
							newitem[3] = info.getString("damagerating");
						} catch (Exception e) {
						}
						try {
							newitem[4] = slot.getString("displayname");
						} catch (Exception e) {
						}
		
						try {
							newitem[5] = item.getString("tier");
						} catch (Exception e) {
						}
						try {
							// The URL is stored before the download is tried, so a failed
							// download still leaves newitem[8] set. If getIconURL itself
							// fails, newitem[8] stays null.
							newitem[8] = api.getIconURL(
									item.getString("iconid"), "item");
							Global.getBitmapFromURL(newitem[8]);
							
						} catch (Exception e) {
							Log.v("loadequipicon",e.toString());
						}
		
						try {
							String modsfinal = "";
							Iterator<?> modkeys = modifiers.keys();
							while (modkeys.hasNext()) {
								String modkey = (String) modkeys.next();
								JSONObject modifier = modifiers.getJSONObject(modkey);
		
								// Pass on if its just the stat All
								if (!modifier.getString("displayname").equals("All")) {
									String tmpmod = "";
									if (modifier.has("value")) {
										tmpmod = modifier.getString("displayname")
												+ ":" + modifier.getString("value")
												+ "|";
									} else if (modifier.has("addon_list")) {
		
										JSONArray list = modifier
												.getJSONArray("addon_list");
										
										JSONObject addon = list.getJSONObject(0);
										if (addon.has("value"))
											tmpmod = modifier.getString("displayname")
													+ ":" + addon.getString("value")
													+ "|";
									}
									modsfinal += tmpmod;
								}
							}
							newitem[6] = modsfinal;
						} catch (Exception e) {
						}
		
						try {
							newitem[7] = info.getString("name");
						} catch (Exception e) {
						}
		
						EQUIPMENT.add(newitem);
						} catch (Exception e) {
							String[] newitem = new String[5];
							newitem[0] = "Empty";
							newitem[1] = "";
							newitem[2] = "";
							newitem[3] = "";
							// If the slot has no "displayname", this throws out of the catch block
							// and fails the whole refresh.
							newitem[4] = slot.getString("displayname");
							EQUIPMENT.add(newitem);
						}
						
					}
					
					//cache equipment
					Global.database.insertCacheArray(clickedChar, "EQUIPMENT", EQUIPMENT);
					
					SPELLS = new ArrayList<String[]>();
					statsrootarray = CHARACTER.getJSONArray("spell_list");
		
					// Parse out needed info from each item
					for (int i = 0; i < statsrootarray.length(); i++) {
						JSONObject spell = statsrootarray.getJSONObject(i);
						JSONObject icon = spell.getJSONObject("icon");
		
						//Set spell info into array list for display
						String[] newspell = new String[7];
						newspell[0] = spell.getString("name");
						newspell[1] = spell.getString("tier_name");
						newspell[2] = spell.getString("description");
						newspell[3] = spell.getString("typeid");
						newspell[4] = spell.getString("tier");
						newspell[5] = spell.getString("level");
		
						// Only spells with typeid "0" or "1" are kept. All others are parsed but
						// never added to SPELLS.
						if (newspell[3].equals("0") || newspell[3].equals("1")) {
							try {
								newspell[6] = api.getIconURL(icon.getString("id"),
										"spell");
								Global.getBitmapFromURL(newspell[6]);
								
							} catch (Exception e) {
								Log.v("loadspellsicon",e.toString());
							}
							
							SPELLS.add(newspell);
						}
					}
					
					IgnoreCaseComparator icc = new IgnoreCaseComparator();
		
					// Sorting by name, ignoring case, sets the display order. The rank pruning
					// below only removes entries, so the remaining ones keep this order.
					Collections.sort(SPELLS, icc);
		
					
					
					// Drop lower-level ranks of the same spell, restarting the scan after each removal
					int at = SPELLS.size();
					int size = SPELLS.size();
					// Removes every spell that has a higher-level entry with the same name once
					// its rank numeral is stripped. After each removal, i is set to -1 so the scan
					// restarts from the first entry, because removal shifts the indices. With
					// "Heal" at level 1, "Heal I" at level 10 and "Heal II" at level 20, all strip
					// to "Heal", so the lower entries are dropped and "Heal II" stays.
					for (int i = 0; i < SPELLS.size(); i++) {
						String[] spell = SPELLS.get(i);
						for (int a = 0; a < SPELLS.size(); a++) {
							// The stripped names must be equal, trailing space aside, so "Heal"
							// is no rank of "Group Heal II". An entry compared with itself never
							// triggers a removal, because its level is not greater than its own.
							if (stripSpellLevel(SPELLS.get(a)[0]).trim().equals(stripSpellLevel(spell[0]).trim())) {
								if (Integer.parseInt(SPELLS.get(a)[5]) > Integer
										.parseInt(spell[5])) {
									// at starts at the list size and drops by one per removal, so
									// the progress message shows the entries left against the
									// starting total. For example, 120 spells with 30 removed ends
									// at "90 unique (120 total)".
									--at;
									publishProgress(3,at,size);
									SPELLS.remove(i);
									i = -1;
									break;
								}
							}
						}
					}
					//cache spells
					Global.database.insertCacheArray(clickedChar, "SPELLS", SPELLS);
					RESISTS = new ArrayList<String[]>();
					
					//RESISTS DATA
					publishProgress(4);
		
					// Generic loader for processing Character JSON basic variables
					statsroot = CHARACTER.getJSONObject("resists");
					rootkeys = statsroot.keys();
					while (rootkeys.hasNext()) {
						boolean hasStats=false;
						String[] finalItem = { "", "" , ""};
						String rootkey = (String) rootkeys.next();
						if (statsroot.get(rootkey) instanceof JSONObject) {
							JSONObject stat = (JSONObject) statsroot.get(rootkey);
							Iterator<?> statkeys = stat.keys();
							
							finalItem[0] = rootkey;
							while (statkeys.hasNext()) {
							String statkey = (String) statkeys.next();
							String statval = stat.getString(statkey);
									if(statkey.length()>20){
										statkey= statkey.substring(0, 19);
									}
									try{
										if(Float.parseFloat(statval)>0){
											finalItem[1]+=statkey+":\t"+statval+"\n";
											hasStats=true;
										}
									}catch(Exception e){
										finalItem[1]+=statkey+":\t"+statval+"\n";
									}
							}
						}
						if(hasStats){
						RESISTS.add(finalItem);
						}
					}
					//cache resists
					Global.database.insertCacheArray(clickedChar, "RESISTS", RESISTS);
					
					//SKILLS DATA
					SKILLS = new ArrayList<String[]>();
					publishProgress(5);
		
					// Generic loader for processing Character JSON basic variables
					statsroot = CHARACTER.getJSONObject("skills");
					rootkeys = statsroot.keys();
					while (rootkeys.hasNext()) {
						boolean hasStats=false;
						String[] finalItem = { "", "" , ""};
						String rootkey = (String) rootkeys.next();
						if (statsroot.get(rootkey) instanceof JSONObject) {
							JSONObject stat = (JSONObject) statsroot.get(rootkey);
							Iterator<?> statkeys = stat.keys();
							
							finalItem[0] = rootkey;
							while (statkeys.hasNext()) {
							String statkey = (String) statkeys.next();
							String statval = stat.getString(statkey);
									if(statkey.length()>20){
										statkey= statkey.substring(0, 19);
									}
									
									// These four keys are never shown. "totalvalue" and "maxvalue"
									// get readable labels. Any other numeric key is printed with
									// an empty label, while a non-numeric value keeps its raw key.
									if(!statkey.equals("displayname") && !statkey.equals("earnedvalue") && !statkey.equals("value") && !statkey.equals("effectvalue")){
										
									try{
										String label="";
										if(statkey.equals("totalvalue"))label="current value";
										if(statkey.equals("maxvalue"))label="max value";
										if(Float.parseFloat(statval)>0){
											finalItem[1]+=label+":\t"+statval+"\n";
											hasStats=true;
										}
									}catch(Exception e){
										finalItem[1]+=statkey+":\t"+statval+"\n";
									}
								}
							}
						}
						if(hasStats){
						SKILLS.add(finalItem);
						}
					}
					//cache skills
					Global.database.insertCacheArray(clickedChar, "SKILLS", SKILLS);
					
					//TRADESKILLS DATA
					TRADESKILLS = new ArrayList<String[]>();
					publishProgress(6);
		
					// Generic loader for processing Character JSON basic variables
					statsroot = CHARACTER.getJSONObject("tradeskills");
					rootkeys = statsroot.keys();
					while (rootkeys.hasNext()) {
						boolean hasStats=false;
						String[] finalItem = { "", "" , ""};
						String rootkey = (String) rootkeys.next();
						if (statsroot.get(rootkey) instanceof JSONObject) {
							JSONObject stat = (JSONObject) statsroot.get(rootkey);
							Iterator<?> statkeys = stat.keys();
							
							finalItem[0] = rootkey;
							while (statkeys.hasNext()) {
							String statkey = (String) statkeys.next();
							String statval = stat.getString(statkey);
									if(statkey.length()>20){
										statkey= statkey.substring(0, 19);
									}
									
									try{
										if(Float.parseFloat(statval)>0){
											finalItem[1]+=statkey+":\t"+statval+"\n";
											hasStats=true;
										}
									}catch(Exception e){
										finalItem[1]+=statkey+":\t"+statval+"\n";
									}
									
								}
							}
						if(hasStats){
						TRADESKILLS.add(finalItem);
						}
					}
					//cache tradeskills
					Global.database.insertCacheArray(clickedChar, "TRADESKILLS", TRADESKILLS);
					
					// FACTIONS
					FACTIONS = new ArrayList<String[]>();
		
					publishProgress(7);
		
					statsrootarray = CHARACTER.getJSONArray("faction_list");
		
					// Parse out needed info from each item
					for (int i = 0; i < statsrootarray.length(); i++) {
						JSONObject faction = statsrootarray.getJSONObject(i);
						// The faction value is kept as the raw string from the JSON.
						String[] finalItem = { "", "" };
						finalItem[0] = faction.getString("name");
						finalItem[1] = faction.getString("value");
						FACTIONS.add(finalItem);
					}
					//cache factions
					Global.database.insertCacheArray(clickedChar, "FACTIONS", FACTIONS);
					
					// LANGUAGES
					LANGUAGES = new ArrayList<String[]>();
		
					publishProgress(8);
		
					statsrootarray = CHARACTER.getJSONArray("language_list");
					// Parse out needed info from each item
					for (int i = 0; i < statsrootarray.length(); i++) {
						
						JSONObject language = statsrootarray.getJSONObject(i);
						// Only the name is set, so element 1 of each language row is always null.
						String[] finalItem = new String[2];
						finalItem[0] = language.getString("name");
						LANGUAGES.add(finalItem);
					}
					//cache languages
					Global.database.insertCacheArray(clickedChar, "LANGUAGES", LANGUAGES);
					
					// AA'S
					AAS = new ArrayList<String[]>();
					statsroot = CHARACTER.getJSONObject("alternateadvancements");
					statsrootarray = statsroot.getJSONArray("alternateadvancement_list");
					// Parse out needed info from each item
					int lastTreeID = 0;
					JSONArray aaTree = null;
					for (int i = 0; i < statsrootarray.length(); i++) {
						
						publishProgress(9,i,statsrootarray.length());
						
						JSONObject aa = statsrootarray.getJSONObject(i);
						// The tree is fetched only when this entry's treeID differs from
						// lastTreeID. Otherwise the previously fetched tree is reused. An entry
						// whose id matches no nodeid in the tree adds no row.
						if (!(aa.getInt("treeID") == lastTreeID))
							aaTree = api.getAATree(aa.getString("treeID"));
						for (int t = 0; t < aaTree.length(); t++) {
							JSONObject curAA = aaTree.getJSONObject(t);
							if (aa.getString("id").equals(curAA.getString("nodeid"))) {
							
								// Element 2 is always empty.
								String[] newaa = { "", "" , "" , "" , "" };
								newaa[0] = curAA.getString("name");
								newaa[1] = curAA.getString("description");
								newaa[2] = "";
								// The available and spent point totals belong to the whole
								// character, so every AA row carries the same two values.
								newaa[3] = statsroot.getString("availablepoints");
								newaa[4] = statsroot.getString("spentpoints");
								AAS.add(newaa);
								break;
							}
						}
					}
					//cache AAs
					Global.database.insertCacheArray(clickedChar, "AAS", AAS);
					
					// Basic Quests / PVP / Collections / Deaths / Achievements
					// Collect into string array list for all data + sections
					INFO = new ArrayList<String[]>();
					//Player data
					publishProgress(11);
					String[] character = { "", "" };
					
		
					statsroot = CHARACTER.getJSONObject("type");
					
					character[1] += "Level: " + statsroot.getString("level") + "\n";
					character[1] += "Gender: " + statsroot.getString("gender") + "\n";
					character[1] += "Race: " + statsroot.getString("race") + "\n";
					character[1] += "Class: " + statsroot.getString("class") + "\n";
					character[1] += "Deity: " + statsroot.getString("deity") + "\n";

					
					SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
					Calendar calendar = Calendar.getInstance();
					// birthdate_utc is in seconds and Calendar expects milliseconds. For example,
					// 86400 becomes 86400000. The formatter uses the device's default time zone.
					calendar.setTimeInMillis(Long.parseLong(statsroot.getString("birthdate_utc"))*1000);
					
					
					String bd = formatter.format(calendar.getTime());
					
					
					character[1] += "Birthdate: " + bd + "\n";
					
					JSONObject account = CHARACTER.getJSONObject("account");
					// Integer division gives whole years and drops the remainder, so an age of 800
					// days shows as 2 yrs.
					character[1] += "Account Age: " + (Integer.parseInt(account.getString("age"))/365) + " yrs\n";
					
					character[0] = "Character Data";
					INFO.add(character);
					
					// PVE Statistics
					String[] statistics = { "","" };
					statsroot = CHARACTER.getJSONObject("statistics");
					JSONObject kills = statsroot.getJSONObject("kills");
					statistics[1] += "Total Kills: " + kills.getString("value")
							+ "\n";
					JSONObject deaths = statsroot.getJSONObject("deaths");
					statistics[1] += "Total Deaths: " + deaths.getString("value")
							+ "\n";
					JSONObject melee = statsroot.getJSONObject("max_melee_hit");
					statistics[1] += "Max Melee Hit: " + melee.getString("value")
							+ "\n";
					JSONObject magic = statsroot.getJSONObject("max_magic_hit");
					statistics[1] += "Max Magic Hit: " + magic.getString("value")
							+ "\n";
		
					JSONObject crafted = statsroot.getJSONObject("items_crafted");
					statistics[1] += "Items Crafted: " + crafted.getString("value")
							+ "\n";
					JSONObject harvested = statsroot.getJSONObject("rare_harvests");
					statistics[1] += "Items Harvested: " + harvested.getString("value")
							+ "\n";
		
					statistics[0] = "PVE Statistics";
					INFO.add(statistics);
		
					// PVP
					String[] pvp = { "","" };
					statsroot = CHARACTER.getJSONObject("pvp");
		
					pvp[1] += "City Kills: " + statsroot.getString("city_kills")
							+ "\n";
					pvp[1] += "Wild Kills: " + statsroot.getString("wild_kills")
							+ "\n";
					pvp[1] += "Deaths: " + statsroot.getString("deaths") + "\n";
		
					pvp[0] = "PVP Statistics";
					INFO.add(pvp);
					String[] quests = { "","" };
					statsroot = CHARACTER.getJSONObject("quests");
					quests[1] += "Active: " + statsroot.getString("active") + "\n";
					quests[1] += "Complete: " + statsroot.getString("complete") + "\n";
					quests[0] = "Quests";
					INFO.add(quests);
		
					String[] collections = { "",""};
					statsroot = CHARACTER.getJSONObject("collections");
					collections[1] += "Active: " + statsroot.getString("active")
							+ "\n";
					collections[1] += "Complete: " + statsroot.getString("complete")
							+ "\n";
					collections[0] = "Collections";
					INFO.add(collections);
					
					String[] achievements = {"",""};
					statsroot = CHARACTER.getJSONObject("achievements");
					achievements[1] += "Completed: " + statsroot.getString("completed")
							+ "\n";
					achievements[1] += "Points: " + statsroot.getString("points")
							+ "\n";
					achievements[0] = "Achievements";
					INFO.add(achievements);
				
					String[] houses = { "","" };
					statsrootarray = CHARACTER.getJSONArray("house_list");
					// Each house adds its name and address followed by a blank line. With no
					// houses, the "Houses" section is still added with empty text.
					for (int i = 0; i < statsrootarray.length(); i++) {
						JSONObject house = statsrootarray.getJSONObject(i);
						houses[1] += house.getString("name") + "\n";
						houses[1] += house.getString("address") + "\n\n";
					}
					houses[0] = "Houses";
					INFO.add(houses);
					
					//cache MISC
					Global.database.insertCacheArray(clickedChar, "INFO", INFO);
					
					} catch (Exception e) {
					EQ2MActivity.onFlurryError("CharacterDetailActivity",
							"refreshData", e.toString());
					Log.v("CharacterDetailActivity",e.toString());
					return false;
				}
				
				
				return true;
		
			}
		}.execute();
		}
	}
	
	private String stripSpellLevel(String spellname) {
		// The trailing space lets a numeral at the end of the name match the " X " patterns. "Heal
		// II" becomes "Heal II ", and then "Heal". The surrounding spaces are removed together
		// with the numeral, so "Fire II Blast" becomes "FireBlast". A name without a numeral keeps
		// the added trailing space. Numerals above XIV are left unchanged.
		spellname = spellname + " ";
		spellname = spellname.replace(" I ", "");
		spellname = spellname.replace(" II ", "");
		spellname = spellname.replace(" III ", "");
		spellname = spellname.replace(" IV ", "");
		spellname = spellname.replace(" V ", "");
		spellname = spellname.replace(" VI ", "");
		spellname = spellname.replace(" VII ", "");
		spellname = spellname.replace(" VIII ", "");
		spellname = spellname.replace(" IX ", "");
		spellname = spellname.replace(" X ", "");
		spellname = spellname.replace(" XI ", "");
		spellname = spellname.replace(" XII ", "");
		spellname = spellname.replace(" XIII ", "");
		spellname = spellname.replace(" XIV ", "");
		return spellname;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition(), true);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	public class DetailPagerAdapter extends FragmentPagerAdapter {
		public DetailPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Positions 0 to 10 must match getPageTitle and getCount. Any other index gives a
			// blank Fragment.
			Fragment fragment = (i == 0) ? new CharacterDetailFragment() : new Fragment();
			if (i == 1) {
				fragment = new InfoDetailFragment();
			}
			if (i == 2)
				fragment = new EquipmentDetailFragment();
			if (i == 3)
				fragment = new StatsDetailFragment();
			if (i == 4)
				fragment = new SpellsDetailFragment();
			if (i == 5)
				fragment = new AADetailFragment();
			if (i == 6)
				fragment = new ResistsDetailFragment();
			if (i == 7)
				fragment = new SkillsDetailFragment();
			if (i == 8)
				fragment = new TradeskillsDetailFragment();
			if (i == 9)
				fragment = new FactionsDetailFragment();
			if (i == 10)
				fragment = new LanguagesDetailFragment();

			return fragment;
		}

		@Override
		public int getCount() {
			// Must equal the number of cases in getItem and getPageTitle. onCreate adds one tab
			// for each position.
			return 11;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position outside 0 to 10 returns null.
			String title = null;
			switch (position) {
			case 0:
				title = "Overview";
				break;
			case 1:
				title = "Info";
				break;
			case 2:
				title = "Equipment";
				break;
			case 3:
				title = "Stats";
				break;
			case 4:
				title = "Spells";
				break;
			case 5:
				title = "AA's";
				break;
			case 6:
				title = "Resists";
				break;
			case 7:
				title = "Skills";
				break;
			case 8:
				title = "Tradeskills";
				break;
			case 9:
				title = "Factions";
				break;
			case 10:
				title = "Languages";
				break;
			}

			return title;
		}
	}
	

	/**
	 * Compares rows by element 0, the name, ignoring case. Every row must have a non-null first
	 * element.
	 */
	class IgnoreCaseComparator implements Comparator<String[]> {
		
	    public int compare(String[] strA, String[] strB) {
	        return strA[0].compareToIgnoreCase(strB[0]);
	    }
	}
	

}
