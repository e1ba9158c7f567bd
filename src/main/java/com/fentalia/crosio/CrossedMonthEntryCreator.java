/*
 * Raw Parcelable.Creator for CrossedMonthEntry; the two interface methods delegate to typed
 * helpers that call CrossedMonthEntry's Parcel constructor or allocate an array of the requested
 * size.
 */
package com.fentalia.crosio;

import android.os.Parcel;
import android.os.Parcelable;

class CrossedMonthEntryCreator implements Parcelable.Creator {

    public CrossedMonthEntry createEntry(Parcel in) {
        return new CrossedMonthEntry(in);
    }

    public CrossedMonthEntry[] newEntryArray(int size) {
        return new CrossedMonthEntry[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createEntry(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newEntryArray(size);
    }
}
