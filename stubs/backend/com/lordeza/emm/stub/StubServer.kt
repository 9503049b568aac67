/*
 * Stub backend: a stand-in for the app's REST backend, written from the app's calls
 * (the Retrofit interfaces in com.lordeza.emm.data.requests and the models they parse).
 * An HTTP server on the loopback address answering under /api/ with the app's envelope
 * {status, message, data, base_url, status_code}. Its state lives in memory, seeded from
 * stubs/backend/seed.json: the store account and its tokens, clients by phone with their tokens,
 * the SMS codes it issues (printed to the console instead of being sent), subscriptions paid through
 * a Billing (unpaid by default), partners, promotions and the history of their use.
 * Every parameter is read from the query string, on every verb; a url-encoded form body is read too.
 */
package com.lordeza.emm.stub

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import javax.imageio.ImageIO
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class StubServer(
    port: Int = 18080,
    seedPath: String = System.getProperty("stub.seed") ?: "stubs/backend/seed.json"
) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The port actually bound (useful when the constructor was given 0). */
    val port: Int = server.address.port

    /** The base URL the app's Retrofit clients use, ending in "/". */
    val baseUrl: String = "http://localhost:${this.port}/api/"

    private val seed = Seed.load(seedPath, baseUrl)

    /** Served by getVersion; set a higher version to make the app ask for an update. */
    var version: String = seed.version.version

    /** Served by getVersion; "1" means the update is mandatory. */
    var required: String = seed.version.required

    /** Asked for every payment; refuses unless a test supplies its own. */
    var billing: Billing = UnpaidBilling

    /** The "become a partner" applications received by create-manager, oldest first. */
    val managerRequests = mutableListOf<Map<String, String>>()

    private class Reply(val code: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

    private class Req(val method: String, val path: String, val params: Map<String, String>, val token: String?)

    private class Payment(val phone: String, val tarif: Seed.Tarif, var paid: Boolean)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val storeTokens = mutableSetOf<String>()
    private val userTokens = mutableMapOf<String, String>()
    private val clients = seed.users.associateBy { it.client_telephone }.toMutableMap()
    private val codes = mutableMapOf<String, String>()
    private val codeChecked = mutableSetOf<String>()
    private val payments = mutableMapOf<String, Payment>()
    private val received = mutableListOf<Pair<String, Map<String, String>>>()

    init {
        server.createContext("/api/") { exchange -> handle(exchange) }
    }

    fun start() {
        server.start()
    }

    fun stop() {
        server.stop(0)
    }

    /** The last SMS code issued to that phone, or null if none was. */
    @Synchronized
    fun lastCode(phone: String): String? = codes[phone]

    /** The parameters of each request received as "METHOD path" (e.g. "GET V2.0/promotions"), oldest first. */
    @Synchronized
    fun received(call: String): List<Map<String, String>> = received.filter { it.first == call }.map { it.second }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val params = mutableMapOf<String, String>()
            if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
                params.putAll(decode(String(exchange.requestBody.readBytes(), Charsets.UTF_8)))
            }
            params.putAll(decode(exchange.requestURI.rawQuery))
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val path = exchange.requestURI.path.removePrefix("/api/")
            synchronized(this) {
                received.add(exchange.requestMethod + " " + path to params)
                route(Req(exchange.requestMethod, path, params, token))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            fail(500, "Erreur du serveur")
        }
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    /** A small opaque PNG of one solid colour, which the image's path picks. */
    private fun png(path: String): ByteArray {
        val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        val colour = COLOURS[Math.floorMod(path.hashCode(), COLOURS.size)]
        image.setRGB(0, 0, 32, 32, IntArray(32 * 32) { colour }, 0, 32)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun decode(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val name = URLDecoder.decode(it.substringBefore("="), "UTF-8")
            name to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    private fun route(r: Req): Reply {
        if (r.path.startsWith("pay/")) return payPage(r.path.removePrefix("pay/"))
        if (r.path.startsWith("img/")) return Reply(200, png(r.path), "image/png")
        val id = Regex("/(\\d+)$").find(r.path)?.groupValues?.get(1)?.toInt() ?: 0
        val store = r.token != null && r.token in storeTokens
        val client = r.token?.let { userTokens[it] }?.let { clients[it] }
        val key = r.method + " " + r.path.replace(Regex("/\\d+$"), "/{id}")
        if (key in STORE_CALLS && !store) return unauthorized()
        if (key in USER_CALLS && client == null) return unauthorized()
        val c = client ?: Seed.Client() // only USER_CALLS read it, and they have a client by now
        return when (key) {
            "POST V2.0/store/login" -> storeLogin(r)
            "POST V2.0/getVersion" -> ok(mapOf("id" to "1", "version" to version, "type_version" to "android",
                "required" to required, "updated_at" to "2024-01-01 00:00:00"), "Version de l'application")
            "POST V3.0/auth-user" -> authUser(r)
            "POST V3.0/verify-login" -> verifyLogin(r)
            "GET V2.0/subscriptions" -> ok(seed.subscriptions.filter { it.country_id == int(r, "country_id", 1) }, "Abonnements")
            "POST V3.0/handle-register" -> handleRegister(r)
            "GET V2.0/subscription-payments/{id}" -> subscriptionPayments(id, r)
            "GET V2.0/cities" -> ok(seed.cities, "Villes")
            "POST V2.0/create-manager" -> createManager(r)
            "POST V3.0/verify-subscribe" -> verifySubscribe(c, r)
            "GET V2.0/client" -> ok(mapOf("client" to clientJson(c), "abonnement_client" to abonnementJson(c)), "Client")
            "PUT V2.0/client" -> updateClient(c, r)
            "POST V2.0/request-subscribe" -> requestSubscribe(c, r)
            "POST V2.0/verify-code" -> verifyCode(c, r)
            "POST V2.0/confirm-subscribe" -> confirmSubscribe(c, r)
            "GET V2.0/categories-partners" -> ok(seed.categories, "Catégories")
            "GET V2.0/cartridges" -> cartridges(r)
            "GET V2.0/promotions" -> promotions(r)
            "GET V2.0/partner/{id}" -> partner(id, r)
            "GET V2.0/partners-locations" -> partnersLocations(r)
            "POST V2.0/client/scan-promotion" -> scanPromotion(c, r)
            "GET V2.0/client/promotions-history" -> history(c, r)
            "GET V2.0/pages" -> ok(seed.pages.filter { p -> r.params["page_slug"].let { it == null || it == p.pages_slug } }, "Pages")
            else -> fail(404, "Service introuvable")
        }
    }

    // ---- store and sign-in

    private fun storeLogin(r: Req): Reply {
        if (r.params["store_auth_email"] != seed.store_account.email ||
            r.params["store_auth_password"] != seed.store_account.password) {
            return fail(401, "Email ou mot de passe du magasin incorrect")
        }
        return ok(mapOf("store" to seed.store, "token" to tokenJson(newToken().also { storeTokens.add(it) }),
            "subscriptions" to seed.subscriptions), "Connexion réussie")
    }

    private fun authUser(r: Req): Reply {
        val phone = r.params["phone"].orEmpty()
        if (!phone.matches(DIGITS)) return fail(422, "Numéro de téléphone invalide")
        val known = phone in clients
        if (known) sendCode(phone)
        return ok(mapOf("store" to seed.store, "token" to tokenJson(newToken().also { storeTokens.add(it) }),
            "action" to if (known) "verify-login" else "register"),
            if (known) "Un code de vérification vous a été envoyé par SMS" else "Nouveau client")
    }

    private fun verifyLogin(r: Req): Reply {
        val phone = r.params["phone"].orEmpty()
        val c = clients[phone] ?: return fail(422, "Aucun compte pour ce numéro")
        if (!codeMatches(phone, r.params["code"])) return fail(422, "Code incorrect")
        return ok(userBody(c, newUserToken(phone), if (c.client_prenom.isBlank()) "update-profile" else "", ""),
            "Connexion réussie")
    }

    /** A new client's operator and next step come from the seed's prefix rules (see seed.json). */
    private fun handleRegister(r: Req): Reply {
        val phone = r.params["phone"].orEmpty()
        if (!phone.matches(DIGITS)) return fail(422, "Numéro de téléphone invalide")
        val subscription = seed.subscriptions.firstOrNull { it.abonnement_id == int(r, "abonnement_id", 0) }
            ?: return fail(422, "Abonnement invalide")
        val rule = seed.operators.prefixes.firstOrNull { phone.startsWith(it.prefix) } ?: seed.operators.default
        val c = clients.getOrPut(phone) {
            Seed.Client(client_id = (clients.values.maxOfOrNull { it.client_id } ?: 0) + 1, client_telephone = phone,
                client_operator = rule.operator, created_at = now(), updated_at = now())
        }
        var url = ""
        if (rule.action == "verify-operator") {
            if (c.client_operator == "ooredoo") url = payUrl(phone, operatorTarif(subscription)) else sendCode(phone)
        }
        return ok(userBody(c, newUserToken(phone), rule.action, url), "Inscription enregistrée")
    }

    // ---- client and subscription

    private fun updateClient(c: Seed.Client, r: Req): Reply {
        r.params["client_prenom"]?.let { c.client_prenom = it }
        r.params["client_nom"]?.let { c.client_nom = it }
        r.params["client_gender"]?.let { c.client_gender = it }
        r.params["client_age"]?.toIntOrNull()?.let { c.client_age = it }
        c.updated_at = now()
        return ok(clientJson(c), "Profil mis à jour")
    }

    private fun subscriptionPayments(id: Int, r: Req): Reply {
        val subscription = seed.subscriptions.firstOrNull { it.abonnement_id == id }
            ?: return fail(404, "Abonnement introuvable")
        val country = int(r, "country_id", 1)
        return ok(subscription.tarifs.mapNotNull { t ->
            method(t)?.takeIf { it.country_id == country }?.let { m ->
                mapOf("abonnement_tarifs_id" to t.abonnement_tarifs_id,
                    "abonnement_tarifs_frequence" to t.abonnement_tarifs_frequence,
                    "abonnement_tarifs_prix" to t.abonnement_tarifs_prix,
                    "abonnement_tarifs_priority" to t.abonnement_tarifs_priority,
                    "country_payments_methods_id" to m.country_payments_methods_id,
                    "country_payments_methods_name" to m.country_payments_methods_name,
                    "country_payments_methods_desc" to m.country_payments_methods_desc,
                    "country_payments_methods_module" to m.country_payments_methods_module,
                    "country_payments_methods_type" to m.country_payments_methods_type,
                    "country_payments_methods_icon" to m.country_payments_methods_icon,
                    "country_payments_methods_gratuite" to m.country_payments_methods_gratuite)
            }
        }, "Modes de paiement")
    }

    private fun verifySubscribe(c: Seed.Client, r: Req): Reply {
        val subscription = seed.subscriptions.firstOrNull { it.abonnement_id == int(r, "abonnement_id", 0) }
            ?: return fail(422, "Abonnement invalide")
        if (!codeMatches(c.client_telephone, r.params["code"])) return fail(422, "Code incorrect")
        pay(c, operatorTarif(subscription))?.let { return fail(402, it) }
        return ok(userBody(c, r.token!!, "", ""), "Abonnement activé")
    }

    private fun requestSubscribe(c: Seed.Client, r: Req): Reply {
        val tarif = tarif(int(r, "tarif_id", 0)) ?: return fail(422, "Tarif invalide")
        val module = method(tarif)?.country_payments_methods_module.orEmpty()
        codeChecked.remove(c.client_telephone)
        if (module != CARD && module != SMT && c.client_operator == "ooredoo") {
            return ok(mapOf("url_payment" to payUrl(c.client_telephone, tarif)), "Continuez sur la page de paiement")
        }
        sendCode(c.client_telephone)
        return ok(null, "Un code de confirmation vous a été envoyé par SMS")
    }

    private fun verifyCode(c: Seed.Client, r: Req): Reply {
        if (!codeMatches(r.params["phone"] ?: c.client_telephone, r.params["code"])) return fail(422, "Code incorrect")
        codeChecked.add(c.client_telephone)
        return ok(null, "Code vérifié")
    }

    private fun confirmSubscribe(c: Seed.Client, r: Req): Reply {
        val tarif = tarif(int(r, "tarif_id", 0)) ?: return fail(422, "Tarif invalide")
        val module = method(tarif)?.country_payments_methods_module.orEmpty()
        val code = r.params["code"]
        val card = r.params["recharge_card"]
        when {
            code != null -> if (!codeMatches(c.client_telephone, code)) return fail(422, "Code incorrect")
            card != null -> {
                if (c.client_telephone !in codeChecked) return fail(422, "Code non vérifié")
                if (!card.matches(Regex("\\d{8,}"))) return fail(422, "Numéro de carte invalide")
            }
            else -> return fail(422, "Code manquant")
        }
        pay(c, tarif)?.let { return fail(402, it) }
        codeChecked.remove(c.client_telephone)
        if (module == SMT) {
            return ok(mapOf("url" to payUrl(c.client_telephone, tarif, paid = true)), "Abonnement activé")
        }
        return ok(null, "Abonnement activé")
    }

    /** Asks billing; when paid the client is subscribed. Returns the refusal message, or null. */
    private fun pay(c: Seed.Client, tarif: Seed.Tarif): String? {
        val refusal = billing.charge(c.client_telephone, tarif, method(tarif)?.country_payments_methods_module.orEmpty())
        if (refusal == null) {
            c.client_subscribed = 1
            c.abonnement = Seed.Abonnement(
                (clients.values.mapNotNull { it.abonnement?.client_abonnement_id }.maxOrNull() ?: 0) + 1,
                tarif.abonnement_tarifs_id, now())
        }
        return refusal
    }

    private fun payUrl(phone: String, tarif: Seed.Tarif, paid: Boolean = false): String {
        val id = newToken().take(16)
        payments[id] = Payment(phone, tarif, paid)
        return baseUrl + "pay/" + id
    }

    private fun payPage(id: String): Reply {
        val payment = payments[id] ?: return html(404, "Paiement introuvable", "")
        if (!payment.paid) {
            val refusal = pay(clients[payment.phone]!!, payment.tarif)
            if (refusal != null) return html(200, "Paiement non effectué", refusal)
            payment.paid = true
        }
        return html(200, "Paiement effectué", "Votre abonnement est actif.")
    }

    private fun html(code: Int, title: String, text: String) = Reply(code,
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>"
            .toByteArray(Charsets.UTF_8), "text/html; charset=utf-8")

    /** The tarif paid by operator billing (a module other than the card ones), else the first. */
    private fun operatorTarif(s: Seed.Subscription): Seed.Tarif =
        s.tarifs.firstOrNull { method(it)?.country_payments_methods_module.let { m -> m != CARD && m != SMT } } ?: s.tarifs.first()

    private fun tarif(id: Int) = seed.subscriptions.flatMap { it.tarifs }.firstOrNull { it.abonnement_tarifs_id == id }

    private fun method(t: Seed.Tarif) =
        seed.payment_methods.firstOrNull { it.country_payments_methods_id == t.country_payments_methods_id }

    // ---- partners and promotions

    private fun cartridges(r: Req): Reply {
        val from = position(r)
        return ok(seed.cartridges.filter {
            it.cartridge_active == 1 && r.params["type"].let { t -> t == null || t == it.cartridge_type } &&
                r.params["location"].let { l -> l == null || l == it.cartridge_location }
        }.sortedBy { it.cartridge_order }.map { k ->
            mapOf("cartridge_id" to k.cartridge_id, "cartridge_title" to k.cartridge_title,
                "cartridge_type" to k.cartridge_type, "cartridge_position" to k.cartridge_position,
                "cartridge_location" to k.cartridge_location, "cartridge_active" to k.cartridge_active,
                "cartridge_order" to k.cartridge_order, "cartridge_stores" to k.cartridge_stores,
                "cartridge_items" to k.partner_ids.mapNotNull { id -> seed.partners.firstOrNull { it.partner_id == id } }.map { p ->
                    val best = promotionsOf(p).firstOrNull()
                    mapOf("partner_id" to p.partner_id, "partner_name" to p.partner_name, "partner_logo" to p.partner_logo,
                        "partner_category_id" to p.partner_category_id,
                        "partner_category_name" to category(p).partner_category_name,
                        "discount" to (best?.promotion_discount ?: 0), "distance" to distance(p, from),
                        "discount_type" to best?.promotion_discount_type,
                        "partner_location_images" to p.partner_location_images)
                })
        }, "Cartouches")
    }

    private fun promotions(r: Req): Reply {
        val from = position(r)
        val rows = seed.partners.filter { it.partner_category_id == int(r, "category", 0) }
            .flatMap { p -> promotionsOf(p).map { p to it } }.sortedByDescending { it.second.promotion_discount }
        if (rows.isEmpty()) return fail(404, "Aucune promotion dans cette catégorie")
        val (slice, pagination) = paginate(rows, int(r, "per_page", 10), int(r, "page", 1))
        if (slice.isEmpty()) return fail(404, "Aucune autre promotion")
        return ok(mapOf("data" to slice.map { (p, promotion) ->
            mapOf("partner_id" to p.partner_id, "partner_logo" to p.partner_logo, "partner_name" to p.partner_name,
                "partner_location_gps" to p.locations.firstOrNull()?.partner_location_gps,
                "partner_category_name" to category(p).partner_category_name,
                "discount" to promotion.promotion_discount, "distance" to distance(p, from),
                "discount_type" to promotion.promotion_discount_type)
        }, "pagination" to pagination), "Promotions")
    }

    private fun partner(id: Int, r: Req): Reply {
        val p = seed.partners.firstOrNull { it.partner_id == id } ?: return fail(404, "Partenaire introuvable")
        return ok(mapOf(
            "partner" to mapOf("partner_id" to p.partner_id, "partner_qrCode" to p.partner_qrCode,
                "partner_name" to p.partner_name, "partner_desc" to p.partner_desc, "partner_logo" to p.partner_logo,
                "partner_location_images" to p.partner_location_images, "partner_category" to category(p),
                "partner_featured" to p.partner_featured, "partner_mail" to p.partner_mail,
                "partner_phone" to p.partner_phone, "partner_website" to p.partner_website,
                "partner_facebook" to p.partner_facebook, "partner_instagram" to p.partner_instagram,
                "distance" to distance(p, position(r))),
            "promotions" to promotionsOf(p).map { promotionJson(p, it) },
            "locations" to p.locations), "Partenaire")
    }

    private fun partnersLocations(r: Req): Reply {
        val lat = r.params["latitude"]?.toDoubleOrNull()
        val lng = r.params["longitude"]?.toDoubleOrNull()
        val max = r.params["distance"]?.toDoubleOrNull()
        if (lat == null || lng == null || max == null) return fail(422, "Position ou distance invalide")
        val categories = r.params["categories"]?.split(",")?.mapNotNull { it.trim().toIntOrNull() }?.takeIf { it.isNotEmpty() }
        return ok(seed.partners.filter { categories == null || it.partner_category_id in categories }.flatMap { p ->
            p.locations.filter { metres(lat, lng, it) <= max }.map { l ->
                mapOf("partner_id" to p.partner_id, "partner_logo" to p.partner_logo,
                    "partner_location_id" to l.partner_location_id, "partner_location_nom" to l.partner_location_nom,
                    "partner_location_gps" to l.partner_location_gps, "partner_location_addr" to l.partner_location_addr,
                    "partner_category_color" to category(p).partner_category_color)
            }
        }, "Points de vente")
    }

    /**
     * promotion_id 0: the partner's promotions. Otherwise the use of one: needs a subscribed client and a
     * valid promotion of that partner (a promotion with use_codes 1 is used once per client), adds a
     * history row and hands out a voucher code.
     */
    private fun scanPromotion(c: Seed.Client, r: Req): Reply {
        val p = seed.partners.firstOrNull { it.partner_qrCode == r.params["qrCode"] } ?: return fail(422, "QRcode invalide")
        val promotionId = int(r, "promotion_id", 0)
        if (promotionId == 0) {
            val list = promotionsOf(p).map { scanResult(p, it, p.partner_qrCode) }
            if (list.isEmpty()) return fail(422, "Aucune promotion disponible chez ce partenaire")
            return ok(list, "Promotions du partenaire")
        }
        if (c.client_subscribed != 1) return fail(403, "Abonnement inactif : activez votre abonnement pour profiter des promotions")
        val promotion = promotionsOf(p).firstOrNull { it.promotion_id == promotionId } ?: return fail(404, "Promotion invalide")
        if (promotion.use_codes == 1 && c.history.any { it.promotion_id == promotionId }) {
            return fail(404, "Promotion déjà utilisée")
        }
        c.history.add(Seed.HistoryRow(p.partner_id, promotionId, now(), promotion.promotion_discount))
        val voucher = "EMM-" + (1..6).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")
        return ok(listOf(scanResult(p, promotion, voucher)), "Promotion validée")
    }

    private fun history(c: Seed.Client, r: Req): Reply {
        val (slice, pagination) = paginate(c.history.asReversed().sortedByDescending { it.time }, int(r, "per_page", 20), int(r, "page", 1))
        return ok(mapOf("data" to slice.map { h ->
            mapOf("partner_id" to h.partner_id,
                "partner_name" to seed.partners.firstOrNull { it.partner_id == h.partner_id }?.partner_name.orEmpty(),
                "time" to h.time, "promotion_discount" to h.promotion_discount)
        }, "pagination" to pagination), "Historique")
    }

    private fun createManager(r: Req): Reply {
        val fields = listOf("partner_name", "manager_partner_first_name", "manager_partner_last_name",
            "manager_partner_city", "manager_partner_phone")
        fields.firstOrNull { r.params[it].isNullOrBlank() }?.let { return fail(422, "Le champ $it est obligatoire") }
        if (seed.cities.none { it.city_id == int(r, "manager_partner_city", 0) }) return fail(422, "Ville inconnue")
        managerRequests.add(fields.associateWith { r.params[it]!! })
        return ok(null, "Votre demande a été envoyée")
    }

    /** The partner's valid promotions (active, not ended), best discount first. */
    private fun promotionsOf(p: Seed.Partner) = p.promotions
        .filter { it.promotion_active == 1 && it.promotion_date_end.let { end -> end == null || end > now() } }
        .sortedByDescending { it.promotion_discount }

    private fun promotionJson(p: Seed.Partner, m: Seed.Promotion) = mapOf(
        "promotion_id" to m.promotion_id, "partner_id" to p.partner_id, "promotion_title" to m.promotion_title,
        "promotion_desc" to m.promotion_desc, "promotion_discount_type" to m.promotion_discount_type,
        "promotion_discount" to m.promotion_discount, "promotion_stores" to m.promotion_stores,
        "promotion_active" to m.promotion_active, "promotion_cumulable" to m.promotion_cumulable,
        "promotion_date_start" to m.promotion_date_start, "promotion_date_end" to m.promotion_date_end,
        "use_codes" to m.use_codes, "web_scan" to m.web_scan)

    private fun scanResult(p: Seed.Partner, m: Seed.Promotion, code: String) = mapOf(
        "partner_id" to p.partner_id, "partner_name" to p.partner_name, "promotion_id" to m.promotion_id,
        "promotion_title" to m.promotion_title, "promotion_discount" to m.promotion_discount,
        "promotion_date_end" to m.promotion_date_end, "qrCode" to code, "expired" to "0", "displayCode" to code)

    private fun category(p: Seed.Partner) = seed.categories.first { it.partner_category_id == p.partner_category_id }

    /** latitude and longitude from the query, or null when absent or both 0 (position unknown). */
    private fun position(r: Req): Pair<Double, Double>? {
        val lat = r.params["latitude"]?.toDoubleOrNull() ?: return null
        val lng = r.params["longitude"]?.toDoubleOrNull() ?: return null
        return if (lat == 0.0 && lng == 0.0) null else lat to lng
    }

    /** Metres to the partner's nearest location, or null without a position. */
    private fun distance(p: Seed.Partner, from: Pair<Double, Double>?): Int? =
        from?.let { (lat, lng) -> p.locations.minOfOrNull { metres(lat, lng, it) }?.toInt() }

    /** Haversine distance in metres. */
    private fun metres(lat: Double, lng: Double, l: Seed.Location): Double {
        val (lat2, lng2) = l.partner_location_gps.split(",").map { Math.toRadians(it.trim().toDouble()) }
        val lat1 = Math.toRadians(lat)
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lng2 - Math.toRadians(lng)) / 2).pow(2)
        return 2 * 6371000.0 * asin(sqrt(h))
    }

    // ---- helpers

    private fun <T> paginate(rows: List<T>, perPage: Int, page: Int): Pair<List<T>, Map<String, Int>> {
        val per = if (perPage > 0) perPage else 10
        val slice = if (page < 1) listOf() else rows.drop((page - 1) * per).take(per)
        return slice to mapOf("total" to rows.size, "count" to slice.size, "per_page" to per, "current_page" to page,
            "last_page" to maxOf(1, (rows.size + per - 1) / per))
    }

    private fun clientJson(c: Seed.Client) = mapOf(
        "client_id" to c.client_id, "client_prenom" to c.client_prenom, "client_nom" to c.client_nom,
        "client_store" to c.client_store, "client_telephone" to c.client_telephone,
        "client_operator" to c.client_operator, "client_active" to c.client_active,
        "client_subscribed" to c.client_subscribed, "client_age" to c.client_age, "client_gender" to c.client_gender,
        "country_id" to c.country_id, "created_at" to c.created_at, "updated_at" to c.updated_at)

    private fun abonnementJson(c: Seed.Client): Map<String, Any?>? {
        val a = c.abonnement ?: return null
        val t = tarif(a.tarif_id)!!
        val expiration = Calendar.getInstance().apply {
            time = FORMAT.get().parse(a.client_abonnement_creation)
            add(Calendar.DAY_OF_MONTH, t.abonnement_tarifs_frequence)
        }.time
        return mapOf("client_abonnement_id" to a.client_abonnement_id, "client_id" to c.client_id,
            "tarif_id" to t.abonnement_tarifs_id, "country_payments_methods_id" to t.country_payments_methods_id,
            "client_abonnement_creation" to a.client_abonnement_creation,
            "client_abonnement_expiration" to FORMAT.get().format(expiration),
            "created_at" to a.client_abonnement_creation,
            "tarif" to mapOf("abonnement_tarifs_id" to t.abonnement_tarifs_id, "abonnement_id" to t.abonnement_id,
                "abonnement_tarifs_frequence" to t.abonnement_tarifs_frequence,
                "abonnement_tarifs_prix" to t.abonnement_tarifs_prix, "abonnement_tarifs_cout" to t.abonnement_tarifs_cout,
                "country_payments_methods_id" to t.country_payments_methods_id),
            "payment" to method(t))
    }

    private fun userBody(c: Seed.Client, token: String, action: String, url: String) = mapOf(
        "client" to clientJson(c), "token" to tokenJson(token), "url_payment" to url, "action" to action,
        "operator" to c.client_operator)

    private fun tokenJson(token: String) = mapOf("access_token" to token, "token_expire_in" to "2099-12-31 23:59:59")

    private fun newToken() = (1..40).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")

    private fun newUserToken(phone: String) = newToken().also { userTokens[it] = phone }

    /** Issues a fresh 4-digit code to the phone; printing it stands in for the SMS. */
    private fun sendCode(phone: String) {
        val code = String.format("%04d", random.nextInt(10000))
        codes[phone] = code
        println("SMS to $phone: code $code")
    }

    private fun codeMatches(phone: String, code: String?) = code != null && codes[phone] == code

    private fun int(r: Req, name: String, default: Int) = r.params[name]?.toIntOrNull() ?: default

    private fun now() = FORMAT.get().format(Date())

    private fun ok(data: Any?, message: String) = reply(200, true, message, data)

    private fun fail(code: Int, message: String) = reply(code, false, message, null)

    private fun unauthorized() = fail(401, "Session expirée, veuillez vous reconnecter")

    private fun reply(code: Int, status: Boolean, message: String, data: Any?) = Reply(code, gson.toJson(
        mapOf("status" to status, "message" to message, "data" to data, "base_url" to null, "status_code" to code)
    ).toByteArray(Charsets.UTF_8))

    private companion object {
        const val CARD = "Tn_carte_recharge"
        const val SMT = "SMT_Tunisie"
        const val ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val STORE_CALLS = setOf(
            "POST V3.0/auth-user", "POST V3.0/verify-login", "GET V2.0/subscriptions", "POST V3.0/handle-register",
            "GET V2.0/subscription-payments/{id}", "GET V2.0/cities", "POST V2.0/create-manager")
        val USER_CALLS = setOf(
            "POST V3.0/verify-subscribe", "GET V2.0/client", "PUT V2.0/client", "POST V2.0/request-subscribe",
            "POST V2.0/verify-code", "POST V2.0/confirm-subscribe", "GET V2.0/categories-partners", "GET V2.0/cartridges",
            "GET V2.0/promotions", "GET V2.0/partner/{id}", "GET V2.0/partners-locations",
            "POST V2.0/client/scan-promotion", "GET V2.0/client/promotions-history", "GET V2.0/pages")
        val DIGITS = Regex("\\d+")
        val FORMAT: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }
        val COLOURS = intArrayOf(0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1)
    }
}

/** Starts the stub backend (port from the first argument, default 18080) and blocks. */
fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toInt() ?: 18080)
    server.start()
    println("Stub backend listening at ${server.baseUrl}")
    Thread.currentThread().join()
}
