/*
 * Tests the event content provider through the ContentResolver, and the parcel round trip of
 * crossed-month entries. The provider tests cover the events and crossed-months collections and
 * single rows addressed by an id appended to the URI, where a selection further narrows the id
 * match. They also check that unknown URIs, inserts into a single-row URI and columns foreign to
 * the queried table are refused with IllegalArgumentException. The parcel test writes a
 * SparseArrayParcelable of entries, reads it back, and checks that ids, values and the changed
 * flag survive.
 */
package com.fentalia.crosio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.fentalia.crosio.contentprovider.EventContentProvider;

import org.junit.Test;

public class ProviderAndParcelTest extends AppTest {

    private static final Uri EVENTS = EventContentProvider.EVENTS_URI;
    private static final Uri CROSSED = EventContentProvider.CROSSED_MONTHS_URI;

    /**
     * Builds the one-column values used for crossed-month rows.
     */
    private static ContentValues value(int value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        return values;
    }

    @Test
    public void eventsAndCrossedMonthsAreStoredQueriedUpdatedAndDeleted() {
        // Only the second argument differs: 1 for Run and 0 for Swim. The ongoing=1 query below
        // returns only Run.
        long first = insertEvent("Run", 1, 0, 1, 2, 0);
        long second = insertEvent("Swim", 0, 0, 1, 2, 0);
        // Each event gets one crossed-month row with the same indicator and a different value.
        long month = insertCrossed(first, 202406, 6);
        insertCrossed(second, 202406, 8);

        Cursor ongoing = resolver.query(EVENTS, new String[] {"_id", "name"}, "ongoing=1", null, null);
        assertEquals(1, ongoing.getCount());
        ongoing.moveToFirst();
        assertEquals("Run", ongoing.getString(1));
        assertEquals(1, query(ContentUris.withAppendedId(EVENTS, second), null).getCount());

        ContentValues renamed = new ContentValues();
        renamed.put("name", "Walk");
        assertEquals(1, resolver.update(EVENTS, renamed, "_id=" + first, null));
        // A row URI with no selection updates that one row.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(CROSSED, month), value(7), null, null));
        // The id matches but the extra selection does not, so nothing changes. The selection is
        // combined with the id instead of replacing it.
        assertEquals(0, resolver.update(ContentUris.withAppendedId(CROSSED, month), value(9), "indicator=202407", null));
        // An update on the collection URI applies the selection alone.
        assertEquals(1, resolver.update(CROSSED, value(10), "event_id=" + second, null));
        Cursor row = query(ContentUris.withAppendedId(CROSSED, month), null);
        row.moveToFirst();
        assertEquals(7, row.getInt(row.getColumnIndex("value")));
        assertEquals(1, query(EVENTS, "name='Walk'").getCount());

        // Deletes follow the same rule: first is ongoing, so its id together with ongoing=0
        // matches nothing.
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(EVENTS, first), "ongoing=0", null));
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(EVENTS, first), null, null));
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(CROSSED, month), "value=7", null));
        assertEquals(1, resolver.delete(CROSSED, "event_id=" + second, null));
        // Only Swim is left, so a delete with no selection removes one row. The crossed-month rows
        // were already deleted above, as the last check confirms.
        assertEquals(1, resolver.delete(EVENTS, null, null));
        assertEquals(0, query(CROSSED, null).getCount());
    }

    @Test
    public void unknownUrisRowInsertsAndUnknownColumnsAreRefused() {
        // A path the provider does not serve, under its own authority.
        Uri unknown = Uri.parse("content://com.fentalia.crosio.contentprovider/alarms");
        Runnable[] refused = {
            () -> resolver.query(unknown, null, null, null, null),
            () -> resolver.insert(unknown, value(1)),
            () -> resolver.update(unknown, value(1), null, null),
            () -> resolver.delete(unknown, null, null),
            () -> resolver.insert(ContentUris.withAppendedId(CROSSED, 1), value(1)),
            () -> resolver.query(EVENTS, new String[] {"name", "value"}, null, null, null),
            () -> resolver.query(CROSSED, new String[] {"name"}, null, null, null),
        };
        // Each call must throw IllegalArgumentException. A call that returns reaches fail, whose
        // AssertionError is not caught here.
        for (Runnable call : refused) {
            try {
                call.run();
                fail("accepted");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    @Test
    public void crossedMonthsGoThroughAParcelWhole() {
        // Setting a value after construction marks the entry changed. An entry built with a value
        // and left alone stays unchanged, as july shows.
        CrossedMonthEntry changed = new CrossedMonthEntry("4", 2);
        changed.setValue(6);
        SparseArrayParcelable entries = new SparseArrayParcelable();
        entries.put(202406, changed);
        // An empty id is carried through the parcel as is.
        entries.put(202407, new CrossedMonthEntry("", 8));

        Parcel parcel = Parcel.obtain();
        entries.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0, since reading would otherwise start past the
        // written data.
        parcel.setDataPosition(0);
        SparseArrayParcelable read = (SparseArrayParcelable) SparseArrayParcelable.CREATOR.createFromParcel(parcel);
        assertEquals(2, read.size());
        CrossedMonthEntry june = (CrossedMonthEntry) read.get(202406);
        assertEquals("4", june.getEntryId());
        assertEquals(6, june.getValue());
        assertTrue(june.isChanged());
        // markSaved clears the changed flag.
        june.markSaved();
        assertFalse(june.isChanged());
        CrossedMonthEntry july = (CrossedMonthEntry) read.get(202407);
        assertEquals("", july.getEntryId());
        assertEquals(8, july.getValue());
        assertFalse(july.isChanged());

        // A single entry written on its own also keeps its value and its changed flag.
        parcel = Parcel.obtain();
        changed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CrossedMonthEntry entry = (CrossedMonthEntry) CrossedMonthEntry.CREATOR.createFromParcel(parcel);
        assertEquals(6, entry.getValue());
        assertTrue(entry.isChanged());
    }
}
