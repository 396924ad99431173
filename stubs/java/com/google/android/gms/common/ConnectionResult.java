// Stand-in for Google Play services' ConnectionResult. The stand-in GoogleApiClient always connects,
// so nothing ever reports a failed connection with one.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
