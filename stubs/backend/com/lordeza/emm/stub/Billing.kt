/*
 * Stub backend: a stand-in for the app's REST backend, written from the app's calls.
 * This file is the billing stand-in. Every payment the stub takes (operator billing, recharge cards,
 * card payment pages) asks a Billing; the stub's only implementation refuses. Tests that need a paid
 * subscription supply their own Billing object to StubServer.billing.
 */
package com.lordeza.emm.stub

interface Billing {
    /**
     * Charges the client of that phone for the tarif, paid by means (the payment method's module,
     * e.g. "Tn_carte_recharge", "SMT_Tunisie", "Operator_billing").
     * Returns null when paid, or the message of the refusal.
     */
    fun charge(phone: String, tarif: Seed.Tarif, means: String): String?
}

object UnpaidBilling : Billing {
    override fun charge(phone: String, tarif: Seed.Tarif, means: String): String? =
        "Paiement refusé : solde insuffisant"
}
