package com.ralvovo.phone.call.embedded;

import android.os.Parcel;

/**
 * Builds objects from a Parcel for the creators made by ParcelCreators.
 */
public interface ParcelFactory {
    Object createFromParcel(Parcel parcel, ClassLoader classLoader);

    Object[] newArray(int size);
}
