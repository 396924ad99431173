// Stand-in for the Kushki SDK's Card: the card data a token is asked for, in the order the app passes it.
package com.kushkipagos.android;

public class Card {
    final String number;
    final String name;
    final String expiryMonth;
    final String expiryYear;
    final String cvv;

    public Card(String number, String name, String expiryMonth, String expiryYear, String cvv) {
        this.number = number;
        this.name = name;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
    }
}
