package co.elvetix.loja.android.POJOS;

import co.elvetix.loja.android.models.DBObject;

/**
 * A purchase as stored in Transacciones: who paid, the authorization, the payment type and the
 * reference code.
 */
public class Transaction extends DBObject {

    private User user;
    private String autorization;
    private String type;
    private String refCode;

    public Transaction() {
    }

    public Transaction(String objectId, User user, String autorization, String type, String refCode) {
        this.objectId = objectId;
        this.user = user;
        this.autorization = autorization;
        this.type = type;
        this.refCode = refCode;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAutorization(String autorization) {
        this.autorization = autorization;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }
}
