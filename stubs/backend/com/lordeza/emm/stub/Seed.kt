/*
 * Stub backend: a stand-in for the app's REST backend, written from the app's calls.
 * This file is the shape of its seed data file (stubs/backend/seed.json), read with Gson at start.
 * Property names are the JSON keys of the seed file; where a record is also sent to the app they are
 * the keys the app's models read. Every property has a default, so Gson keeps the defaults for keys
 * the seed leaves out. Clients are mutable: the server keeps its state in them.
 */
package com.lordeza.emm.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File

class Seed(
    var store_account: StoreAccount = StoreAccount(),
    var store: JsonObject = JsonObject(),
    var version: Version = Version(),
    var operators: Operators = Operators(),
    var categories: List<Category> = listOf(),
    var partners: List<Partner> = listOf(),
    var cartridges: List<Cartridge> = listOf(),
    var pages: List<Page> = listOf(),
    var cities: List<City> = listOf(),
    var payment_methods: List<PaymentMethod> = listOf(),
    var subscriptions: List<Subscription> = listOf(),
    var users: List<Client> = listOf()
) {
    class StoreAccount(var email: String = "", var password: String = "")

    class Version(var version: String = "1.0", var required: String = "0")

    /** The operator of a new client: the first rule whose prefix starts the phone, else the default. */
    class Operators(var prefixes: List<OperatorRule> = listOf(), var default: OperatorRule = OperatorRule())

    class OperatorRule(var prefix: String = "", var operator: String = "", var action: String = "register")

    class Category(
        var partner_category_id: Int = 0,
        var partner_category_name: String = "",
        var partner_category_icon: String = "",
        var partner_category_color: String = ""
    )

    class Partner(
        var partner_id: Int = 0,
        var partner_qrCode: String = "",
        var partner_name: String = "",
        var partner_desc: String = "",
        var partner_logo: String = "",
        var partner_location_images: List<String> = listOf(),
        var partner_category_id: Int = 0,
        var partner_featured: Int = 0,
        var partner_mail: String = "",
        var partner_phone: String = "",
        var partner_website: String = "",
        var partner_facebook: String = "",
        var partner_instagram: String = "",
        var locations: List<Location> = listOf(),
        var promotions: List<Promotion> = listOf()
    )

    class Location(
        var partner_location_id: Int = 0,
        var partner_location_nom: String = "",
        var partner_location_gps: String = "",
        var partner_location_addr: String = ""
    )

    class Promotion(
        var promotion_id: Int = 0,
        var promotion_title: String = "",
        var promotion_desc: String = "",
        var promotion_discount_type: Int = 1,
        var promotion_discount: Int = 0,
        var promotion_stores: String = "1",
        var promotion_active: Int = 1,
        var promotion_cumulable: Int = 0,
        var promotion_date_start: String = "",
        var promotion_date_end: String? = null,
        var use_codes: Int = 0,
        var web_scan: Int = 0
    )

    class Cartridge(
        var cartridge_id: Int = 0,
        var cartridge_title: String = "",
        var cartridge_type: String = "partner",
        var cartridge_position: String = "h",
        var cartridge_location: String = "home",
        var cartridge_active: Int = 1,
        var cartridge_order: Int = 0,
        var cartridge_stores: String = "1",
        var partner_ids: List<Int> = listOf()
    )

    class Page(
        var pages_id: Int = 0,
        var pages_titre: String = "",
        var pages_slug: String = "",
        var pages_content: String = "",
        var entry_by: String = ""
    )

    class City(var city_id: Int = 0, var city_name: String = "")

    class PaymentMethod(
        var country_payments_methods_id: Int = 0,
        var country_id: Int = 1,
        var country_payments_methods_name: String = "",
        var country_payments_methods_desc: String = "",
        var country_payments_methods_module: String = "",
        var country_payments_methods_type: Int = 1,
        var country_payments_methods_icon: String = "",
        var country_payments_methods_gratuite: Int = 0
    )

    class Subscription(
        var abonnement_id: Int = 0,
        var abonnement_nom: String = "",
        var abonnement_icon: String = "",
        var abonnement_desc: String = "",
        var country_id: Int = 1,
        var abonnement_store: Int = 1,
        var abonnement_duree: Int = 30,
        var tarifs: List<Tarif> = listOf()
    )

    /** A subscription paid by one payment method. */
    class Tarif(
        var abonnement_tarifs_id: Int = 0,
        var abonnement_id: Int = 0,
        var abonnement_tarifs_frequence: Int = 30,
        var abonnement_tarifs_prix: Double = 0.0,
        var abonnement_tarifs_cout: Double = 0.0,
        var abonnement_tarifs_priority: Int = 0,
        var country_payments_methods_id: Int = 0
    )

    class Client(
        var client_id: Int = 0,
        var client_prenom: String = "",
        var client_nom: String = "",
        var client_store: Int = 1,
        var client_telephone: String = "",
        var client_operator: String = "",
        var client_active: Int = 1,
        var client_subscribed: Int = 0,
        var client_age: Int = 0,
        var client_gender: String = "",
        var country_id: Int = 1,
        var created_at: String = "",
        var updated_at: String = "",
        var abonnement: Abonnement? = null,
        var history: MutableList<HistoryRow> = mutableListOf()
    )

    class Abonnement(
        var client_abonnement_id: Int = 0,
        var tarif_id: Int = 0,
        var client_abonnement_creation: String = ""
    )

    class HistoryRow(
        var partner_id: Int = 0,
        var promotion_id: Int = 0,
        var time: String = "",
        var promotion_discount: Int = 0
    )

    companion object {
        /** Reads the seed file; "{base_url}" in it becomes the server's base URL. */
        fun load(path: String, baseUrl: String): Seed =
            Gson().fromJson(File(path).readText().replace("{base_url}", baseUrl), Seed::class.java)
    }
}
