// Stand-in for the AdMob mediation adapter (ads are not served here): only its class is named.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
