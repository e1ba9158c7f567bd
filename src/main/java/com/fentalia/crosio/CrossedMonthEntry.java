/*
 * Holds one crossed-month value with the database row ID it belongs to, and keeps the last saved
 * value so that isChanged reports an unsaved edit until markSaved copies value into savedValue.
 */
package com.fentalia.crosio;

import android.os.Parcel;
import android.os.Parcelable;

public class CrossedMonthEntry implements Parcelable {
	private final String entryId;
	private int savedValue;
	private int value;
	
	/**
	 * Reads the fields in the exact order writeToParcel writes them; changing one order without
	 * the other mixes up the fields.
	 */
	public CrossedMonthEntry(Parcel in) {
		entryId = in.readString();
		savedValue = in.readInt();
		value = in.readInt();
	}
	/**
	 * Both values start equal, so a fresh entry reports no change.
	 */
	public CrossedMonthEntry(String id, int value) {
		this.entryId = id;
		this.savedValue = value;
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public boolean isChanged() {
		return savedValue != value;
	}
	public void markSaved() {
		this.savedValue = value;
	}
	public String getEntryId() {
		return entryId;
	}
	
	public static final Parcelable.Creator CREATOR = new CrossedMonthEntryCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(entryId);
		dest.writeInt(savedValue);
		dest.writeInt(value);
	}
}
