// Stands in for Google Mobile Ads' AdRequest (play-services-ads): keeps the network extras and the child-directed flag it is built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

	private final Map<Class<?>, Bundle> networkExtras;
	private final boolean childDirected;

	private AdRequest(Builder builder) {
		this.networkExtras = new HashMap<>(builder.networkExtras);
		this.childDirected = builder.childDirected;
	}

	/** The extras added for that adapter class, or null. */
	public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
		return networkExtras.get(adapterClass);
	}

	public boolean isChildDirected() {
		return childDirected;
	}

	public static class Builder {

		private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
		private boolean childDirected;

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			networkExtras.put(adapterClass, extras);
			return this;
		}

		/** Marks the request as directed at children. */
		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			this.childDirected = childDirected;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
