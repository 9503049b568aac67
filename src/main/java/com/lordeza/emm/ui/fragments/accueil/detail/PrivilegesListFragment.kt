/*
 * Shows a paged, pull-to-refresh list of promotions for one category, read from the "categorie"
 * argument. Each request goes through the activity-scoped AccueilViewModel, with the user's
 * coordinates or with nulls when longitude is 0.0. Pages arrive through that category's LiveData
 * in resultPromotions. The observer clears the list on page 1, appends the items of every page and
 * notifies the adapter. The isLoading flag keeps the scroll listener from asking for another page
 * until a success arrives, and tapping an item stores its partner id before opening the detail
 * screen.
 */
package com.lordeza.emm.ui.fragments.accueil.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.Promotion
import com.lordeza.emm.models.PromotionBody
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.adapters.PrivilegesAdapter
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.AccueilViewModel

class PrivilegesListFragment : BaseFragment(), PrivilegesAdapter.PrivilegesAdapterListener {

    private lateinit var privilegesRecyclerView: RecyclerView
    private lateinit var privilegesviewAdapter: RecyclerView.Adapter<*>
    private lateinit var privilegesviewManager: LinearLayoutManager
    /**
     * Backing list handed to PromotionBody; the adapter holds the same promotions object, so items
     * cleared from or added to promotions.promotion reach the screen once notifyDataSetChanged
     * runs.
     */
    private val promotionsList = ArrayList<Promotion>()
    var promotions = PromotionBody(promotionsList)

    lateinit var viewModel: AccueilViewModel

    /**
     * Next page to request, starting at 1; pull-to-refresh resets it and reaching the bottom of
     * the list increments it.
     */
    var page = 1
    var category = 0
    private var nb_page = 0
    private var isLoading = false
    /**
     * Kept on the fragment instance rather than the view, so a view recreated for the same
     * instance skips the initial request and reuses the items already in promotions.
     */
    var firstInstance = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            // Without the key, category stays 0 and that value is used both in requests and as the
            // key into resultPromotions.
            if (requireArguments().containsKey("categorie")) {
                category = requireArguments().getInt("categorie")
            }
        }

        return inflater.inflate(R.layout.fragment_privileges_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the same view model and its LiveData outlive this fragment's
        // view and are shared with other fragments of the activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(AccueilViewModel::class.java)

        if (firstInstance) {
            firstInstance = false
            // A longitude of exactly 0.0 counts as no known location and sends null coordinates;
            // the !! throws if userLocation holds no value. Each request asks for 10 items.
            if (viewModel.userLocation.value!!.longitude == 0.0) {
                viewModel.loadPromotions(UserPreferences.token, 10, category, page, null, null)
            } else {
                viewModel.loadPromotions(
                    UserPreferences.token,
                    10,
                    category,
                    page,
                    viewModel.userLocation.value!!.latitude,
                    viewModel.userLocation.value!!.longitude
                )
            }
        }

        initObserver()
        setAdapters()

        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener {
            // Requesting page 1 makes the observer clear the current items before adding the new
            // ones.
            page = 1
            if (viewModel.userLocation.value!!.longitude == 0.0) {
                viewModel.loadPromotions(UserPreferences.token, 10, category, page, null, null)
            } else {
                viewModel.loadPromotions(
                    UserPreferences.token,
                    10,
                    category,
                    page,
                    viewModel.userLocation.value!!.latitude,
                    viewModel.userLocation.value!!.longitude
                )
            }
            // The spinner is turned off again by the observer on both success and failure.
            requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = true
        }
    }

    private fun setAdapters() {
        privilegesviewManager = LinearLayoutManager(context)
        privilegesviewManager.orientation = LinearLayoutManager.VERTICAL
        privilegesviewAdapter = PrivilegesAdapter(requireContext(), promotions, this)

        privilegesRecyclerView = requireView().findViewById<RecyclerView>(R.id.privileges_recyclerview)
            .apply {
                setHasFixedSize(true)
                layoutManager = privilegesviewManager
                adapter = privilegesviewAdapter
            }
        requireView().findViewById<RecyclerView>(R.id.privileges_recyclerview)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // paging
                    if (!isLoading) {
                        // Fires when the last loaded row is fully on screen. For example, with 10
                        // items, row 9 becoming fully visible raises page to 2 and requests the
                        // next 10.
                        if (privilegesviewManager.findLastCompletelyVisibleItemPosition() == promotions.promotion!!.size - 1) {
                            page += 1
                            if (viewModel.userLocation.value!!.longitude == 0.0) {
                                viewModel.loadPromotions(
                                    UserPreferences.token,
                                    10,
                                    category,
                                    page,
                                    null,
                                    null
                                )
                            } else {
                                viewModel.loadPromotions(
                                    UserPreferences.token,
                                    10,
                                    category,
                                    page,
                                    viewModel.userLocation.value!!.latitude,
                                    viewModel.userLocation.value!!.longitude
                                )
                            }

                            requireView().findViewById<ProgressBar>(R.id.simpleProgressBar).visibility =
                                View.VISIBLE
                            // Holds off further page requests while this one is in flight; only
                            // the success branch clears it.
                            isLoading = true
                        }
                    }
                }
            })
    }

    fun initObserver() {
        // Only observes when a LiveData already exists for this category; without one, results are
        // never shown.
        viewModel.resultPromotions.get(category)?.observe(viewLifecycleOwner, Observer {
            when (it) {
                is WebServiceResultFailure -> {
                    // A "404" message gets no snackbar, but both spinners still stop below.
                    if (it.msg!! != "404") {
                        Snackbar.make(
                            requireView().findViewById<ConstraintLayout>(R.id.content),
                            it.msg,
                            Snackbar.LENGTH_LONG
                        ).show()
                    }

                    requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
                    requireView().findViewById<ProgressBar>(R.id.simpleProgressBar).visibility = View.GONE

                    if (promotions.promotion!!.isNotEmpty() && it.msg == "404") {
                    }

                    privilegesviewAdapter.notifyDataSetChanged()
                }
                is LoadListSuccess<*> -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
                    requireView().findViewById<ProgressBar>(R.id.simpleProgressBar).visibility = View.GONE

                    // Only the first PromotionBody in the result list is used, for its items and
                    // its pagination.
                    val data = it.list as List<PromotionBody>

                    // first page: drop the current list before appending
                    if (data[0].pagination!!.current_page == 1) {
                        promotions.promotion!!.clear()
                        requireView().findViewById<RecyclerView>(R.id.privileges_recyclerview)
                            .smoothScrollToPosition(0)
                    }
                    nb_page = data[0].pagination!!.last_page

                    for (i in 0 until data[0].promotion!!.size) {
                        promotions.promotion!!.add(data[0].promotion!![i])
                    }

                    privilegesviewAdapter.notifyDataSetChanged()

                    isLoading = false

                    // Consumes the result. LiveData hands its last value to each new observer, so
                    // a recreated view would otherwise append the same page again; null matches no
                    // branch of the when and is ignored.
                    viewModel.resultPromotions[category]?.value = null
                }
            }
        })
    }

    override fun onPrivilegesClickListener(promotion: Promotion) {
        // Sets partnerId on the shared view model before the detail fragment is opened, so it is
        // already there when that fragment starts.
        viewModel.partnerId.value = promotion.partner_id

        // replace fragment
        (requireActivity() as AccueilActivity).openDrawersFragments(PrivilegesDetailFragment())
    }
}
