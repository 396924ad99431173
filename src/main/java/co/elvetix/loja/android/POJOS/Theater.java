/*
 * Holds a theater's seating setup: id, the maximum number of seats one selection may take, the
 * number of sections, the price and description per section, and a handicap discount. The values
 * are stored as given and can be replaced through setters.
 */
package co.elvetix.loja.android.POJOS;

public class Theater {
    private String objectId;
    private int maxSelectedSeats;
    private int sections;
    /**
     * Boxed Float, so individual entries can be null.
     */
    private Float[] prices;
    private float handicapDiscount;
    private String[] sectionsDescription;

    /**
     * Arrays are stored by reference, not copied, and the getters return those same arrays.
     * Changing an element through getPrices or getSectionsDescription therefore changes this
     * Theater. Nothing checks that the array lengths match sections.
     */
    public Theater(String objectId, int maxSelectedSeats, int sections, Float[] prices, float handicapDiscount, String[] sectionsDescription) {
        this.objectId = objectId;
        this.maxSelectedSeats = maxSelectedSeats;
        this.sections = sections;
        this.prices = prices;
        this.handicapDiscount = handicapDiscount;
        this.sectionsDescription = sectionsDescription;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getMaxSelectedSeats() {
        return maxSelectedSeats;
    }

    public void setMaxSelectedSeats(int maxSelectedSeats) {
        this.maxSelectedSeats = maxSelectedSeats;
    }

    public int getSections() {
        return sections;
    }

    public void setSections(int sections) {
        this.sections = sections;
    }

    public Float[] getPrices() {
        return prices;
    }

    public void setPrices(Float[] prices) {
        this.prices = prices;
    }

    public float getHandicapDiscount() {
        return handicapDiscount;
    }

    public void setHandicapDiscount(float handicapDiscount) {
        this.handicapDiscount = handicapDiscount;
    }

    public String[] getSectionsDescription() {
        return sectionsDescription;
    }

    public void setSectionsDescription(String[] sectionsDescription) {
        this.sectionsDescription = sectionsDescription;
    }
}
