/*
 * Holds one post attached to an event (text, image URLs, a video, the host, the event, a type code
 * and a flag) and turns its type code into an EventAdapter view type through getTipoParaEvento.
 * The no-argument constructor leaves every field at its default, while the full constructor fills
 * all of them at once. Setters then change fields one at a time, and only setTexto rewrites its
 * input.
 */
package co.elvetix.loja.android.POJOS;

import co.elvetix.loja.android.adapters.EventAdapter;
import co.elvetix.loja.android.models.DBObject;

import java.util.ArrayList;

public class Update extends DBObject {

    /**
     * Codes stored in tipo. Codes 0 to 3 each have their own case in getTipoParaEvento, while
     * DESCONOCIDO has none and is handled by the default branch.
     */
    public final static int
            DEFAULT = 0,
            SINGLE_IMAGE = 1,
            MULTIPLE_IMAGES = 2,
            VIDEO = 3,
            DESCONOCIDO = 4;
    private String      texto;
    private ArrayList<String> images;
    private String video;
    private Host organizador;
    private int tipo;
    private Event evento;

    private boolean delOrganizador;

    public Update(){}

    /**
     * id goes into the objectId field inherited from DBObject, and del becomes delOrganizador.
     * Nothing is checked here, so a null texto passed in stays null, unlike with setTexto.
     */
    public Update(String id, String texto, ArrayList<String> images, String video, Host organizador, int tipo, Event evento, boolean del) {
        this.objectId = id;
        this.texto = texto;
        this.images = images;
        this.video = video;
        this.organizador = organizador;
        this.tipo = tipo;
        this.evento = evento;
        delOrganizador = del;
    }

    public String getTexto() {
        return texto;
    }

    /**
     * Null is stored as an empty string, so after this setter getTexto cannot return null.
     */
    public void setTexto(String texto) {
        if (texto == null) {
            this.texto = "";
        }else {
            this.texto = texto;
        }
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Host getOrganizador() {
        return organizador;
    }

    public void setOrganizador(Host organizador) {
        this.organizador = organizador;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public Event getEvento() {
        return evento;
    }

    public void setEvento(Event evento) {
        this.evento = evento;
    }

    public boolean isDelOrganizador() {
        return delOrganizador;
    }

    public void setDelOrganizador(boolean delOrganizador) {
        this.delOrganizador = delOrganizador;
    }

    // Maps the update type to the matching event item type
    public static int getTipoParaEvento(Update update) {
        switch (update.getTipo()) {
            // Default sits on top of the DEFAULT case, so unknown values fall through to
            // UPDATE_BASIC. That includes DESCONOCIDO (4) and any other int, for example 9.
            default:
            case DEFAULT:
                return EventAdapter.UPDATE_BASIC;
            case SINGLE_IMAGE:
                return EventAdapter.UPDATE_SINGLE;
            case MULTIPLE_IMAGES:
                return EventAdapter.UPDATE_MULTIPLE;
            case VIDEO:
                return EventAdapter.UPDATE_VIDEO;
        }
    }
}
