/*
 * Parcelable holder for a single Bundle: writeToParcel writes it and CREATOR reads it back into a
 * new ParcelItem.
 */
package com.baidu.platform.comapi.util;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelItem implements Parcelable {
	/**
	 * Raw Creator type: createFromParcel and newArray delegate to fromParcel and createArray. The
	 * single readBundle must mirror the single writeBundle call.
	 */
	public static final Parcelable.Creator<ParcelItem> CREATOR = new Parcelable.Creator() {

		public Object createFromParcel(Parcel parcel) {
			return fromParcel(parcel);

		}

		public Object[] newArray(int i) {
			return createArray(i);

		}

		public ParcelItem fromParcel(Parcel parcel) {
			ParcelItem person = new ParcelItem();
			person.setBundle(parcel.readBundle());
			return person;
		}

		public ParcelItem[] createArray(int i) {
			return new ParcelItem[i];
		}

	};
	private Bundle	bundle;

	public ParcelItem() {
	}

	public void setBundle(Bundle b) {
		bundle = b;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeBundle(bundle);
	}
}
