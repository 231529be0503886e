/*
 * Adapts a ParcelFactory to Android's Parcelable.ClassLoaderCreator, so the framework can rebuild
 * objects from a Parcel and allocate typed arrays; each of the three callbacks hands its work
 * straight to the factory.
 */
package com.ralvovo.phone.call.embedded;

import android.os.Parcel;
import android.os.Parcelable;

final class Api13ParcelCreator implements Parcelable.ClassLoaderCreator {
    private final ParcelFactory factory;

    public Api13ParcelCreator(ParcelFactory parcelFactory) {
        this.factory = parcelFactory;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Without a loader argument the factory receives null as the class loader.
        return this.factory.createFromParcel(parcel, null);
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return this.factory.createFromParcel(parcel, classLoader);
    }

    @Override
    public final Object[] newArray(int size) {
        return this.factory.newArray(size);
    }
}
