/*
 * Describes one row of a home screen: a name, an icon resource, a list of items and an int type.
 * The static getIcono maps a category or section id to a drawable resource.
 */
package co.elvetix.loja.android.POJOS;

import co.elvetix.loja.android.R;
import co.elvetix.loja.android.utils.Categorias;

import java.io.Serializable;
import java.util.List;

public class HomeItem implements Serializable {

    /**
     * Section ids. DESTACADOS also has its own icon case in the static getIcono.
     */
    public static final int DESTACADOS = 100;
    public static final int EVENTOS = 200;
    public static final int DEFAULT = 0;

    private String nombre;
    private int icono;
    /**
     * The element type is not fixed, so reading the items back needs a cast.
     */
    private List<?> items;
    private int tipo;

    /**
     * Leaves nombre and items null and icono at 0.
     */
    public HomeItem(int tipo) {
        this.tipo = tipo;
    }

    public HomeItem(String nombre, int icono, List<?> items, int tipo) {
        this.nombre = nombre;
        this.icono = icono;
        this.items = items;
        this.tipo = tipo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }


    public int getIcono() {
        return icono;
    }

    public void setIcono(int icono) {
        this.icono = icono;
    }


    public List<?> getItems() {
        return items;
    }

    public void setItems(List<?> items) {
        this.items = items;
    }


    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }



    /**
     * This static overload reads no field. Any id that matches none of the Categorias cases goes
     * to the inner switch. There, 100 (DESTACADOS) gives ic_buy_ticket2, 101 to 104 each give
     * their own icon, and any other value gives ic_bp_white. Because the outer switch runs first,
     * a Categorias constant equal to one of those ids would take the category icon instead.
     */
    public static int getIcono(int idItem) {
        switch (idItem) {
            case Categorias.CAT_ACTIVIDAD:
                return R.drawable.ic_cat_actividad;
            case Categorias.CAT_CONCIERTO:
                return R.drawable.ic_cat_concierto;
            case Categorias.CAT_CULTURAL:
                return R.drawable.ic_cat_evento_cultural;
            case Categorias.CAT_DEPORTE:
                return R.drawable.ic_cat_deporte;
            case Categorias.CAT_FAMILIAR:
                return R.drawable.ic_cat_familia;
            case Categorias.CAT_FERIA:
                return R.drawable.ic_cat_feria;
            case Categorias.CAT_FIESTA:
                return R.drawable.ic_cat_fiesta;
            case Categorias.CAT_NIGHTLIFE:
                return R.drawable.ic_cat_night;
            case Categorias.CAT_TALLER:
                return R.drawable.ic_cat_taller;
            default:
                switch (idItem) {
                    case DESTACADOS: return R.drawable.ic_buy_ticket2;
                    case 101: return R.drawable.ic_bp_recommends3;
                    case 102: return R.drawable.ic_4u;
                    case 103: return R.drawable.ic_calendar;
                    case 104: return R.drawable.ic_explore;
                    default: return R.drawable.ic_bp_white;
                }
        }
    }
}
