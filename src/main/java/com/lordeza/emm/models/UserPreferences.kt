package com.lordeza.emm.models

import android.content.Context
import android.content.SharedPreferences

/**
 * Process-wide store; every accessor dereferences preferences, so reading or writing before init
 * throws UninitializedPropertyAccessException.
 */
object UserPreferences {

    private lateinit var preferences: SharedPreferences

    private const val NAME = "User"
    private const val MODE = Context.MODE_PRIVATE
    /**
     * Each pair holds the stored key and the default returned when that key has never been
     * written.
     */
    private val TOKEN = "token" to ""
    /**
     * Unlike the other Int entries, client_id defaults to -1, so an unsaved id reads as -1, not 0.
     */
    private val CLIENT_ID = "client_id" to -1
    private val CLIENT_PRENOM = "client_prenom" to ""
    private val CLIENT_NOM = "client_nom" to ""
    private val CLIENT_STORE = "client_store" to 0
    private val CLIENT_TEL = "client_telephone" to ""
    private val CLIENT_GENDER = "client_gender" to ""
    private val CLIENT_AGE = "client_age" to 0
    private val CLIENT_OPERATOR = "client_operator" to ""
    private val CLIENT_ACTIVE = "client_active" to 0
    private val CLIENT_SUBSCRIBED = "client_subscribed" to 0
    private val COUNTRY_ID = "country_id" to 0
    private val DISTANCE = "distance" to 0
    private val ABONNEMENT_ID = "abonnement_id" to 0
    private val TARIF_ID = "tarif_id" to 0
    private val ABONNEMENT_METHODE = "abonnement_methode" to ""

    /**
     * SharedPreferences extension function: opens an editor, runs the
     * operation on it and applies the changes.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting failure. Each setter opens its own editor, so several assignments in a row are
        // separate writes, not one atomic change.
        editor.apply()
    }

    /**
     * Loads the preferences file; must be called before any accessor is used.
     */
    fun init(context: Context) {
        // Android returns the same SharedPreferences instance for a given name within a process,
        // so calling init again keeps the stored values.
        preferences = context.getSharedPreferences(
                NAME,
                MODE
        )
    }


    /**
     * Data ACCESSORS
     */

    var token: String
        // custom getter to get a preference of a desired type, with a predefined default value
        // getting the token
        get() = preferences.getString(TOKEN.first, TOKEN.second) ?: ""

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putString(TOKEN.first, value)
        }


    /**
     * getInt throws ClassCastException if the key was saved with another type, so each key must
     * keep one type across writes.
     */
    var client_id: Int
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getInt(CLIENT_ID.first, CLIENT_ID.second)

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putInt(CLIENT_ID.first, value)
        }

    var client_prenom: String
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getString(CLIENT_PRENOM.first, CLIENT_PRENOM.second) ?: ""

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putString(CLIENT_PRENOM.first, value)
        }

    var client_nom: String
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getString(CLIENT_NOM.first, CLIENT_NOM.second) ?: ""

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putString(CLIENT_NOM.first, value)
        }

    var client_store: Int
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getInt(CLIENT_STORE.first, CLIENT_STORE.second)

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putInt(CLIENT_STORE.first, value)
        }

    var client_telephone: String
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getString(CLIENT_TEL.first, CLIENT_TEL.second) ?: ""

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putString(CLIENT_TEL.first, value)
        }


    var client_gender: String
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getString(CLIENT_GENDER.first, CLIENT_GENDER.second) ?: ""

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putString(CLIENT_GENDER.first, value)
        }

    var client_age: Int
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getInt(CLIENT_AGE.first, CLIENT_AGE.second)

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putInt(CLIENT_AGE.first, value)
        }

    var client_operator: String
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getString(CLIENT_OPERATOR.first, CLIENT_OPERATOR.second) ?: ""

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putString(CLIENT_OPERATOR.first, value)
        }

    var client_active: Int
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getInt(CLIENT_ACTIVE.first, CLIENT_ACTIVE.second)

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putInt(CLIENT_ACTIVE.first, value)
        }

    var client_subscribed: Int
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getInt(CLIENT_SUBSCRIBED.first, CLIENT_SUBSCRIBED.second)

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putInt(CLIENT_SUBSCRIBED.first, value)
        }

    var country_id: Int
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getInt(COUNTRY_ID.first, COUNTRY_ID.second)

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putInt(COUNTRY_ID.first, value)
        }

    var distance: Int
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getInt(DISTANCE.first, DISTANCE.second)

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putInt(DISTANCE.first, value)
        }

    var abonnement_id: Int
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getInt(ABONNEMENT_ID.first, ABONNEMENT_ID.second)

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putInt(ABONNEMENT_ID.first, value)
        }

    var tarif_id: Int
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getInt(TARIF_ID.first, TARIF_ID.second)

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putInt(TARIF_ID.first, value)
        }

    var abonnement_methode: String
        // custom getter to get a preference of a desired type, with a predefined default value
        get() = preferences.getString(ABONNEMENT_METHODE.first, ABONNEMENT_METHODE.second) ?: ""

        // custom setter to save a preference back to preferences file
        set(value) = preferences.edit {
            it.putString(ABONNEMENT_METHODE.first, value)
        }

}
