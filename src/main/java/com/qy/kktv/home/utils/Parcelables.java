/*
 * Converts a Parcelable to its marshalled bytes and back with a given Creator.
 */
package com.qy.kktv.home.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns the marshalled bytes of a Parcelable back into the object.
 */
public class Parcelables {

    private Parcelables() {
    }

    /**
     * The marshalled bytes of the object, as toParcelable reads them back.
     */
    public static byte[] toBytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            // Only the object's fields are written, not its class name, so the reader must supply
            // the matching Creator.
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // Recycling in finally returns the parcel to the pool even when writing throws.
            parcel.recycle();
        }
    }

    public static <T> T toParcelable(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end. Without the reset, the creator would read
            // past the data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
