package co.elvetix.loja.android.utils;

/**
 * Esta clase guarda todos los metodos de pago que puede usar un evento.
 * Cada metodo de pago tiene un ID unico para validar cada evento contra este.
 * -----------------------------------
 * | ID || METODO                     |
 * | 100|| PAGO POR TRANSFERENCIA     |
 * | 101|| PAGO CON KUSHKI            |
 * -----------------------------------
 */
public class MetodoPago {

    /**
     * These are compared with the "metodo" values read in EPC.toEvent, where 0 means an unparsable
     * entry.
     */
    public static final int TRANSFERENCIA = 100;
    public static final int KUSHKI = 101;


}
