/*
 * Parcelable crash record holding an id, an exception class, a message, stack text, a package name
 * and a time, and ordered by that time. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, so the two must change together.
 */
package com.dratania.ofa.clog.core;

import android.os.Parcel;
import android.os.Parcelable;

public class CrachInfo implements Parcelable, Comparable {

	private String id;
	private String classType;
	private String message;
	private String stack;
	private String packname;
	private long time;

	public CrachInfo() {
	}

	/**
	 * A null source leaves every field at its default: null strings and a time of 0.
	 */
	public CrachInfo(CrachInfo clone) {
		if (clone != null) {
			this.id = clone.getId();
			this.classType = clone.getClassType();
			this.message = clone.getMessage();
			this.stack = clone.getStack();
			this.packname = clone.getPackname();
			this.time = clone.getTime();
		}
	}

	/**
	 * Reads id, classType, message, stack and packname, then time; a null parcel yields an empty
	 * record.
	 */
	public CrachInfo(Parcel source) {
		if (source != null) {
			this.id = source.readString();
			this.classType = source.readString();
			this.message = source.readString();
			this.stack = source.readString();
			this.packname = source.readString();
			this.time = source.readLong();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(classType);
		dest.writeString(message);
		dest.writeString(stack);
		dest.writeString(packname);
		dest.writeLong(time);
	}

	public static final Parcelable.Creator<CrachInfo> CREATOR = new Parcelable.Creator<CrachInfo>() {

		@Override
		public CrachInfo createFromParcel(Parcel source) {
			return new CrachInfo(source);
		}

		@Override
		public CrachInfo[] newArray(int size) {
			return new CrachInfo[size];
		}
	};

	@Override
	public String toString() {
		return "CrachLogInfo [id=" + id + ", classType=" + classType + ", message=" + message
				+ ", stack=" + stack + ", packname=" + packname + ", time=" + time + "]";
	}

	/**
	 * Returns -1, 0 or 1 by time; for example, 5 against 9 gives -1. A null argument gives 1, so
	 * null sorts before this record.
	 */
	public int compareByTime(final CrachInfo another) {
		int result = 1;
		if (another != null) {
			if (this.time == another.getTime()) {
				result = 0;
			} else if (this.time <= another.getTime()) {
				result = -1;
			} else {
				result = 1;
			}
		}
		return result;
	}

	@Override
	public int compareTo(Object another) {
		return compareByTime((CrachInfo) another);
	}

}
