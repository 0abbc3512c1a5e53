/*
 * Carries a destination (start name, address and point) between Android components through a
 * Parcel. writeToParcel and the private Parcel constructor must keep the same order: startName,
 * then address, then the point's x and y.
 */
package com.baidu.baidumaps.sharelocation.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.NavigationParam;

// 包含目的地信息的对象，可通过Parcel传递
public class DestinationInfo extends NavigationParam implements Parcelable {
	public String address;

	public static final Parcelable.Creator<DestinationInfo> CREATOR = new Parcelable.Creator<DestinationInfo>() {

		public DestinationInfo createFromParcel(Parcel in) {
			return new DestinationInfo(in);
		}

		public DestinationInfo[] newArray(int size) {
			return new DestinationInfo[size];
		}
	};

	public DestinationInfo() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void reset() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields are replaced on this object itself before writing, so after any parcel write
		// a null startName, address or point has become "", "" or (0,0).
		if (startName == null)
			startName = "";
		dest.writeString(startName);
		if (address == null) {
			address = "";
		}
		dest.writeString(address);
		if (point == null) {
			point = new Point(0, 0);
		}
		dest.writeInt(point.x);
		dest.writeInt(point.y);
	}

	private DestinationInfo(Parcel in) {
		startName = in.readString();
		address = in.readString();
		// Java evaluates arguments left to right, so the first int read becomes x, which matches
		// the write order.
		point = new Point(in.readInt(), in.readInt());
	}

}
