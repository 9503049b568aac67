/*
 * Keeps update-prompt state in the default shared preferences and decides from it whether to open
 * MiseAJourActicity. setMiseAJour records a version and may raise the mandatory flag.
 * verifMiseAJour compares that stored version with the installed versionName to either launch the
 * screen or clear the flags. isUpdate compares the two versions number by number. The methods
 * share preference keys named by string resources: version_app, maj_obligatoire and showMaj.
 */
package com.lordeza.module_mise_a_jour;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Permet de gerer la MAJ
 */
public class MiseAJour {
    /**
     * Returns true only when it has started the update screen. Example: with stored "1.2",
     * installed "1.2" and the mandatory flag set, the screen opens; with installed "1.3" instead,
     * both flags are cleared and "1.3" is stored.
     */
    public static boolean verifMiseAJour(Context context) {
        boolean updateNecessairy = false;

        //Récupérer les références aux préférences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String versionApp = settings.getString(context.getString(R.string.version_app), "");
        String versionActuelle = "";
        try {
            // If this lookup fails, versionActuelle stays empty, and that empty value is what gets
            // stored or compared below.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionActuelle = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On first run the installed version is saved, but the local versionApp stays empty, so a
        // mandatory flag already set is cleared by the else branch below.
        if (versionApp.length() == 0) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(context.getString(R.string.version_app), versionActuelle);
            editor.commit();
        }

        String showMaj = settings.getString(context.getString(R.string.showMaj), "");
        String majObligatoire = settings.getString(context.getString(R.string.maj_obligatoire), "");

        if (majObligatoire.length() > 0) {
            if (versionApp.equals(versionActuelle)) {
                Log.e("maj", "maj obligatoire not ok");
                Intent intent = new Intent(context, MiseAJourActicity.class);
                // NEW_TASK lets the activity start from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                updateNecessairy = true;
            } else {
                // A stored version that differs from the installed one means the update has
                // happened, so the flags are reset and the installed version becomes the new
                // reference.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(context.getString(R.string.showMaj), "");
                editor.putString(context.getString(R.string.maj_obligatoire), "");
                editor.putString(context.getString(R.string.version_app), versionActuelle);
                editor.commit();
            }

        } else {
            if (showMaj.length() > 0) {
                Intent intent = new Intent(context, MiseAJourActicity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                updateNecessairy = true;
            }
        }
        return updateNecessairy;
    }

    /**
     * The mandatory flag is raised only here, to "true", and only when it is empty; passing false
     * never clears it. The version is written on every call.
     */
    public static void setMiseAJour(Context context, boolean obligatoire, String versionApp) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        if (settings.getString(context.getString(R.string.maj_obligatoire), "").equals("")) {
            if (obligatoire)
                editor.putString(context.getString(R.string.maj_obligatoire), String.valueOf(obligatoire));
        }
        editor.putString(context.getString(R.string.version_app), versionApp);

        editor.commit();
    }

    public static boolean isUpdate(Context context) {
        // Starts as true, so any exception reports an update as needed. This includes a stored
        // empty version that fails to parse.
        boolean updateNecessairy = true;

        try {
            //Récupérer les références aux préférences
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String versionApp = settings.getString(context.getString(R.string.version_app), "1.0");
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionActuelle = pInfo.versionName;
            Log.e("versionApp", "versionApp=" + versionApp);
            Log.e("versionActuelle", "versionActuelle=" + versionActuelle);
            // Version names are compared number by number, so "1.10" ranks above "1.9" and "1.0"
            // equals "1.0.0". A part that is not a number throws, and the method then returns true.
            String[] partsActuelle = versionActuelle.split("\\.");
            String[] partsApp = versionApp.split("\\.");
            int compare = 0;
            // Example: installed "2.0" against stored "2.0.1". Parts 2 and 0 tie, then the missing
            // third part counts as 0 against 1, so compare is -1 and true is returned.
            for (int i = 0; compare == 0 && i < Math.max(partsActuelle.length, partsApp.length); i++) {
                compare = Integer.compare(i < partsActuelle.length ? Integer.parseInt(partsActuelle[i]) : 0,
                        i < partsApp.length ? Integer.parseInt(partsApp[i]) : 0);
            }

            // An installed version at or above the stored one clears the mandatory flag.
            if (versionApp.equals("") || compare >= 0) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(context.getString(R.string.maj_obligatoire), "");
                editor.commit();
                updateNecessairy = false;

            } else updateNecessairy = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateNecessairy;
    }

    public static void redirectObligatoirActivity(Context context) {
        Intent intent = new Intent(context, MiseAJourActicity.class);
        // CLEAR_TASK together with NEW_TASK discards the existing task, leaving the update screen
        // alone in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
