// Stands in for Google Mobile Ads' InterstitialAd (play-services-ads): a full-screen placeholder dialog labelled as an ad.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Becomes loaded and reports it (onAdLoaded()) on the main looper. */
	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Shows the placeholder over the context (an Activity) and reports it opened (onAdOpened()); a tap or
	 * Back closes it and reports closed (onAdClosed()). A shown ad is used up: isLoaded() is then false.
	 */
	public void show() {
		if (!loaded) {
			Log.w("InterstitialAd", "show: not loaded");
			return;
		}
		loaded = false;
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView box = new TextView(context);
		box.setText("تبلیغ");
		box.setTextSize(32);
		box.setGravity(Gravity.CENTER);
		box.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		box.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(box);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});
		dialog.show();
		if (adListener != null) {
			adListener.onAdOpened();
		}
	}
}
