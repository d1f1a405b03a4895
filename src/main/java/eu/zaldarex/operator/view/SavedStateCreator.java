/*
 * Parcel creator callbacks that rebuild ViewPager.SavedState using the supplied class loader and
 * allocate arrays of the requested size.
 */
package eu.zaldarex.operator.view;

import android.os.Parcel;

final class SavedStateCreator implements android.support.v4.os.ParcelableCompatCreatorCallbacks<ViewPager.SavedState> {
	public ViewPager.SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return new ViewPager.SavedState(in, loader);
	}

	public ViewPager.SavedState[] newArray(int size) {
		return new ViewPager.SavedState[size];
	}
}
