/*
 * Describes an event: title, image, description, date, place, optional theater, category, price
 * list, organizer id, payment methods and registration form. It inherits objectId from DBObject.
 * getMetodosPagoAsJSON turns the payment method codes into a JSON array. compareTo orders events
 * by date through BPEventListFragment.resetHourDate.
 */
package co.elvetix.loja.android.POJOS;

import android.support.annotation.NonNull;
import android.util.Log;

import co.elvetix.loja.android.models.BPEventListFragment;
import co.elvetix.loja.android.models.DBObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event extends DBObject implements Comparable<Event> {

    public static final int GRATIS = 0;
    public static final int LOCALIDADES = 1;
    public static final int ETAPAS = 2;
    public static final int REGISTRO = 3;

    private Lugar lugar;

    private Theater theater;

    private String titulo;
    private String imagen;
    private String descripcion;
    /**
     * The event date as a long. compareTo passes it through resetHourDate, so only the part of the
     * value that method keeps counts toward ordering.
     */
    private long fecha;
    private int categoria;
    private ArrayList<Price> precios;
    private String organizadorId;
    /**
     * Ticket.compareTo sorts tickets by this value of their event.
     */
    private int internalId;

    /**
     * Payment method codes. getMetodosPagoAsJSON wraps each code as an object with the key metodo.
     */
    private int[] metodosPago;
    private boolean apuntado = false;
    private int tipoEntradas;

    private Registry registro;

    public Event() {
    }

    /**
     * Does not set the inherited objectId.
     */
    public Event(String titulo, String imagen, String descripcion, long fecha, Lugar lugar, Theater theater, int categoria, ArrayList<Price> precios, String organizadorId, int internalId, int[] metodosPago, boolean apuntado, int tipoEntradas, Registry registro) {
        this.titulo = titulo;
        this.imagen = imagen;
        this.descripcion = descripcion;
        this.fecha = fecha;
        this.lugar = lugar;
        this.theater = theater;
        this.categoria = categoria;
        this.precios = precios;
        this.organizadorId = organizadorId;
        this.internalId = internalId;
        this.metodosPago = metodosPago;
        this.apuntado = apuntado;
        this.tipoEntradas = tipoEntradas;
        this.registro = registro;
    }

    /**
     * This constructor takes no Theater and no apuntado flag, so theater stays null and apuntado
     * keeps its default of false.
     */
    public Event(String objectId, String titulo, String imagen, String descripcion, long fecha, Lugar lugar,  int categoria, ArrayList<Price> precios, String organizadorId, int internalId, int[] metodosPago, int tipoEntradas, Registry registro) {
        this.objectId = objectId;
        this.titulo = titulo;
        this.imagen = imagen;
        this.descripcion = descripcion;
        this.fecha = fecha;
        this.lugar = lugar;
        this.categoria = categoria;
        this.precios = precios;
        this.organizadorId = organizadorId;
        this.internalId = internalId;
        this.metodosPago = metodosPago;
        this.tipoEntradas = tipoEntradas;
        this.registro = registro;
    }

    public Lugar getLugar() {
        return lugar;
    }

    public void setLugar(Lugar lugar) {
        this.lugar = lugar;
    }

    public Theater getTheater() {
        return theater;
    }

    public void setTheater(Theater theater) {
        this.theater = theater;
    }

    public String getTitulo() {
        return titulo;
    }


    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }


    public String getImagen() {
        return imagen;
    }


    public void setImagen(String imagen) {
        this.imagen = imagen;
    }


    public String getDescripcion() {
        return descripcion;
    }


    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }


    public long getFecha() {
        return fecha;
    }


    public void setFecha(long fecha) {
        this.fecha = fecha;
    }


    public int getCategoria() {
        return categoria;
    }


    public void setCategoria(int categoria) {
        this.categoria = categoria;
    }


    public ArrayList<Price> getPrecios() {
        return precios;
    }


    public void setPrecios(ArrayList<Price> precio) {
        this.precios = precio;
    }


    public String getOrganizadorId() {
        return organizadorId;
    }


    public void setOrganizadorId(String organizadorId) {
        this.organizadorId = organizadorId;
    }


    public int getInternalId() {
        return internalId;
    }


    public void setInternalId(int internalId) {
        this.internalId = internalId;
    }

    /**
     * Each code is written as JSON text and parsed back into a JSONObject. For example, codes [2,
     * 5] give [{"metodo":2},{"metodo":5}], and an empty array gives []. If metodosPago is null,
     * the length check throws a NullPointerException.
     */
    public JSONArray getMetodosPagoAsJSON() {
        ArrayList<JSONObject> metodosPagoJSON = new ArrayList<>();
        for (int i = 0; i < getMetodosPago().length; i++) {
            String newJ = "{\"metodo\":" + getMetodosPago()[i] + "}";
            // Each entry's text is logged at debug level under this class's name.
            Log.d(getClass().getName(), newJ);
            try {
                metodosPagoJSON.add(new JSONObject(newJ));
            } catch (JSONException e) {
                // If parsing fails, the stack trace is printed and that entry is left out of the
                // result.
                e.printStackTrace();
            }
        }
        return new JSONArray(metodosPagoJSON);
    }

    public int[] getMetodosPago() {
        return metodosPago;
    }

    public void setMetodosPago(int[] metodosPago) {
        this.metodosPago = metodosPago;
    }

    public boolean isApuntado() {
        return apuntado;
    }

    public void setApuntado(boolean apuntado) {
        this.apuntado = apuntado;
    }

    public int getTipoEntradas() {
        return tipoEntradas;
    }

    public void setTipoEntradas(int tipoEntradas) {
        this.tipoEntradas = tipoEntradas;
    }

    public Registry getRegistro() {
        return registro;
    }

    public void setRegistro(Registry registro) {
        this.registro = registro;
    }

    @Override
    public int compareTo(@NonNull Event event) {
        // Earlier dates sort first. Two events whose fechas reduce to the same value compare
        // equal, whatever their other fields. A single comparison may call resetHourDate up to
        // four times.
        if (BPEventListFragment.resetHourDate(getFecha()) < BPEventListFragment.resetHourDate(event.getFecha())) {
            return -1;
        } else if (BPEventListFragment.resetHourDate(getFecha()) > BPEventListFragment.resetHourDate(event.getFecha())){
            return 1;
        } else {
            return 0;
        }
    }
}
