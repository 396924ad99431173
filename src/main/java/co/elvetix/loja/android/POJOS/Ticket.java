/*
 * A purchased ticket: it links an event, the chosen Price, a transaction and a user, and records a
 * date, a claimed flag and two seat strings. It inherits objectId from DBObject. compareTo sorts
 * tickets by their event's internalId, highest first.
 */
package co.elvetix.loja.android.POJOS;

import co.elvetix.loja.android.models.DBObject;

public class Ticket extends DBObject implements Comparable<Ticket> {

    private Event evento;
    private Price localidad;
    private Transaction transaccion;
    private User user;
    /**
     * The ticket's own date, separate from the event's fecha; compareTo does not use it.
     */
    private long fecha;
    private boolean claimed;
    private String seat;
    private String idAsiento;

    public Ticket() {
    }

    public Ticket(String objectId, Event evento, Price localidad, Transaction transaccion, User user, long fecha, boolean claimed, String seat, String idAsiento) {
        this.objectId = objectId;
        this.evento = evento;
        this.localidad = localidad;
        this.transaccion = transaccion;
        this.user = user;
        this.fecha = fecha;
        this.claimed = claimed;
        this.seat = seat;
        this.idAsiento = idAsiento;
    }

    public String getIdAsiento() {
        return idAsiento;
    }
    public void setIdAsiento(String idAsiento) {
        this.idAsiento = idAsiento;
    }

    public Event getEvento() {
        return evento;
    }


    public void setEvento(Event evento) {
        this.evento = evento;
    }


    public Price getLocalidad() {
        return localidad;
    }


    public void setLocalidad(Price localidad) {
        this.localidad = localidad;
    }


    public Transaction getTransaccion() {
        return transaccion;
    }


    public void setTransaccion(Transaction transaccion) {
        this.transaccion = transaccion;
    }


    public User getUser() {
        return user;
    }


    public void setUser(User user) {
        this.user = user;
    }


    public long getFecha() {
        return fecha;
    }


    public void setFecha(long fecha) {
        this.fecha = fecha;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    /**
     * Sorts in descending order of event internalId. For example, tickets for events 5 and 8 sort
     * with event 8 first. Tickets for the same event compare equal, whatever their date or seat.
     * Both tickets need a non-null evento, or getEvento().getInternalId() throws.
     */
    @Override
    public int compareTo(Ticket ticket) {
        if (this.getEvento().getInternalId() < ticket.getEvento().getInternalId()) {
            return 1;
        } else {
            if (this.getEvento().getInternalId() > ticket.getEvento().getInternalId()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
