package eu.zaldarex.operator.view;

import android.os.Parcel;

final class SavedStateCreator implements android.support.v4.a.c {
	public ViewPager.SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return new ViewPager.SavedState(in, loader);
	}

	public ViewPager.SavedState[] newArray(int size) {
		return new ViewPager.SavedState[size];
	}

	/**
	 * The a() overrides only forward to the typed methods, so both paths build the same
	 * SavedState.
	 */
	@Override
	public Object a(Parcel in, ClassLoader loader) {
		return createFromParcel(in, loader);
	}

	@Override
	public Object[] a(int size) {
		return newArray(size);
	}
}
