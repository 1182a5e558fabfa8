/*
 * Stand-in for play-services-location's LocationSettingsResponse (the real location library needs
 * the Google Play services app, which no machine here has): the result of a successful
 * SettingsClient.checkLocationSettings. Success is all it says.
 */
package com.google.android.gms.location;

public final class LocationSettingsResponse {
}
