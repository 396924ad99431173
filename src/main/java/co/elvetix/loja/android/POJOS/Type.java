/*
 * Pairs an int type code with any object and a title. There are no setters, so after construction
 * the three references cannot be replaced, though the held object itself may still change.
 */
package co.elvetix.loja.android.POJOS;

public class Type {

    private int type;
    private Object object;
    private String titulo;

    public Type() {

    }

    public Type(int type, Object object, String titulo) {
        this.type = type;
        this.object = object;
        this.titulo = titulo;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public String getTitulo() {
        return titulo;
    }
}
