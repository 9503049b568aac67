/*
 * Fills the profile screen from UserPreferences and StorePreferences: the name, a gender and age
 * line, the phone number with a dialling prefix, and a subscription status in green or red.
 * onViewCreated calls the host's setScreenAnalytics with "Profil", fills the views through
 * setUserInfos and routes the edit and log-out buttons to onClick, which passes them to the host
 * activity.
 */
package com.lordeza.emm.ui.fragments.accueil.profil

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lordeza.emm.R
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.viewmodels.AccueilViewModel

class MesInfosFragment : BaseFragment() {

    lateinit var viewModel: AccueilViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mes_infos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Profil")
        viewModel = ViewModelProviders.of(requireActivity()).get(AccueilViewModel::class.java)

        setUserInfos()

        requireView().findViewById<FloatingActionButton>(R.id.edit_btn).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.deconnecter_btn).setOnClickListener(this)
    }


    fun setUserInfos(){
        Log.e("setInfos", "ok")
        var genre = ""
        // Any value other than "F" falls to Homme and the male avatar.
        if(UserPreferences.client_gender.equals("F")){
            genre = "Femme"
            requireView().findViewById<ImageView>(R.id.compte_img).setImageResource(R.drawable.ic_avatar_f)
        }else{
            genre = "Homme"
            requireView().findViewById<ImageView>(R.id.compte_img).setImageResource(R.drawable.ic_avatar_h)
        }
        var color = R.color.green
        var status = "Abonnement actif"
        // Only 0 counts as inactive; any other value shows the green active status.
        if(UserPreferences.client_subscribed == 0){
            status = "Abonnement inactif"
            color = R.color.red
        }

        Log.e("dededede", "age="+UserPreferences.client_age)
        var age = ""
        // Used as an index into age_array: 0, or a value at or past the array's size, leaves age
        // empty; with a five-entry array, 3 picks the fourth entry.
        if(UserPreferences.client_age > 0){
            if(UserPreferences.client_age < resources.getStringArray(R.array.age_array).size){
                age = resources.getStringArray(R.array.age_array)[UserPreferences.client_age]
            }
        }

        var indicatif = ""
        // Country ids other than 1, 2 and 3 leave the prefix empty, so the number is shown after a
        // single space.
        when(StorePreferences.country_id){
            1 -> {indicatif = "+216"}
            2 -> {indicatif = "+243"}
            3 -> {indicatif = "+225"}
        }

        requireView().findViewById<TextView>(R.id.name).text = UserPreferences.client_prenom+" "+UserPreferences.client_nom
        requireView().findViewById<TextView>(R.id.age).text = genre+" .  "+age
        requireView().findViewById<TextView>(R.id.phone).text = indicatif+" "+ UserPreferences.client_telephone
        requireView().findViewById<TextView>(R.id.status).text = status
        requireView().findViewById<TextView>(R.id.status).setTextColor(ContextCompat.getColor(requireContext(), color))
    }

    /**
     * Overrides BaseFragment's handler; editing pushes UpdateInfosFragment through AccueilActivity
     * directly rather than through mFragmentNavigation, so it needs that host type.
     */
    override fun onClick(v: View) {
        when(v.id ){
            R.id.deconnecter_btn -> {
                (requireActivity() as MyActivity).deconnect()
            }
            R.id.edit_btn -> {
                (requireActivity() as AccueilActivity).pushFragment(UpdateInfosFragment())
            }
        }
    }

}
