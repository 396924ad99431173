/*
 * Holds one ticket price option: name, amount, internal id and a quantity. toJsonString writes it
 * as a JSON object string, leaving out the quantity when it is not positive. compareTo puts
 * options with a positive quantity ahead of the rest, cheaper ones first.
 */
package co.elvetix.loja.android.POJOS;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Price implements Serializable, Comparable<Price> {

    private String name;
    private double price;
    private int internalId;
    private int quantity;

    public Price() {
    }

    public Price(String name, double price, int internalId) {
        this.name = name;
        this.price = price;
        this.internalId = internalId;
        // The three-argument constructor starts quantity at 0, so toJsonString omits cantidad for
        // it.
        this.quantity = 0;
    }

    public Price(String name, double price, int internalId, int quantity) {
        this.name = name;
        this.price = price;
        this.internalId = internalId;
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public double getPrice() {
        return price;
    }


    public void setPrice(double price) {
        this.price = price;
    }


    public int getInternalId() {
        return internalId;
    }


    public void setInternalId(int internalId) {
        this.internalId = internalId;
    }

    /**
     * Builds the JSON by string concatenation, with only the name escaped through
     * JSONObject.quote. For example, name VIP, price 25.5, id 3 and quantity 2 give
     * {"costo":25.5,"id":3,"cantidad":2,"nombre":"VIP"}.
     */
    public String toJsonString() {
        String newJ = "{\"costo\":" + getPrice();
        newJ += ",\"id\":" + getInternalId();
        // cantidad is left out when quantity is 0 or negative.
        if (getQuantity() > 0) {
            newJ += ",\"cantidad\":" + getQuantity();
        }
        newJ += ",\"nombre\":" + JSONObject.quote(getName());
        newJ += "}";
        Log.d("Price.java", newJ);
        return newJ;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int compareTo(@NonNull Price price) {
        // Entries with a positive quantity are placed ahead. Among entries on the same side,
        // the cheaper one comes first.
        if (this.getPrice() < price.getPrice()) {
            // When this option is cheaper, it still sorts after the other one if its quantity is
            // not positive and the other's is. For example, price 10 with quantity 0 against price
            // 20 with quantity 1 returns 1.
            if (this.getQuantity() > 0 || price.getQuantity() <= 0) {
                return -1;
            } else {
                return 1;
            }
        } else {
            // For example, price 30 with quantity 2 against price 20 with quantity 0 returns -1,
            // because the positive quantity outranks the higher price.
            if (this.getPrice() >= price.getPrice() && this.getQuantity() > 0 && price.getQuantity() <= 0) {
                return -1;
            } else if (this.getPrice() > price.getPrice() || (this.getQuantity() <= 0 && price.getQuantity() > 0)) {
                return 1;
            } else {
                // Reached only for equal prices where both quantities are on the same side of
                // zero.
                return 0;
            }
        }

    }
}
