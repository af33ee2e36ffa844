// Stand-in for Google Play services' ConnectionResult: the GoogleApiClient stand-in never fails.
package com.google.android.gms.common;

public final class ConnectionResult {
}
