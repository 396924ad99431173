package co.elvetix.loja.android.POJOS;

import java.io.Serializable;

public class User implements Serializable {

    private String objectId;
    private String picUrl;
    private String nombre;
    private String apellidos;
    private String email;
    private boolean emailVerified;

    public User() {
    }

    public User(String objectId, String picUrl, String nombre, String apellidos, String email, boolean emailVerified) {
        this.objectId = objectId;
        this.picUrl = picUrl;
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.email = email;
        this.emailVerified = emailVerified;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellidos() {
        return apellidos;
    }

    public String getEmail() {
        return email;
    }
}
