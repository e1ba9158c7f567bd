package com.fentalia.crosio;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fentalia.crosio.contentprovider.EventContentProvider;
import com.fentalia.crosio.layout.ChildViewManager;
import com.fentalia.crosio.layout.Side;
import com.fentalia.crosio.util.DateUtils;
import com.fentalia.crosio.view.CellHolder;
import com.fentalia.crosio.view.InfinitePageListener;
import com.fentalia.crosio.view.InfiniteViewPager;
import com.fentalia.crosio.view.MonthPagerAdapter;
import com.fentalia.crosio.view.WeekdayAdapter;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Shows one event's period as month pages, lets days be crossed, and writes changed crossed-month
 * entries back through the content provider in onStop.
 */
public class CalendarActivity extends ActionBarActivity 
	implements OnPositionChangedListener, InfinitePageListener
{
	private final static String TAG = CalendarActivity.class.toString();
	
	String eventId;
	private String eventName;
	private long alarmTime;
	private long startDate; // Milliseconds from epoch
	private long endDate;   // Milliseconds from epoch
	private int ongoing;
	MonthPagerAdapter pagerAdapter;
	AlarmReceiver alarmReceiver = new AlarmReceiver();
	
	// Heights recorded by the layout listeners; the pager is shown once all of them are positive
	int mainLayoutHeight;
	int indicatorHeight;
	int adHeight;
	
	/**
	 * onActivityResult reacts only to results carrying this request code.
	 */
	private final int editRequestCode = 2;

	/**
	 * Crossed-month entries keyed by month indicator
	 */
	private SparseArray<CrossedMonthEntry> entries = new SparseArray<CrossedMonthEntry>();
	
	/**
	 * Compute the initial location of the pager
	 * @param startDateInt The start date in numeric format
	 * @param endDateInt The end date in numeric format
	 * @return The initial location
	 */
	private int computeInitialPage(int startDateInt, int endDateInt) {
		GregorianCalendar today = (GregorianCalendar) Calendar.getInstance();
		today.setTime(DateUtils.getToday());
		int todayInt = DateUtils.toDateInt(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
		
		// Get yearmonth for today, start date and end date
		int todayYearMonth = DateUtils.getYearMonth(todayInt);
		int startDateYearMonth = DateUtils.getYearMonth(startDateInt);
		int endDateYearMonth = DateUtils.getYearMonth(endDateInt);
		
		// Only year and month are compared, so if today falls in the start or end month, today's
		// date is returned rather than the bound.
		int initialPage;
		if (todayYearMonth < startDateYearMonth) { // Today is before start date
			initialPage = startDateInt;
		} else if (todayYearMonth <= endDateYearMonth) { // Today is within period
			initialPage = todayInt;
		} else { // Today is after end date
			initialPage = endDateInt;
		}
		return initialPage;
	}
	
	/**
	 * Mark a day in a view as "crossed"
	 * @param manager The child view manager
	 * @param position The position of the child view to mark as crossed
	 */
	private void highlightDay(ChildViewManager manager, int position) {
		// With no page holder there is nothing to mark, and the call does nothing.
		if (manager != null) {
			List<View> views = manager.getChildren();
			GridView gv = null;
			// Only the first child view holding R.id.gridview is used.
			for (View v : views) {
				gv = (GridView) v.findViewById(R.id.gridview);
				if (gv != null) {
					break;
				}
			}
			if (gv != null) {
				// position indexes the grid's cells, so it must name a cell the grid has.
				// toggleCrossed flips the state, so calling twice undoes the mark.
				CellHolder cellHolder = (CellHolder) gv.getChildAt(position).getTag();
				if (cellHolder != null) {
					cellHolder.toggleCrossed();
				}
			}
		}
	}
	
	/**
	 * If the month of the date is not after the current month, returns today's date. Otherwise, return as is
	 * @param dateInt The date in numeric format
	 * @return The date in numeric format
	 */
	private int clampToToday(int dateInt) {
		GregorianCalendar today = (GregorianCalendar) Calendar.getInstance();
		today.setTime(DateUtils.getToday());
		int todayInt = DateUtils.toDateInt(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));		
		int todayYearMonth = DateUtils.getYearMonth(todayInt);
		int yearMonth = DateUtils.getYearMonth(dateInt);
		// Example: a start date in this month or an earlier one opens on today; a start date in a
		// later month opens on that date as is.
		return todayYearMonth >= yearMonth ? todayInt : dateInt;
	}

	/**
	 * Show or hide the navigation arrows
	 * @param dateInt The displayed date in numeric format
	 */
	private void updateNavArrows(int dateInt) {
		ImageView previous = (ImageView) findViewById(R.id.previous_month);
		ImageView next = (ImageView) findViewById(R.id.next_month);
		
		int yearmonth = DateUtils.getYearMonth(dateInt);
		int leftBound = DateUtils.getYearMonth(pagerAdapter.getLeftIndicator());
		int rightBound = DateUtils.getYearMonth(pagerAdapter.getRightIndicator());
		
		/*
		 * Logic: if the month of the current date matches an existing bound, then hide that bound's arrow.
		 * Otherwise show both arrows
		 */
		if (pagerAdapter.hasLeftBound() && yearmonth == leftBound && 
				pagerAdapter.hasRightBound() && yearmonth == rightBound) {
			// Both bounds fall in the shown month, meaning the whole period is one month, so
			// neither arrow leads anywhere.
			previous.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
		} else if (pagerAdapter.hasLeftBound() && yearmonth == leftBound) {
			previous.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
		} else if (pagerAdapter.hasRightBound() && yearmonth == rightBound) {
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
		} else { // No bound reached
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Update the indicator (top textview)
	 * @param dateInt The displayed date in numeric format
	 */
	private void updateIndicator(int dateInt) {
		TextView indicator = (TextView) findViewById(R.id.indicator);
		
		int year = DateUtils.getYear(dateInt);
		int month = DateUtils.getMonth(dateInt);
		
		String language = getResources().getConfiguration().locale.getLanguage();
		if (language.equals("en")) {
			// month runs 1-12 while the month-name array starts at 0, hence month - 1.
			indicator.setText(String.format("%s %d", new DateFormatSymbols().getMonths()[month - 1], year));
		} else if (language.equals("ko")) {
			String yearText = getResources().getString(R.string.year_string);
			indicator.setText(String.format("%d%s %s", year, yearText, new DateFormatSymbols().getMonths()[month - 1]));
		} else {
			// Other languages get a plain numeric year and month.
			indicator.setText(String.format("%d - %d", year, month));
		}

	}

	/**
	 * Scrolled, nothing to do.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	/**
	 * The pager is set GONE in onCreate and becomes visible only here. It may be called
	 * repeatedly; nothing shows until all three heights are positive.
	 */
	final void showPagerIfReady() {
		// Need to wait until the child views are ready to be marked with the entries
		if (mainLayoutHeight > 0 && indicatorHeight > 0 && adHeight > 0) {
			InfiniteViewPager pager = (InfiniteViewPager) findViewById(R.id.infiniteviewpager);
			pager.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Show the "Go to date" date picker
     */
	private void showGoToDatePicker() {
    	Bundle args = new Bundle();
    	// getCurrentItem is a page position; the adapter maps it to the date indicator the picker
    	// opens on, and the period's millis bound the picker.
    	int realPosition = ((InfiniteViewPager) findViewById(R.id.infiniteviewpager)).getCurrentItem();
    	args.putInt("com.fentalia.crosio.CalendarActivity.CURRENT_INDICATOR", pagerAdapter.indicatorForPosition(realPosition));
    	args.putLong("com.fentalia.crosio.CalendarActivity.START_TIME_IN_MILLIS", startDate);
    	args.putLong("com.fentalia.crosio.CalendarActivity.END_TIME_IN_MILLIS", endDate);
    	DialogFragment newFragment = new GoToDatePickerFragment();
    	newFragment.setArguments(args);
		newFragment.show(getSupportFragmentManager(), "com.fentalia.crosio.CalendarActivity.GOTO_DATE_PICKER");
	}

	/**
	 * Start Edit Event activity
	 */
	private void openEditEvent() {
		// The event's alarm is cancelled before editing. eventId must parse as a long, or this
		// throws NumberFormatException.
		alarmReceiver.cancelAlarm(this, Long.parseLong(eventId));
		Intent intent = new Intent(this, EditEventActivity.class);
		intent.putExtra("com.fentalia.crosio.internal.EVENT_ID", eventId);
		intent.putExtra("com.fentalia.crosio.internal.EVENT_NAME", eventName);
		intent.putExtra("com.fentalia.crosio.internal.EVENT_ALARM_TIME", alarmTime);
		intent.putExtra("com.fentalia.crosio.internal.START_DATE", startDate);
		intent.putExtra("com.fentalia.crosio.internal.END_DATE", endDate);
		intent.putExtra("com.fentalia.crosio.internal.ONGOING", ongoing);
		startActivityForResult(intent, editRequestCode);
	}
	
	/**
	 * Show the delete event confirmation dialog
	 */
	private void confirmDelete() {
		// One listener serves both the OK and Cancel buttons.
		DeleteEventDialogListener eventListener = new DeleteEventDialogListener(this);
		new AlertDialog.Builder(this)
			.setMessage(getResources().getString(R.string.alert_delete_event))
			.setPositiveButton(getResources().getString(R.string.alert_ok), eventListener)
			.setNegativeButton(getResources().getString(R.string.alert_cancel), eventListener)
			.show();
	}
	
	public SparseArray<CrossedMonthEntry> getEntries() {
		return entries;
	}
	
	/**
	 * Mark a day of the given month on the previous page
	 * @param year The year
	 * @param month The month (1-12)
	 * @param day The day of the month
	 */
	public void markPreviousMonth(int year, int month, int day) {
		InfiniteViewPager pager = (InfiniteViewPager) findViewById(R.id.infiniteviewpager);
		int curPosition = pager.getCurrentItem();
		// Only when a page exists to the left of the current one.
		if (curPosition > 0) {
			GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
			cal.set(year, month - 1, 1);
			// This is the adjusted position for the first entry
			int realPosition = cal.get(Calendar.DAY_OF_WEEK) - 1;
			// Example: a month whose 1st is a Wednesday has offset 3, so day 10 sits in cell 12.
			int marker = realPosition + (day - 1);
			ChildViewManager manager = pagerAdapter.getPageHolder(curPosition - 1);
			highlightDay(manager, marker);
		}
	}

	/**
	 * Mark a day at the tail of the given month on the next page
	 * @param year The year
	 * @param month The month (1-12)
	 * @param day The day of the month
	 */
	public void markNextMonthTail(int year, int month, int day) {
		InfiniteViewPager pager = (InfiniteViewPager) findViewById(R.id.infiniteviewpager);
		int curPosition = pager.getCurrentItem();
		// Guarded so curPosition + 1 never exceeds 2.
		if (curPosition < 2) {
			GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
			cal.set(year, month - 1, 1);
			int maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// December rolls over to January of the following year.
			if (month + 1 == 13) {
				month = 1;
				year += 1;
			} else {
				month = month + 1;
			}
			cal.set(year, month - 1, 1);
			// The given month's last days fill the cells before the next month's 1st, ending at
			// offset - 1. Example: next month starts on Thursday (DAY_OF_WEEK 5), the given month
			// has 30 days, day 29: 5 - 2 - 1 = 2.
			int marker = cal.get(Calendar.DAY_OF_WEEK) - 2 - (maxDate - day);
			ChildViewManager manager = pagerAdapter.getPageHolder(curPosition + 1);
			highlightDay(manager, marker);
		}
	}

	/**
	 * Mark a day of the given month on the next page
	 * @param year The year
	 * @param month The month (1-12)
	 * @param day The day of the month
	 */
	public void markNextMonthHead(int year, int month, int day) {
		InfiniteViewPager pager = (InfiniteViewPager) findViewById(R.id.infiniteviewpager);
		int curPosition = pager.getCurrentItem();
		if (curPosition < 2) {
			GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
			cal.set(year, month - 1, 1);
			// Same layout as markPreviousMonth, but the cell is marked on the page after the
			// current one.
			int realPosition = cal.get(Calendar.DAY_OF_WEEK) - 1;;
			int marker = realPosition + (day - 1);
			ChildViewManager manager = pagerAdapter.getPageHolder(curPosition + 1);
			highlightDay(manager, marker);
		}
	}

	/**
	 * Mark a day following the end of the given month on the previous page
	 * @param year The year
	 * @param month The month (1-12)
	 * @param day The day of the following month
	 */
	public void markPreviousMonthTail(int year, int month, int day) {
		InfiniteViewPager pager = (InfiniteViewPager) findViewById(R.id.infiniteviewpager);
		int curPosition = pager.getCurrentItem();
		if (curPosition > 0) {
			GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
			cal.set(year, month - 1, 1);
			int realPosition = cal.get(Calendar.DAY_OF_WEEK) - 1;
			int maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Days of the following month fill the cells after the given month's last day.
			// Example: offset 3, 31 days, day 2: 3 + 30 + 2 = 35. The last day is in cell 33 and
			// day 1 in cell 34.
			int marker = realPosition + (maxDate - 1) + day;
			ChildViewManager manager = pagerAdapter.getPageHolder(curPosition - 1);
			highlightDay(manager, marker);
		}
	}
	
	/**
	 * @return The height of the indicator layout
	 */
	public int getIndicatorHeight() {
		return indicatorHeight;
	}
	
	/**
	 * @return The height of the ad view
	 */
	public int getAdHeight() {
		return adHeight;
	}
	
	/**
	 * @return The height of the main layout
	 */
	public int getMainLayoutHeight() {
		return mainLayoutHeight;
	}
	
	@Override
	public void onPageSelected(int position) {
		// The position delivered here is used as a date in numeric format, not as a page index.
		updateIndicator(position);
		updateNavArrows(position);
	}
	
	@Override
	public void onScrollStateChanged(int state) {
	}
	
	/**
	 * Moves the pager to the given date if the current page shows a different month
	 */
	@Override
	public void onPositionChanged(int date) {
		InfiniteViewPager pager = (InfiniteViewPager) findViewById(R.id.infiniteviewpager);
		int curPosition = pager.getCurrentItem();
		int currentDate = pagerAdapter.indicatorForPosition(curPosition);
		// A date within the month already shown leaves the pager where it is.
		if (!(DateUtils.getYear(currentDate) == DateUtils.getYear(date) && DateUtils.getMonth(currentDate) == DateUtils.getMonth(date))) {
			pager.setCurrentIndicator(date);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == editRequestCode) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK && data != null) {
            	// Each field changes only if the result carries it; a missing extra keeps the
            	// current value.
            	if (data.hasExtra("com.fentalia.crosio.internal.EVENT_NAME")) {
            		eventName = data.getStringExtra("com.fentalia.crosio.internal.EVENT_NAME");	
            	}
            	if (data.hasExtra("com.fentalia.crosio.internal.EVENT_ALARM_TIME")) {
            		alarmTime = data.getLongExtra("com.fentalia.crosio.internal.EVENT_ALARM_TIME", alarmTime);
            	}
            	if (data.hasExtra("com.fentalia.crosio.internal.START_DATE")) {
            		startDate = data.getLongExtra("com.fentalia.crosio.internal.START_DATE", startDate);
            	}
            	if (data.hasExtra("com.fentalia.crosio.internal.END_DATE")) {
            		endDate = data.getLongExtra("com.fentalia.crosio.internal.END_DATE", endDate);
            	}
            	// The new values go into the launching intent, and the activity restarts so
            	// onCreate rebuilds pager bounds and header. EVENT_ID and ONGOING carry over
            	// unchanged.
            	Intent current = getIntent();
            	current.putExtra("com.fentalia.crosio.internal.EVENT_ALARM_TIME", alarmTime);
            	current.putExtra("com.fentalia.crosio.internal.EVENT_NAME", eventName);
            	current.putExtra("com.fentalia.crosio.internal.START_DATE", startDate);
            	current.putExtra("com.fentalia.crosio.internal.END_DATE", endDate);
            	finish();
            	startActivity(current);
            }
        }		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		
		Log.d(TAG, "CalendarActivity#onCreate() called");
		
		Bundle extras = getIntent().getExtras();
		// Without extras there is no event to show, so the activity closes.
		if (extras == null) {
			Toast.makeText(this, R.string.toast_calendar_no_arguments, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		eventId = extras.getString("com.fentalia.crosio.internal.EVENT_ID");
		eventName = extras.getString("com.fentalia.crosio.internal.EVENT_NAME");
		alarmTime = extras.getLong("com.fentalia.crosio.internal.EVENT_ALARM_TIME");
		startDate = extras.getLong("com.fentalia.crosio.internal.START_DATE");
		endDate = extras.getLong("com.fentalia.crosio.internal.END_DATE");
		ongoing = extras.getInt("com.fentalia.crosio.internal.ONGOING");
		
		Log.d(TAG, String.format("- %s: %s", eventId, eventName));

		// Set pager
		if (endDate != 0) { // Has an end date, some bounds will appear
			int startDateInt = DateUtils.getDateInt(startDate);
			int endDateInt = DateUtils.getDateInt(endDate);
			
			int initialPage = computeInitialPage(startDateInt, endDateInt);
			pagerAdapter = new MonthPagerAdapter(this, initialPage, startDateInt, endDateInt);
			updateIndicator(initialPage);
			updateNavArrows(initialPage);
		} else { // No end date, only left bound
			int startDateInt = DateUtils.getDateInt(startDate);
			
			// Without an end date, the opening page is today unless the start lies in a later
			// month.
			int initialPage = clampToToday(startDateInt);
			pagerAdapter = new MonthPagerAdapter(this, initialPage, Side.LEFT, startDateInt);
			updateIndicator(initialPage);
			updateNavArrows(initialPage);
		}
		
		// Setup the header
		TextView daysToGo = (TextView) findViewById(R.id.days_to_go);
		TextView tvEventName = (TextView) findViewById(R.id.event_name);
		tvEventName.setText(eventName);
		
		TextView tvStartDate = (TextView) findViewById(R.id.start_date);
		Date userStartDate = DateUtils.getDate(startDate);
		SimpleDateFormat userDateFormat = DateUtils.getMediumDateFormat(this);
		tvStartDate.setText(userDateFormat.format(userStartDate));
		
		TextView tvEndDate = (TextView) findViewById(R.id.end_date);
		TextView tvAlarmTime = (TextView) findViewById(R.id.event_alarm_time);
		Date userAlarmTime = DateUtils.getDate(alarmTime);		
		tvAlarmTime.setText(DateUtils.getTimeFormat(this).format(userAlarmTime));
		
		if (endDate != 0) { // Has end date, ongoing or completed
			Date userEndDate = DateUtils.getDate(endDate);
			tvEndDate.setText(userDateFormat.format(userEndDate));
			
			// The countdown shows only for ongoing events and 0 to 100 days; any other value,
			// including a negative one, hides it.
			int daysLeft = ongoing == 1 ? DateUtils.daysBetween(userEndDate, DateUtils.getToday()) : -1;
			if (daysLeft == 0) { // Today
				daysToGo.setText(String.format("%s", getResources().getString(R.string.final_day)));
				daysToGo.setVisibility(View.VISIBLE);
			} else if (daysLeft == 1) { // One day
				daysToGo.setText(String.format("%d %s", daysLeft, getResources().getString(R.string.day_to_go)));
				daysToGo.setVisibility(View.VISIBLE);
			} else if (daysLeft > 1 && daysLeft <= 100) { // Plural days
				daysToGo.setText(String.format("%d %s", daysLeft, getResources().getString(R.string.days_to_go)));
				daysToGo.setVisibility(View.VISIBLE);
			} else {
				daysToGo.setVisibility(View.GONE);
			}			
		} else { // No end date
			tvEndDate.setText(R.string.indefinite);
			daysToGo.setVisibility(View.GONE);
		}

		// Completed events (ongoing 0) hide the alarm time; onPrepareOptionsMenu also hides Edit
		// for them.
		if (ongoing == 0) {
			tvAlarmTime.setVisibility(View.GONE);
			setTitle(R.string.completed_event_name);
		} else {
			setTitle(R.string.ongoing_event_name);
		}
		
		// Setup the viewpager
		InfiniteViewPager vp = (InfiniteViewPager) findViewById(R.id.infiniteviewpager);
		vp.setAdapter(pagerAdapter);
		vp.setOnInfinitePageChangeListener(this);
		// Hidden until showPagerIfReady sees every recorded height positive.
		vp.setVisibility(View.GONE);

		// Setup the weekday gridview
		GridView gridview = (GridView) findViewById(R.id.dow_gridview);
	    gridview.setAdapter(new WeekdayAdapter(this));
	    gridview.setOnTouchListener(new MoveTouchListener(this));
	    
	    // Setup navigation listeners
	    ImageView btnPrevious = (ImageView) findViewById(R.id.previous_month);
	    ImageView btnNext = (ImageView) findViewById(R.id.next_month);
	    btnPrevious.setOnClickListener(new PreviousIndicatorClickListener(this));
	    btnNext.setOnClickListener(new NextIndicatorClickListener(this));
	    
	    // Synchronize dimension
	    final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.calendar_main_layout);
	    final LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.calendar_indicator_layout);
	    // Both layout listeners are registered on mainLayout's observer, the first before the
	    // second.
	    ViewTreeObserver.OnGlobalLayoutListener firstListener = new FirstLayoutListener(this, mainLayout);
	    mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(firstListener);
	    ViewTreeObserver.OnGlobalLayoutListener secondListener = new SecondLayoutListener(this, indicatorLayout, mainLayout);
	    mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(secondListener);

	    // Setup ads
	    AdView adView = (AdView) findViewById(R.id.adView);
	    adView.loadAd(new AdRequest.Builder().build());
	    ViewTreeObserver adObs = adView.getViewTreeObserver();
	    adObs.addOnGlobalLayoutListener(new AdLayoutListener(this, adView));

	    // Populate entries
	    ContentResolver resolver = getContentResolver();
	    // Loads every crossed-month row of this event; onStop writes changes back to the same URI.
	    Cursor cursor = resolver.query(EventContentProvider.CROSSED_MONTHS_URI, new String[] {
	    		"_id", "indicator", "value"
	    	}, "event_id=" + eventId, null, null);
	    entries.clear();
		while (cursor.moveToNext()) {
    		String id = cursor.getString(cursor.getColumnIndex("_id"));
			int indicator = cursor.getInt(cursor.getColumnIndex("indicator"));
			int value = cursor.getInt(cursor.getColumnIndex("value"));
			Log.d(TAG, String.format("- getting (%d,%X) with ID %s", indicator, value, id));
			// SparseArray.append replaces an existing key, so a duplicate indicator keeps the last
			// row read.
			entries.append(indicator, new CrossedMonthEntry(id, value));
	    }
		cursor.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calendar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isActionHandled = true;
		
		switch (item.getItemId()) {
			case R.id.action_go_to_date:
				showGoToDatePicker();
				break;

			case R.id.action_edit:
				openEditEvent();
				break;

			case R.id.action_delete:
				confirmDelete();
				break;

			default:
				isActionHandled = super.onOptionsItemSelected(item);
		}
		return isActionHandled;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go to date is offered only when getCount() exceeds 1.
		if (pagerAdapter.getCount() > 1) {
			menu.findItem(R.id.action_go_to_date).setVisible(true);
		} else {
			menu.findItem(R.id.action_go_to_date).setVisible(false);
		}
		if (ongoing == 0) {
			menu.findItem(R.id.action_edit).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		// Entry changes are written here each time the activity stops.
		super.onStop();
		Log.d(TAG, "CalendarActivity#onStop() called");
        Log.d(TAG, "- Update DB if any changes");
        
        // Synchronize database;
        for (int i = 0; i < entries.size(); i++) {
        	int key = entries.keyAt(i);
        	CrossedMonthEntry entry = entries.get(key);
        	
        	// An entry without a row ID has no stored row, so it is inserted. Stored entries are
        	// updated by _id only when their value differs from the saved one.
        	if (TextUtils.isEmpty(entry.getEntryId())) {
        		ContentValues values = new ContentValues();
        		values.put("event_id", Long.parseLong(eventId));
        		values.put("indicator", key);
        		values.put("value", entry.getValue());
    			Log.d(TAG, String.format("- inserting (%d,%X) to event ID %d", key, entry.getValue(), Long.parseLong(eventId)));
        		Uri uri = getContentResolver().insert(EventContentProvider.CROSSED_MONTHS_URI, values);
        		// The entry takes the new row's ID, so later stops update that row.
        		entries.setValueAt(i, new CrossedMonthEntry(Long.toString(ContentUris.parseId(uri)), entry.getValue()));
        	} else if (entry.isChanged()) {
        		ContentValues values = new ContentValues();
        		values.put("value", entry.getValue());
        		Log.d(TAG, String.format("- updating (%d,%X) to event ID %d", key, entry.getValue(), Long.parseLong(eventId)));
        		getContentResolver().update(EventContentProvider.CROSSED_MONTHS_URI, 
        				values, "_id=" + entry.getEntryId(), null);
        		// Resets the baseline, so later stops skip this entry until its value changes
        		// again.
        		entry.markSaved();
        	}
        }
        
	}
}
