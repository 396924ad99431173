package co.elvetix.loja.android.POJOS;

import android.content.Context;
import android.widget.Button;

/**
 * A seat of the seat grid, drawn as a button, that keeps the BPSeat it stands for: object id,
 * section (a localidad id), floor, availability, handicap access and its row and column.
 */
public class Asiento extends Button {

    private String objectId;
    private int section;
    private String floor;
    private boolean available;
    private boolean handicap;
    private int row;
    private int column;

    public Asiento(Context context) {
        super(context);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setHandicap(boolean handicap) {
        this.handicap = handicap;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
