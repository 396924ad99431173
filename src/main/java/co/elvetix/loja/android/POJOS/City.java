/*
 * Holds a city record read from Parse: its id, its name, the ids of its province and country, and
 * its coordinates. toCity copies one ParseObject's fields into a new City, and toCityList applies
 * toCity to each element of a list. Both return new objects and keep no state between calls.
 */
package co.elvetix.loja.android.POJOS;

import com.parse.ParseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class City implements Serializable {

    private String objectId;
    private String nombre;
    private String provinciaId;
    private String paisId;
    private double latitud;
    private double longitud;

    public City() {

    }

    public City(String objectId, String nombre, String provinciaId, String paisId, double latitud, double longitud) {
        this.objectId = objectId;
        this.nombre = nombre;
        this.provinciaId = provinciaId;
        this.paisId = paisId;
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }


    public String getNombre() {
        return nombre;
    }


    public void setNombre(String nombre) {
        this.nombre = nombre;
    }


    public String getProvinciaId() {
        return provinciaId;
    }


    public void setProvinciaId(String provinciaId) {
        this.provinciaId = provinciaId;
    }


    public String getPaisId() {
        return paisId;
    }


    public void setPaisId(String paisId) {
        this.paisId = paisId;
    }


    public double getLatitud() {
        return latitud;
    }


    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }


    public double getLongitud() {
        return longitud;
    }


    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    /**
     * @param object The ciudad {@link ParseObject} object.
     * @return The City.
     */
    public static City toCity(ParseObject object) {
        City ciudad = new City();
        ciudad.setObjectId(object.getObjectId());
        // When the ParseObject holds no fetched data, the City keeps only its objectId. Its other
        // fields then stay null or 0.0.
        if (!object.isDataAvailable()) {
            return ciudad;
        }
        ciudad.setNombre(object.getString("nombre"));
        // provincia and pais are read as pointers, and only their objectIds are kept, so the
        // referenced objects need not be fetched. A fetched city is expected to have provincia,
        // pais and ubicacion set, because a null from these getters ends in a NullPointerException
        // here.
        ciudad.setProvinciaId(object.getParseObject("provincia").getObjectId());
        ciudad.setPaisId(object.getParseObject("pais").getObjectId());
        // The ubicacion geopoint is read twice, once for the latitude and once for the longitude.
        ciudad.setLatitud(object.getParseGeoPoint("ubicacion").getLatitude());
        ciudad.setLongitud(object.getParseGeoPoint("ubicacion").getLongitude());
        return ciudad;
    }

    /**
     * @param objectList The {@link ParseObject} list.
     * @return The {@link City} list.
     */
    public static ArrayList<City> toCityList(List<ParseObject> objectList) {
        // The result has one City per input object, in the same order. An empty input list gives
        // an empty ArrayList.
        ArrayList<City> ciudades = new ArrayList<>();
        for (ParseObject object : objectList) {
            ciudades.add(toCity(object));
        }
        return ciudades;
    }

}
