/*
 * Describes an event host: name, description, event count, image URL, priority and a certified
 * flag. It inherits objectId from DBObject. A private constructor can rebuild a Host from an
 * Android Parcel, and the others set fields directly.
 */
package co.elvetix.loja.android.POJOS;

import android.os.Parcel;

import co.elvetix.loja.android.models.DBObject;

public class Host extends DBObject {

    private String nombre;
    private String Descripcion;
    private int totalEventos;
    /**
     * Starts as an empty string rather than null when the no-arg constructor is used.
     */
    private String imagenUrl = "";
    private int prioridad;
    private boolean certificado;

    public Host() {

    }

    /**
     * Reads the fields in a fixed order: objectId, nombre, Descripcion, totalEventos, imagenUrl,
     * prioridad, then certificado. Any data meant for this constructor must be written in that
     * same order. certificado is read as a byte, and any non-zero value means true.
     */
    private Host(Parcel in) {
        objectId = in.readString();
        nombre = in.readString();
        Descripcion = in.readString();
        totalEventos = in.readInt();
        imagenUrl = in.readString();
        prioridad = in.readInt();
        certificado = in.readByte() != 0;
    }

    /**
     * Sets the inherited objectId along with all other fields.
     */
    public Host(String objectId, String nombre, String descripcion, int totalEventos, String imagenUrl, int prioridad, boolean certificado) {
        this.objectId = objectId;
        this.nombre = nombre;
        Descripcion = descripcion;
        this.totalEventos = totalEventos;
        this.imagenUrl = imagenUrl;
        this.prioridad = prioridad;
        this.certificado = certificado;
    }

    public String getNombre() {
        return nombre;
    }
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return Descripcion;
    }
    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public int getTotalEventos() {
        return totalEventos;
    }
    public void setTotalEventos(int totalEventos) {
        this.totalEventos = totalEventos;
    }

    public String getImagenUrl() {
        return imagenUrl;
    }
    public void setImagenUrl(String imagenUrl) {
        this.imagenUrl = imagenUrl;
    }

    public int getPrioridad() {
        return prioridad;
    }
    public void setPrioridad(int prioridad) {
        this.prioridad = prioridad;
    }

    public boolean isCertificado() {
        return certificado;
    }
    public void setCertificado(boolean certificado) {
        this.certificado = certificado;
    }

}
