package com.lordeza.module_mise_a_jour;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Ecran de mise à jour: "Mettre à jour" opens the store page of this app. "Plus tard" is offered
 * only when the update is not mandatory; it starts the app's launcher again with the extra
 * "ignorerMAJ", which skips the version check.
 */
public class MiseAJourActicity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mise_a_jour);

        findViewById(R.id.btnMettreAJour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });

        // MiseAJour.setMiseAJour stores a non-empty maj_obligatoire only for a mandatory update.
        String majObligatoire = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.maj_obligatoire), "");
        View btnPlusTard = findViewById(R.id.btnPlusTard);
        if (majObligatoire.length() > 0) {
            btnPlusTard.setVisibility(View.GONE);
        } else {
            btnPlusTard.setVisibility(View.VISIBLE);
            btnPlusTard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.putExtra("ignorerMAJ", true);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
