// Stand-in for the AppLovin MAX ad SDK's configuration: the app reads nothing from it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
