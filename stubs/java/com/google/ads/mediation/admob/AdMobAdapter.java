// Stands in for Google Mobile Ads' AdMobAdapter (play-services-ads): only a key for an AdRequest's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
