/*
 * Holds the list of fields a registration form asks for, each as a CampoRegistro with an id, name,
 * type string, required flag and options. The class also defines string constants for field types
 * and for accepting any answer.
 */
package co.elvetix.loja.android.POJOS;

import java.io.Serializable;
import java.util.ArrayList;

public class Registry implements Serializable {

    public static final String Texto = "texto";
    public static final String Numero = "numero";
    public static final String Email = "email";
    public static final String Cedula = "cedula";
    public static final String Mult_SN = "sn";
    public static final String Mult_MF = "mf";
    public static final String Mult_Pers = "opt";
    public static final String Mult_Edu = "educacion";
    public static final String Telefono = "telefono";

    // ANY RESPONSE
    public static final String CualquierRespuesta = "any";

    /**
     * Starts as an empty list, so addCampo works after the no-arg constructor. The other
     * constructor and setCampos replace it with the caller's list, which addCampo then changes
     * directly. A null list there makes addCampo throw.
     */
    private ArrayList<CampoRegistro> campos = new ArrayList<>();

    public Registry() {

    }

    public Registry(ArrayList<CampoRegistro> campos) {
        this.campos = campos;
    }


    public void addCampo(CampoRegistro campo) {
        this.campos.add(campo);
    }

    public ArrayList<CampoRegistro> getCampos() {
        return campos;
    }

    public void setCampos(ArrayList<CampoRegistro> campos) {
        this.campos = campos;
    }

    /**
     * Describes one form field. The raw opciones text and the multOp array are separate fields,
     * each set by its own setter.
     */
    public static class CampoRegistro implements Serializable {

        private int id;
        private String nombre;
        private String tipo;
        private boolean obligatorio;

        private String opciones;

        // Array of options returned by getOpciones()
        private String[] multOp;

        /**
         * opciones and multOp both stay null.
         */
        public CampoRegistro(int id, String nombre, String tipo, boolean obligatorio) {
            this.id = id;
            this.nombre = nombre;
            this.tipo = tipo;
            this.obligatorio = obligatorio;
        }

        /**
         * Also stores the opciones text, but multOp stays null until setMultOp is called.
         */
        public CampoRegistro(int id, String nombre, String tipo, boolean obligatorio, String opciones) {
            this.id = id;
            this.nombre = nombre;
            this.tipo = tipo;
            this.obligatorio = obligatorio;
            this.opciones = opciones;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        public boolean isObligatorio() {
            return obligatorio;
        }

        public void setObligatorio(boolean obligatorio) {
            this.obligatorio = obligatorio;
        }

        /**
         * Returns the array given to setMultOp, or null if none was set. It does not read the
         * opciones text.
         */
        public String[] getOpciones() {
            return multOp;
        }

        /**
         * Stores only the raw text. multOp is not derived from it here.
         */
        public void setOpciones(String opciones) {
            this.opciones = opciones;
        }

        public void setMultOp(String[] multOp) {
            this.multOp = multOp;
        }
    }

}
