/*
 * A SparseArray that writes itself to a Parcel as its size, then an int array of keys, then an
 * array of values in the same index order, so key i pairs with value i; SparseArrayCreator has to
 * read them back in that order.
 */
package com.fentalia.crosio;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class SparseArrayParcelable extends SparseArray implements Parcelable {

    public static Parcelable.Creator CREATOR = new SparseArrayCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        int size = size();
        int[] keys = new int[size];
        Object[] values = new Object[size];

        for (int i = 0; i < size; i++) {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }

        destination.writeInt(size);
        destination.writeIntArray(keys);
        destination.writeArray(values);
    }
}
