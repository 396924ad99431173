// Stand-in for the Kushki SDK's Card: the card data a token is asked for, in the order the app passes it.
package com.kushkipagos.android;

public class Card {
    /**
     * All five values are dropped, so requestToken never sees them, while the SDK's Card carries
     * them into the token request.
     */
    public Card(String number, String name, String expiryMonth, String expiryYear, String cvv) {
    }
}
