package com.fentalia.crosio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fentalia.crosio.view.MainPagerAdapter;

/**
 * Hosts the two event lists in a ViewPager, one tab per page.
 */
public class MainActivity extends ActionBarActivity implements
		ActionBar.TabListener {
	
	private MainPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private final int initialTab = 1;
	private AlarmReceiver alarmReceiver;
	
	public MainActivity() {
		alarmReceiver = new AlarmReceiver();
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction ft) {
		// When the tab is selected, switch to the corresponding page in the ViewPager.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction ft) {
		
	}
	
	// Opens NewEventActivity
	public void openNewEvent() {
		// Request code 1 must match the check in onActivityResult.
		startActivityForResult(new Intent(this, NewEventActivity.class), 1);
	}
	
	// Schedules the alarm of a newly created event.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		if(requestCode == 1 && resultCode == RESULT_OK) {
			
			// Missing extras fall back to -1 (or null for the name) and are passed to setAlarm
			// unchanged.
			long newEventId = data.getLongExtra("com.fentalia.crosio.MainActivity.EVENT_ID", -1);
			long alarmTime = data.getLongExtra("com.fentalia.crosio.MainActivity.ALARM_TIME", -1);
			String eventName = data.getStringExtra("com.fentalia.crosio.MainActivity.EVENT_NAME");
			long startDate = data.getLongExtra("com.fentalia.crosio.MainActivity.START_DATE", -1);
			long endDate = data.getLongExtra("com.fentalia.crosio.MainActivity.END_DATE",-1);
			int ongoing = data.getIntExtra("com.fentalia.crosio.MainActivity.ONGOING", -1);
		
			alarmReceiver.setAlarm(this, 
					newEventId, 
					alarmTime, 
					eventName, 
					startDate, 
					endDate, 
					ongoing);
		}
	}
	
	// Creates layout of activity_main.xml 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// restore pending alarms from the database
		new Handler().post(new AlarmRestoreTask(this, alarmReceiver));
		
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		
		// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();
		
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS); // tab navigation
		    
		    
		// When swiping between different sections, select the corresponding tab.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ActionBarPageListener(this, actionBar));
		
		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < 2; i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(actionBar.newTab()
					        	 .setText(pagerAdapter.getPageTitle(i))
					        	 .setTabListener(this));
		} 
		
		
		// Adview
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		// Returns true for the new-event item; any other item is left to the superclass.
		switch (item.getItemId()) {
		case R.id.action_new_event:
			openNewEvent();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	
	
}
