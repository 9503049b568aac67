package com.lordeza.emm.models

import android.content.Context
import android.content.SharedPreferences

object StorePreferences {
    /** the name of the preference file */
    private const val NAME = "Store"

    /**
     * Set only by init; reading or writing any property below before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * SharedPreferences access modifier, MODE_PRIVATE indicates these preferences
     * will be accessible only within the application.
     */
    private const val MODE = Context.MODE_PRIVATE

    /** store all the keys in one place */
    private object Keys {
        const val TOKEN = "token"
        const val STORE_ID = "store_id"
        const val COUNTRY_ID = "country_id"
        const val STORE_NAME = "store_name"
        const val STORE_ABONNEMENT_ID = "abonnement_id"
        const val STORE_TARIF_ID = "abonnement_tarifs_id"
    }

    /**
     * Create a declaration about how each variables will behave
     * Pair of (key to use inside the shared preferences, the default value to return
     * if the variable is not found in the shared preferences)
     */

    private val TOKEN = Pair(Keys.TOKEN, "")
    private val STORE_ID = Pair(Keys.STORE_ID, "")
    /**
     * 0 is returned when no country was stored, so a stored 0 and an unset value read the same.
     */
    private val COUNTRY_ID = Pair(Keys.COUNTRY_ID, 0)
    private val STORE_NAME = Pair(Keys.STORE_NAME, "")
    private val STORE_ABONNEMENT_ID = Pair(Keys.STORE_ABONNEMENT_ID, "")
    private val STORE_TARIF_ID = Pair(Keys.STORE_TARIF_ID, "")

    /**
     * SharedPreferences extension function, so we won't need to call edit()
     * and apply() ourselves on every SharedPreferences operation.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        // All changes made in operation are committed together by the single apply().
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    /**
     * Must run before any property is used. Calling it again rebinds to the same "Store" file.
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    /**
     * Reads give "" when nothing is stored. The Elvis keeps the type non-null because getString is
     * declared nullable.
     */
    var token: String
        // getter
        get() = preferences.getString(TOKEN.first, TOKEN.second) ?: ""
        set(value) {

            // apply() updates the in-memory map at once and writes to disk asynchronously, so a
            // read right after sees the new value.
            val editor = preferences.edit()
            editor.putString(Keys.TOKEN, value)
            editor.apply()
        }

    var store_id: String
        // getter
        get() = preferences.getString(STORE_ID.first, STORE_ID.second) ?: ""
        set(value) {
            val editor = preferences.edit()
            editor.putString(Keys.STORE_ID, value)
            editor.apply()
        }

    var country_id: Int
        // getter
        get() = preferences.getInt(COUNTRY_ID.first, COUNTRY_ID.second)
        set(value) {
            val editor = preferences.edit()
            editor.putInt(Keys.COUNTRY_ID, value)
            editor.apply()
        }

    var store_name: String
        // getter
        get() = preferences.getString(STORE_NAME.first, STORE_NAME.second) ?: ""
        set(value) {
            val editor = preferences.edit()
            editor.putString(Keys.STORE_NAME, value)
            editor.apply()
        }

    var store_abonnement_id: String
        // getter
        get() = preferences.getString(STORE_ABONNEMENT_ID.first, STORE_ABONNEMENT_ID.second) ?: ""
        set(value) {
            val editor = preferences.edit()
            editor.putString(Keys.STORE_ABONNEMENT_ID, value)
            editor.apply()
        }

    var store_tarif_id: String
        // getter
        get() = preferences.getString(STORE_TARIF_ID.first, STORE_TARIF_ID.second) ?: ""
        set(value) {
            val editor = preferences.edit()
            editor.putString(Keys.STORE_TARIF_ID, value)
            editor.apply()
        }

}
