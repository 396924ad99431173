/*
 * Pairs a floor's grid size, in columns and rows, with a Theater. The constructor sets all three,
 * and the setters can replace each one; the values are stored as given, with no range checks.
 */
package co.elvetix.loja.android.POJOS;

public class Floor {
    private int theaterFloorColumns;
    private int theaterFloorRows;
    private Theater theaterEvents;

    public Floor(int theaterFloorColumns, int theaterFloorRows, Theater theaterEvents){
        this.theaterFloorColumns = theaterFloorColumns;
        this.theaterFloorRows = theaterFloorRows;
        this.theaterEvents = theaterEvents;
    }

    public int getTheaterFloorColumns() {
        return theaterFloorColumns;
    }

    public void setTheaterFloorColumns(int theaterFloorColumns) {
        this.theaterFloorColumns = theaterFloorColumns;
    }

    public int getTheaterFloorRows() {
        return theaterFloorRows;
    }

    public void setTheaterFloorRows(int theaterFloorRows) {
        this.theaterFloorRows = theaterFloorRows;
    }

    public Theater getTheaterEvents() {
        return theaterEvents;
    }

    public void setTheaterEvents(Theater theaterEvents) {
        this.theaterEvents = theaterEvents;
    }
}
