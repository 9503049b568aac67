/*
 * Shows a partner sign-up form, fills its city spinner from the activity-scoped AccueilViewModel
 * and sends the form through that model. onViewCreated asks for the cities, attaches two LiveData
 * observers and wires the save button and the phone field's done key to verifChamps. verifChamps
 * checks the fields in a fixed order and either marks the first bad one or calls devenirPartenaire
 * with the chosen city's id. The outcome comes back through resultdevenirPartenair, which shows a
 * message, leaves the screen on success and is reset to null once handled.
 */
package com.lordeza.emm.ui.fragments.accueil.menuPages

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.City
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultSuccess
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.AccueilViewModel

class DevenirPartenaireFragment : BaseFragment(), View.OnClickListener {

    /**
     * Shared with the host activity, so its LiveData values outlive this fragment's view.
     */
    lateinit var viewModel: AccueilViewModel

    /**
     * Cities in spinner order, so a spinner position is used directly as an index into this list.
     */
    var listCitys = arrayListOf<City>()



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_devenir_partenaire, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Devenir partenaire")

        viewModel = ViewModelProviders.of(requireActivity()).get(AccueilViewModel::class.java)
        // The answer arrives through resultCities, observed in initObserver; LiveData keeps its
        // latest value, so the observer still receives it though it is attached after this call.
        viewModel.getCities(StorePreferences.token)

        initObserver()

        // The keyboard's "done" action submits the form
        requireView().findViewById<EditText>(R.id.telephone_edt).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requireView().findViewById<MaterialButton>(R.id.btnEnregistrer).performClick()
                return@OnEditorActionListener true
            }
            // Other actions are left to the default handling.
            false
        })

        requireView().findViewById<MaterialButton>(R.id.btnEnregistrer).setOnClickListener(this)
    }

    fun initObserver() {

        // Bound to viewLifecycleOwner, so this observer is removed when the view is destroyed and
        // a new one is added on the next visit.
        viewModel.resultCities.observe(viewLifecycleOwner, object : Observer<WebServiceResult> {
            override fun onChanged(result: WebServiceResult?) {
                when (result) {
                    is WebServiceResultFailure -> {
                        // On failure the spinner is left as it is; if no city can be selected,
                        // verifChamps asks for the list again.
                        Log.e("citieeeeees", result.msg.toString())
                    }

                    is LoadListSuccess<*> -> {
                        Log.e("citieeeeees", result.list.toString())
                        val adapter = ArrayAdapter<String>(requireContext(), R.layout.item_spinner)
                        // Replaces the list: the result kept from an earlier visit comes first.
                        listCitys.clear()
                        @Suppress("UNCHECKED_CAST")
                        listCitys.addAll(result.list as List<City>)
                        // Names are added in the same order as listCitys, so spinner position 2 is
                        // listCitys[2].
                        for (city in listCitys) {
                            adapter.add(city.city_name)
                        }
                        requireView().findViewById<Spinner>(R.id.spVille).adapter = adapter
                    }
                }
            }
        })

        viewModel.resultdevenirPartenair.observe(viewLifecycleOwner, object : Observer<WebServiceResult> {
            override fun onChanged(result: WebServiceResult?) {
                if (result != null) {
                    when (result) {
                        is WebServiceResultFailure -> {
                            Snackbar.make(requireView().findViewById<ScrollView>(R.id.content), result.msg!!, Snackbar.LENGTH_LONG).show()
                        }
                        is WebServiceResultSuccess -> {
                            Toast.makeText(requireContext(), result.msg!!, Toast.LENGTH_LONG).show()
                            requireActivity().onBackPressed()
                        }
                    }

                    // Reset after handling so that a later view's observer, which is handed the
                    // latest value, does not show the message or leave the screen again; the null
                    // set here comes back through this observer and is skipped by the check above.
                    viewModel.resultdevenirPartenair.value = null
                }
            }
        })
    }


    /**
     * Only the first failing rule is reported, because the when stops at its first true branch:
     * with both nom and telephone empty, only nom_edt gets an error.
     */
    fun verifChamps() {
        (requireActivity() as MyActivity).hideKeyboard()

        val nomCommercial = requireView().findViewById<EditText>(R.id.nom_commercial_edt).text.toString()
        val nom = requireView().findViewById<EditText>(R.id.nom_edt).text.toString()
        val prenom = requireView().findViewById<EditText>(R.id.prenom_edt).text.toString()
        val telephone = requireView().findViewById<EditText>(R.id.telephone_edt).text.toString()

        when {
            nomCommercial.isEmpty() -> {
                requireView().findViewById<EditText>(R.id.nom_commercial_edt).error = getString(R.string.msg_saisir_nom_commercial)
                requireView().findViewById<EditText>(R.id.nom_commercial_edt).requestFocus()
            }
            nom.isEmpty() -> {
                requireView().findViewById<EditText>(R.id.nom_edt).error = getString(R.string.msg_saisir_nom)
                requireView().findViewById<EditText>(R.id.nom_edt).requestFocus()
            }
            prenom.isEmpty() -> {
                requireView().findViewById<EditText>(R.id.prenom_edt).error = getString(R.string.msg_saisir_prenom)
                requireView().findViewById<EditText>(R.id.prenom_edt).requestFocus()
            }
            telephone.isEmpty() -> {
                requireView().findViewById<EditText>(R.id.telephone_edt).error = getString(R.string.msg_saisir_tel)
                requireView().findViewById<EditText>(R.id.telephone_edt).requestFocus()
            }
            // Only the length is checked: "1234567" (7 characters) fails, "12345678" passes.
            telephone.length != 8 -> {
                requireView().findViewById<EditText>(R.id.telephone_edt).error = getString(R.string.msg_verif_tel)
                requireView().findViewById<EditText>(R.id.telephone_edt).requestFocus()
            }
            // No city to choose yet (the list has not come, or its request failed): it is asked
            // for again.
            requireView().findViewById<Spinner>(R.id.spVille).selectedItemPosition < 0 -> viewModel.getCities(StorePreferences.token)
            else -> {
                // The spinner position maps into listCitys because both were filled in the same
                // order; the city_id, not the name, is sent.
                val ville = listCitys[requireView().findViewById<Spinner>(R.id.spVille).selectedItemPosition].city_id
                viewModel.devenirPartenaire(StorePreferences.token, nomCommercial, prenom, nom, ville, telephone)
            }
        }
    }

    /**
     * Dispatches by view id; btnEnregistrer is the only view given this listener.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btnEnregistrer -> verifChamps()
        }
    }
}
