/*
 * Rebuilds a SparseArrayParcelable from a Parcel by reading a count, then that many int keys, then
 * an object array of CrossedMonthEntry values, and pairing keys and values by index. The
 * Parcelable.Creator methods hand off to the typed helpers.
 */
package com.fentalia.crosio;

import android.os.Parcel;
import android.os.Parcelable;

class SparseArrayCreator implements Parcelable.Creator {

    public SparseArrayParcelable readSparseArray(Parcel source) {
        SparseArrayParcelable sparse = new SparseArrayParcelable();
        int size = source.readInt();
        int[] keys = new int[size];
        source.readIntArray(keys);
        // The entry class's loader lets readArray unmarshal the CrossedMonthEntry objects.
        Object[] values = source.readArray(CrossedMonthEntry.class.getClassLoader());
        for (int i = 0; i < size; i++){
            sparse.put(keys[i], (CrossedMonthEntry) values[i]);
        }
        return sparse;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readSparseArray(source);
    }

    public SparseArrayParcelable[] createArray(int size){
        return new SparseArrayParcelable[size];
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
