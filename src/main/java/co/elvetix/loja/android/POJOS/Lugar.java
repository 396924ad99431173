package co.elvetix.loja.android.POJOS;

import java.io.Serializable;

/**
 * Where an event takes place: the place's name, address and city, and its coordinates from the
 * ubicacion geo point.
 */
public class Lugar implements Serializable {

    private String nombre;
    private String direccion;
    private String ciudad;
    private double latitud;
    private double longitud;

    public Lugar(String nombre, String direccion, String ciudad, double latitud, double longitud) {
        this.nombre = nombre;
        this.direccion = direccion;
        this.ciudad = ciudad;
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }
}
