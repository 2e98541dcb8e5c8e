/*
 * Holds an immutable year-and-month pair that can be passed in a Parcel and compared by value.
 */
package com.selrirex.allconnect.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TimelineInfo implements Parcelable {
	private final int month;

	private final int year;

	/**
	 * Arguments are year then month, while the Parcel holds month then year; the Parcel
	 * constructor and writeToParcel must keep that order between themselves.
	 */
	public TimelineInfo(int year, int month) {
		this.year = year;
		this.month = month;
	}

	protected TimelineInfo(Parcel in) {
		month = in.readInt();
		year = in.readInt();
	}

	public static final Creator<TimelineInfo> CREATOR = new Creator<TimelineInfo>() {
		@Override
		public TimelineInfo createFromParcel(Parcel in) {
			return new TimelineInfo(in);
		}

		@Override
		public TimelineInfo[] newArray(int size) {
			return new TimelineInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(month);
		dest.writeInt(year);
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = o != null;
		if (equal) {
			if (o == this) {
				equal = true;
			} else if (!(o instanceof TimelineInfo)) {
				equal = false;
			} else {
				TimelineInfo info = (TimelineInfo) o;
				equal = (info.getMonth() == month) && (info.getYear() == year);
			}
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Month is weighted by 100, so year 2015 month 3 hashes to 2015 + 300 = 2315; pairs with
		// equal fields always hash alike, as equals requires.
		return year + month * 100;
	}

	@Override
	public String toString() {
		return String.format("Month is: %s, year is %s", month, year);
	}
}
