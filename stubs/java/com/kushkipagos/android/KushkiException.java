// Stand-in for the Kushki SDK's KushkiException: what requestToken may throw when it cannot reach Kushki.
package com.kushkipagos.android;

public class KushkiException extends Exception {
    public KushkiException(String message) {
        super(message);
    }
}
