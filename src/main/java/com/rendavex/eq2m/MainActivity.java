/*
 * Hosts the three main tabs, Favorites, Server Status and About, as action bar tabs over a
 * ViewPager, and keeps the two in step in both directions: a swipe selects the matching tab and a
 * tab selection scrolls the pager. It also creates the shared database helper in Global before any
 * tab's fragment resumes, and restores the selected tab from saved state. The options menu opens
 * InputDialogFragment, and its result is stored as the widget signature URL together with a widget
 * update flag.
 */
package com.rendavex.eq2m;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rendavex.eq2m.classes.DatabaseHelper;
import com.rendavex.eq2m.classes.Global;
import com.rendavex.eq2m.classes.SharedPref;

public class MainActivity extends EQ2MActivity implements ActionBar.TabListener, InputDialogFragment.InputDialogListener {
    private ViewPager mViewPager;
	private FragmentPagerAdapter mSectionsPagerAdapter;
	private int tabPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		setContentView(R.layout.activity_main);
		
		// Assigned in onCreate, so it is in place before FavoritesFragment's onResume starts its
		// background getFavorites query.
		Global.database = new DatabaseHelper(this);
		
		// tabPosition stays 0 on a fresh start; a saved Bundle without the key also yields 0.
		if(savedInstanceState != null){ tabPosition = savedInstanceState.getInt("tabPosition"); }
		
    	mSectionsPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);
            }
        });
        
        // One tab per pager page, titled from getPageTitle, so tab index i and page i always
        // match.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            ActionBar.Tab newTab = getSupportActionBar().newTab();
            newTab.setText(mSectionsPagerAdapter.getPageTitle(i));
            newTab.setTabListener(this);
            getSupportActionBar().addTab(newTab);
        }
        
        // Applied after every tab exists, since an index selected before the tabs are added would
        // be out of range; the tab listener then moves the pager.
        getSupportActionBar().setSelectedNavigationItem(tabPosition);
	}
	
    @Override
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("tabPosition", tabPosition);
	}
    
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Together with onPageSelected, this ends a tab tap and a swipe on the same page and tab.
        mViewPager.setCurrentItem(tab.getPosition(), true);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.mainactivity, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        switch (item.getItemId()) {
	        case R.id.SigURL:
	        	collectSignature();
	        	break;
	        default:
	        	result = super.onOptionsItemSelected(item);
	        	break;
        }
        return result;
    }
    
    private void collectSignature(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        InputDialogFragment.newInstance().show(ft, InputDialogFragment.DIALOG_TAG);    	
    }

	@Override
	public void onFinishInputDialog(String input) {
		SharedPref.setWidgetSignatureURL(input);
		SharedPref.setWidgetUpdate(true);
	}
    
    public class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(Context ctx, FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if(position == 0){
				return new FavoritesFragment(); 
			}else if(position == 1){
				return new ServerStatusFragment(); 
			}else if(position == 2){
				return new AboutFragment(); 
			}else{
				// getCount returns 3, so the pager never asks for this position; getPageTitle
				// likewise returns null past index 2.
				return new Fragment();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
	        switch (position) {
	            case 0:
	                title = "Favorites";
	                break;
	            case 1:
	                title = "Server Status";
	                break;
	            case 2:
	                title = "About";
	                break;
	        }
	        return title;			
		}
    }

}
