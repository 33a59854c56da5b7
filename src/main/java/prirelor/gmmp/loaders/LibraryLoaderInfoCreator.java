/*
 * Rebuilds LibraryLoaderInfo from a Parcel through its package-private constructor and allocates
 * typed arrays for the Parcelable framework.
 */
package prirelor.gmmp.loaders;

import android.os.Parcel;
import android.os.Parcelable;

final class LibraryLoaderInfoCreator implements Parcelable.Creator
{
    @Override
    public LibraryLoaderInfo createFromParcel(Parcel source)
    {
        return new LibraryLoaderInfo(source);
    }

    @Override
    public LibraryLoaderInfo[] newArray(int size)
    {
        return new LibraryLoaderInfo[size];
    }
}
