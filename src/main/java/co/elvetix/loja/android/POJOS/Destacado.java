package co.elvetix.loja.android.POJOS;

import co.elvetix.loja.android.models.DBObject;

import java.util.ArrayList;

/**
 * A featured item of the home screen: a title, the banner images and the events it promotes.
 * Serializable through DBObject, so PromotedFragment keeps it in its arguments.
 */
public class Destacado extends DBObject {

    private String titulo;
    private ArrayList<String> imagenes = new ArrayList<>();
    private ArrayList<Event> eventos = new ArrayList<>();

    public Destacado() {
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public ArrayList<String> getImagenes() {
        return imagenes;
    }

    public void setImagenes(ArrayList<String> imagenes) {
        this.imagenes = imagenes;
    }

    public ArrayList<Event> getEventos() {
        return eventos;
    }

    public void setEventos(ArrayList<Event> eventos) {
        this.eventos = eventos;
    }
}
