/*
 * Builds Parcelable.Creator instances around a ParcelFactory and chooses the implementation by SDK
 * level. Both kinds forward object creation and array allocation to the factory.
 */
package com.ralvovo.phone.call.embedded;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreators {

    static final class ParcelCreatorAdapter implements Parcelable.Creator {
        final ParcelFactory delegate;

        public ParcelCreatorAdapter(ParcelFactory factory) {
            delegate = factory;
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            // The plain Creator interface supplies no class loader, so null is passed to the
            // factory.
            return delegate.createFromParcel(parcel, null);
        }

        @Override
        public final Object[] newArray(int size) {
            return delegate.newArray(size);
        }
    }

    /**
     * The ClassLoaderCreator adapter is returned on SDK 13 and up, the plain adapter below that.
     */
    public static Parcelable.Creator newCreator(ParcelFactory factory) {
        // Only devices at this level or above get the class-loader-aware adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return new Api13ParcelCreator(factory);
        }
        return new ParcelCreatorAdapter(factory);
    }
}
