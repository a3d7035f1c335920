// Stand-in for com.applovin.sdk.AppLovinSdkConfiguration (the AppLovin SDK is not served); it
// carries no settings.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
