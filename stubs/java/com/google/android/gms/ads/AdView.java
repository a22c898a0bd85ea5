// Stands in for Google Mobile Ads' AdView (play-services-ads): a banner that shows a plain placeholder box labelled as an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdSize adSize = AdSize.BANNER;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Shows the placeholder and reports it loaded (onAdLoaded()) on the main looper. */
	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		TextView box = new TextView(getContext());
		box.setText("تبلیغ");
		box.setGravity(Gravity.CENTER);
		box.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		box.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
		removeAllViews();
		addView(box, new LayoutParams((int) (adSize.widthDp * density), (int) (adSize.heightDp * density)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	/** Destroys the banner: a pending loaded report is dropped and the placeholder removed. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		removeAllViews();
	}
}
