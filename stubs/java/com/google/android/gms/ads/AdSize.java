// Stands in for Google Mobile Ads' AdSize (play-services-ads): the three banner sizes the app picks, in dp.
package com.google.android.gms.ads;

public final class AdSize {

	/** Wide banner, used in landscape. */
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	/** Large banner. */
	public static final AdSize LARGE_BANNER = new AdSize(320, 100);
	/** Standard banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
