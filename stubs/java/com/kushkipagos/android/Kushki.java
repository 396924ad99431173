// Stand-in for the Kushki SDK's Kushki client: a billing stand-in that reaches no payment network.
// requestToken answers unpaid (not successful, code "K017") unless a test has called
// Kushki.setApprove(true); approved, each request gets a fresh random token. It never approves by
// default; Kushki.setApprove(false) turns approval off again.
package com.kushkipagos.android;

import java.util.UUID;

public class Kushki {
    private static volatile boolean approve;

    public static void setApprove(boolean approve) {
        Kushki.approve = approve;
    }

    /**
     * All three arguments are ignored, while the SDK's client uses them to address the merchant's
     * account and environment.
     */
    public Kushki(String publicMerchantId, String currency, KushkiEnvironment environment) {
    }

    public Transaction requestToken(Card card, double totalAmount) throws KushkiException {
        if (card == null || totalAmount <= 0)
            throw new KushkiException("Datos de pago incompletos.");
        if (!approve)
            return new Transaction("K017", "Tarjeta no aprobada.", null);
        return new Transaction("000", "Transacción aprobada.", UUID.randomUUID().toString().replace("-", ""));
    }
}
