// Stand-in for the AppLovin MAX ad SDK: an ad that has loaded.
package com.applovin.mediation;

public interface MaxAd {
}
