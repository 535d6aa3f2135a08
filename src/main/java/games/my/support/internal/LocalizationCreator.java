/*
 * Parcelable creator that builds MGSupportLocalization objects from a Parcel and allocates arrays
 * of them.
 */
package games.my.support.internal;

import android.os.Parcel;
import android.os.Parcelable;

import games.my.support.MGSupportLocalization;

public final class LocalizationCreator implements Parcelable.Creator<MGSupportLocalization> {

    @Override
    public final MGSupportLocalization createFromParcel(final Parcel source) {
        return new MGSupportLocalization(source);
    }

    @Override
    public final MGSupportLocalization[] newArray(final int size) {
        return new MGSupportLocalization[size];
    }
}
