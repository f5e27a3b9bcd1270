// Stand-in for the AppLovin MAX ad SDK's banner view: the app only declares a field of it.
package com.applovin.mediation.ads;

public class MaxAdView {
}
