// Stand-in for the Kushki SDK's Transaction: the answer to a token request, a token or a code and message.
package com.kushkipagos.android;

public class Transaction {
    private final String code;
    private final String message;
    private final String token;

    Transaction(String code, String message, String token) {
        this.code = code;
        this.message = message;
        this.token = token;
    }

    public boolean isSuccessful() {
        return token != null;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
