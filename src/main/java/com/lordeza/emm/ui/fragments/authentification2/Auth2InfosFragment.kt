/*
 * Collects a first name, last name, age bracket and gender during sign-up, checks them, and sends
 * them through the activity-scoped UserViewModel's updateUser call. A tap on btnSuivant goes
 * through onClick to verifChamps, which stores the values on the view model and starts the
 * request. The observer set up in initObserver then handles resultUpdateUser: on failure it shows
 * the message, and on success it keeps the returned user and either opens AccueilActivity or moves
 * on to the payment-mode screen, as goToApp decides.
 */
package com.lordeza.emm.ui.fragments.authentification2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.User
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel

class Auth2InfosFragment : BaseFragment(), View.OnClickListener {

    lateinit var viewModel : UserViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_inscription_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Inscription")
        // Scoped to the activity, so the token, goToApp and the fields set here are shared with
        // the other fragments of that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
        // Must run after viewModel is assigned, because the observer reads viewModel.
        initObserver()

        // Filled from age_array, and verifChamps treats index 0 as no age chosen.
        val adapter = ArrayAdapter<String>(requireContext(), R.layout.item_spinner)
        val list = resources.getStringArray(R.array.age_array)
        list.forEach { s ->  adapter.add(s)  }
        requireView().findViewById<Spinner>(R.id.spAge).adapter = adapter

        // Toggling the checkbox clears any error currently shown on it.
        requireView().findViewById<CheckBox>(R.id.check).setOnCheckedChangeListener { buttonView, isChecked -> requireView().findViewById<CheckBox>(R.id.check).error = null }
        requireView().findViewById<MaterialButton>(R.id.btnSuivant).setOnClickListener(this)
    }

    fun initObserver(){
        // Bound to viewLifecycleOwner, so results are handled only while this view exists, and
        // null values are skipped.
        viewModel.resultUpdateUser.observe(viewLifecycleOwner, Observer { result ->
            result?.let {
                if (result is WebServiceResultFailure){
                    // The progress and button states set by verifChamps are reversed so the user
                    // can try again.
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                    requireView().findViewById<MaterialButton>(R.id.btnSuivant).visibility = View.VISIBLE
                    Snackbar.make(requireView().findViewById<ScrollView>(R.id.content), result.msg!!, Snackbar.LENGTH_SHORT).show()
                    // Reset to null once handled, because LiveData hands its last value to a new
                    // observer, which would replay this message when the view is recreated.
                    viewModel.resultUpdateUser.value = null
                }else if (result is LoadListSuccess<*>){
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                    requireView().findViewById<MaterialButton>(R.id.btnSuivant).visibility = View.VISIBLE
                    // The payload in list is taken to be the User returned by the update.
                    viewModel.userCreated = result.list as User

                    if (viewModel.goToApp){
                        // The token and user are saved before AccueilActivity starts, and finish()
                        // removes this activity so Back does not return to sign-up.
                        MyActivity.saveUserToPreferences(viewModel.userToken, viewModel.userCreated!!)
                        val i = Intent(requireContext(), AccueilActivity::class.java)
                        startActivity(i)
                        (requireActivity()).finish()
                    }else{
                        findNavController().navigate(Auth2InfosFragmentDirections.actionInfos2FragmentToAuth2ModePaimentFragment())
                    }
                    viewModel.resultUpdateUser.value = null
                }
            }
        })
    }

    /**
     * Checks the fields in order (first name, last name, age) and stops at the first failure,
     * putting the error and the focus on that field. For example, a first name "Al" has a length
     * of 2, which is under 3, so it gets prenom_invalide and the last name is not checked.
     */
    fun verifChamps(){
        (requireActivity() as MyActivity).hideKeyboard()
        val prenom = requireView().findViewById<EditText>(R.id.editPrenom).text.toString()
        val nom = requireView().findViewById<EditText>(R.id.editNom).text.toString()
        val position = requireView().findViewById<Spinner>(R.id.spAge).selectedItemPosition

        if (prenom.isEmpty()){
            requireView().findViewById<EditText>(R.id.editPrenom).error = getString(R.string.champs_obligatoire)
            requireView().findViewById<EditText>(R.id.editPrenom).requestFocus()
            return
        }
        if (prenom.length < 3){
            requireView().findViewById<EditText>(R.id.editPrenom).error = getString(R.string.prenom_invalide)
            requireView().findViewById<EditText>(R.id.editPrenom).requestFocus()
            return
        }

        if (nom.isEmpty()){
            requireView().findViewById<EditText>(R.id.editNom).error = getString(R.string.champs_obligatoire)
            requireView().findViewById<EditText>(R.id.editNom).requestFocus()
            return
        }
        if (nom.length < 3){
            requireView().findViewById<EditText>(R.id.editNom).error = getString(R.string.nom_invalide)
            requireView().findViewById<EditText>(R.id.editNom).requestFocus()
            return
        }

        if (position == 0){
            Snackbar.make(requireView().findViewById<ScrollView>(R.id.content), getString(R.string.msgSaisirAge), Snackbar.LENGTH_SHORT).show()
            return
        }

        viewModel.prenom = prenom
        viewModel.nom = nom
        // The spinner index is stored, not the text of the chosen item.
        viewModel.age = position

        // Any checked id other than radioHomme, including no selection (-1), gives "F".
        val gender = when(requireView().findViewById<RadioGroup>(R.id.rgGender).checkedRadioButtonId){
            R.id.radioHomme -> "M"
            else -> "F"
        }
        viewModel.gender = gender

        // The button is hidden while the request runs so it cannot be sent twice, and the observer
        // restores it.
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.btnSuivant).visibility = View.INVISIBLE

        viewModel.updateUser(viewModel.userToken, prenom, nom, gender, position)

    }


    override fun onClick(v: View) {
        when(v.id){
            R.id.btnSuivant -> verifChamps()
        }
    }
}
