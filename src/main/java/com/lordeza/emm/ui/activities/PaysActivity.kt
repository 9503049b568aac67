/*
 * Country picker. Tapping one of three buttons points Client.baseUrl at that country's server,
 * stores country id 1, 2 or 3 in StorePreferences and opens DemarrageActivity. A signed-in user
 * skips the choice: the stored id selects the server and AccueilActivity opens at once, while this
 * screen stays underneath until onResume finishes it.
 */
package com.lordeza.emm.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.android.material.button.MaterialButton
import com.lordeza.emm.R
import com.lordeza.emm.data.client.Client
import com.lordeza.emm.models.StorePreferences

class PaysActivity : MyActivity(), View.OnClickListener {
    var first = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pays)
        if (isConnected()) {
            // A stored id other than 1, 2 or 3 matches no branch and leaves Client.baseUrl
            // unchanged.
            when (StorePreferences.country_id) {
                1 -> Client.baseUrl = getString(R.string.server_tunisia)
                2 -> Client.baseUrl = getString(R.string.server_congo)
                3 -> Client.baseUrl = getString(R.string.server_cote_d_ivoir)
            }
            startActivity(Intent(applicationContext, AccueilActivity::class.java))
        }
        val buttonTun = findViewById<MaterialButton>(R.id.btnTunisie)
        buttonTun.setOnClickListener(this)
        val buttonCong = findViewById<MaterialButton>(R.id.btnCongo)
        buttonCong.setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnCoteDivoir).setOnClickListener(this)

    }


    override fun onResume() {
        super.onResume()

           // The first resume comes right after onCreate and is skipped. A later one finishes this
           // screen when a user is signed in, for example after returning from AccueilActivity or
           // after signing in through DemarrageActivity.
           if (!first && isConnected())
             finish()

           first = false


    }


    override fun onClick(view: View) {
        super.onClick(view)
        // Each id saved here is the one onCreate maps back to the same server on the next
        // signed-in launch.
        when (view.id) {
            R.id.btnTunisie -> {
                Client.baseUrl = getString(R.string.server_tunisia)
                Log.e("BASE_URL", "BASE_URL=" + Client.BASE_URL)
                StorePreferences.country_id = 1
                startActivity(Intent(applicationContext, DemarrageActivity::class.java))
            }

            R.id.btnCongo -> {
                Client.baseUrl = getString(R.string.server_congo)
                Log.e("BASE_URL", "BASE_URL=" + Client.BASE_URL)
                StorePreferences.country_id = 2
                startActivity(Intent(applicationContext, DemarrageActivity::class.java))

            }

            R.id.btnCoteDivoir -> {
                Client.baseUrl = getString(R.string.server_cote_d_ivoir)
                Log.e("BASE_URL", "BASE_URL=" + Client.BASE_URL)
                StorePreferences.country_id = 3
                startActivity(Intent(applicationContext, DemarrageActivity::class.java))
            }

        }
    }
}
