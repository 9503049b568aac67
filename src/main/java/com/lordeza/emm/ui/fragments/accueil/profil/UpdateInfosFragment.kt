/*
 * Lets the signed-in user edit their first name, last name, age bracket and gender. When the view
 * is created, setUserInfos fills the fields from UserPreferences. The save button runs
 * verifChamps, which checks the fields and passes them to the activity-scoped AccueilViewModel
 * through updateUser. The outcome comes back on resultUpdateUser, which initObserver watches: a
 * failure shows a retry Snackbar, and a success stores the returned user and goes back. After each
 * handled result the LiveData is set to null, so a newly attached observer does not act on an old
 * outcome again.
 */
package com.lordeza.emm.ui.fragments.accueil.profil

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.lordeza.emm.R
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.User
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.viewmodels.AccueilViewModel

class UpdateInfosFragment : BaseFragment(), View.OnClickListener {
    lateinit var viewModel: AccueilViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_infos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Modifier Profil")

        // InitViewModel
        viewModel = ViewModelProviders.of(requireActivity()).get<AccueilViewModel>(AccueilViewModel::class.java)
        // The observer is registered before the save button gets its listener, so a result can
        // never arrive with nobody watching for it.
        initObserver()

        // The age value is the position of an entry in age_array: setUserInfos selects by
        // client_age, and verifChamps sends selectedItemPosition.
        val adapter = ArrayAdapter<String>(requireContext(), R.layout.item_spinner)
        resources.getStringArray(R.array.age_array).forEach {
            adapter.add(it)
        }
        requireView().findViewById<Spinner>(R.id.spAge).setAdapter(adapter)

        // This must come after the adapter is set, because setSelection needs the spinner's items
        // to exist.
        setUserInfos()

        // Listener
        requireView().findViewById<MaterialButton>(R.id.btnEnregistrer).setOnClickListener(this)

    }


    fun initObserver() {
        viewModel.resultUpdateUser.observe(viewLifecycleOwner, Observer<WebServiceResult> { result ->
            requireView().findViewById<MaterialButton>(R.id.btnEnregistrer).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            if (result is WebServiceResultFailure) {
                Snackbar.make(
                    requireView().findViewById<ScrollView>(R.id.content),
                    result.msg!!,
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(
                        "Réessayer",
                        View.OnClickListener { verifChamps() }).show()
                viewModel.resultUpdateUser.value = null
            } else if (result is LoadListSuccess<*>) {
                // A successful update carries the updated User in the list field.
                val user: User = result.list as User
                // The returned user is saved under the existing token, and the menu then shows the
                // new name.
                MyActivity.saveUserToPreferences(UserPreferences.token, user)
                (requireActivity() as AccueilActivity).setUserNameMenu()
                requireActivity().onBackPressed()
                viewModel.resultUpdateUser.value = null
            }
        })
    }

    private fun setUserInfos() {
        requireView().findViewById<TextInputEditText>(R.id.editPrenom).setText(UserPreferences.client_prenom)
        requireView().findViewById<EditText>(R.id.editNom).setText(UserPreferences.client_nom)
        Log.e("setUserInfos", "setUserInfos age=" + UserPreferences.client_age + "  gender="+UserPreferences.client_gender)
        // The spinner is only preselected when client_age is a valid position: with 5 entries in
        // the array, an age of 7 keeps the default selection.
        if (UserPreferences.client_age < resources.getStringArray(R.array.age_array).size) {
            requireView().findViewById<Spinner>(R.id.spAge).setSelection(UserPreferences.client_age)
        }
        Log.e("setUserInfos", "gender=" + UserPreferences.client_gender)
        // Any value other than "F" after trimming, including an empty string, selects radioHomme.
        if (UserPreferences.client_gender.trim() == "F") {
            Log.e("setUserInfos", "gender=F")
            requireView().findViewById<RadioGroup>(R.id.rgGender).check(R.id.radioFemme)
        } else {
            Log.e("setUserInfos", "gender=M")
            requireView().findViewById<RadioGroup>(R.id.rgGender).check(R.id.radioHomme)
        }
    }

    /**
     * The checks run in order (first name, then last name, then age), and the first failure stops
     * the method without calling the view model.
     */
    fun verifChamps() {
        val prenom = requireView().findViewById<TextInputEditText>(R.id.editPrenom).text.toString()
        val nom = requireView().findViewById<EditText>(R.id.editNom).text.toString()
        val age: Int = requireView().findViewById<Spinner>(R.id.spAge).selectedItemPosition

        if (prenom.isEmpty()) {
            requireView().findViewById<TextInputEditText>(R.id.editPrenom).error =
                getString(R.string.champs_obligatoire)
            requireView().findViewById<TextInputEditText>(R.id.editPrenom).requestFocus()
            return
        } else if (nom.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editNom).error =
                getString(R.string.champs_obligatoire)
            requireView().findViewById<EditText>(R.id.editNom).requestFocus()
            return
        } else if (age == 0) {
            Snackbar.make(
                requireView().findViewById<ScrollView>(R.id.content),
                "Merci de sélectionnez votre age",
                Snackbar.LENGTH_LONG
            ).show()
            return
        }

        var gender = ""
        // Any checked id other than radioHomme, including none checked (-1), is sent as "F".
        if (requireView().findViewById<RadioGroup>(R.id.rgGender).checkedRadioButtonId == R.id.radioHomme)
            gender = "M"
        else
            gender = "F"

        // The button stays hidden until the observer shows it again, which blocks a second submit
        // while the request is pending.
        requireView().findViewById<MaterialButton>(R.id.btnEnregistrer).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        viewModel.updateUser(UserPreferences.token, prenom, nom, gender, age)
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnEnregistrer -> {
                verifChamps()
            }
        }
    }

}
