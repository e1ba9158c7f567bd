package com.fentalia.crosio;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.crosio.contentprovider.EventContentProvider;

/**
 * Lists events whose ongoing column equals whichEvent: 1 for ongoing, 0 for completed.
 */
public class EventListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	// This is the Adapter being used to display the list's data.
	private SimpleCursorAdapter adapter;
	
	// ongoing = 1 or 0, whether it is ongoing or completed list
	private int whichEvent;
	
	// construct fragment object
	public final static EventListFragment newInstance(int index) {
				
		EventListFragment f = new EventListFragment();

		/* Pass index input as an argument of the newInstance */
		Bundle args = new Bundle();
		// Kept in the arguments Bundle so the value survives recreation of the fragment.
		args.putInt("com.fentalia.crosio.EventListFragment.WHICH_EVENT", index);
		f.setArguments(args);

		return f;
	}

	// Loads the events whose ongoing flag matches this list.
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		String projection[] = { "_id",
								"name",
								"alarm",
								"start_date",
								"end_date",
								"indefinite" };
		
		
		// The selection is built from an int, so there is no quoting.
		String selection = "ongoing=" +
							Integer.toString(whichEvent);
		
		return new CursorLoader(getActivity(), 
				EventContentProvider.EVENTS_URI, 
				projection,
				selection, 
				null, 
				null);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	
    	whichEvent = getArguments().getInt("com.fentalia.crosio.EventListFragment.WHICH_EVENT");
    	
    	View view = inflater.inflate((whichEvent == 1) 
    					? R.layout.fragment_ongoing_event_list : 
    						R.layout.fragment_completed_event_list, container, false);
    	
    	// Only the ongoing list's empty view is clickable; a click opens a new event.
    	if(whichEvent == 1) {
    		LinearLayout emptyLayout = (LinearLayout) view.findViewById(android.R.id.empty);
    		emptyLayout.setOnClickListener(this);
    	}
    	
    	// This array and the view-id array below must stay the same length and order. The three
    	// date columns all map to R.id.event_row.
    	String[] fromColumns = { "_id",
    							 "name",
    							 "alarm",
    							 "start_date",
    							 "end_date",
    							 "indefinite" };

    	getLoaderManager().initLoader(0, null, this);

    	/*
    	 * Initializes the CursorAdapter without a cursor; the loader supplies it later.
    	 */
    	adapter = new SimpleCursorAdapter(
    	// The application's Context object
    			getActivity(), 
    			
    	// A layout in XML for one row in the ListView
    			R.layout.event_row,
    			
    	// The cursor to bind to the layout
    			null,

    	// An array of column names to iterate through
    			fromColumns,

    	// An array of resource ids corresponding to each column
    			new int[] { 
    				R.id.event_id,
    				R.id.event_name,
    				R.id.event_alarm_time,
    				R.id.event_row,
    				R.id.event_row,
    				R.id.event_row }, 0);

    	adapter.setViewBinder(new EventCursorBinder(getActivity(), whichEvent));

    	/*
    	 * Sets the ListView to use this adapter.
    	 */
    	setListAdapter(adapter);
        
        return view;
    }

	/*
	 * On loader Reset, the attached Cursor is cleared.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
		adapter.swapCursor(null);
	}

	/*
	 * When the Cursor loading is complete, the cursor is attached to the Adapter.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}
	
	/*
	 * When the user clicks a list item, starts {@link CalendarActivity} with information
	 * on which event and dates are crossed out
	 */
	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {

		// Intent for the calendar of the pressed item
    	Intent intent = new Intent(getActivity(), CalendarActivity.class);
    	
    	// Get TextView holding the event Id
    	TextView eventIdView = (TextView) view.findViewById(R.id.event_id);
    	TextView alarmTimeView = (TextView) view.findViewById(R.id.event_alarm_time);
    	TextView nameView = (TextView) view.findViewById(R.id.event_name);
    	TextView startDateView = (TextView) view.findViewById(R.id.start_date);
    	TextView endDateView = (TextView) view.findViewById(R.id.end_date);
    	
    	intent.putExtra("com.fentalia.crosio.internal.EVENT_ID", eventIdView.getText().toString());
    	// Time values come from view tags as Long. The extra keys match the ones EditEventActivity
    	// reads.
    	intent.putExtra("com.fentalia.crosio.internal.EVENT_ALARM_TIME", (Long) alarmTimeView.getTag());
    	intent.putExtra("com.fentalia.crosio.internal.EVENT_NAME", nameView.getText().toString());
    	intent.putExtra("com.fentalia.crosio.internal.START_DATE", (Long) startDateView.getTag());
    	intent.putExtra("com.fentalia.crosio.internal.END_DATE", (Long) endDateView.getTag());
    	intent.putExtra("com.fentalia.crosio.internal.ONGOING", whichEvent);
    	
    	startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		// Only the empty view is registered with this listener.
		switch(view.getId()) {
		case android.R.id.empty:
			((MainActivity) getActivity()).openNewEvent();
			break;
		}
	}

}
