/*
 * Shows the user's history in a paged list backed by the activity-scoped AccueilViewModel.
 * onViewCreated requests page 1, attaches the observer and sets up the list. Scrolling to the last
 * item asks the view model for the next page, and pulling to refresh asks for page 1 again. Every
 * reply arrives through initObserver, which updates the loading indicators, the column labels and
 * the empty message, records the page count, and replaces or extends the shared histories list
 * that the adapter displays. The scroll listener and the observer share the isLoading flag and the
 * page and nb_page counters.
 */
package com.lordeza.emm.ui.fragments.accueil.profil

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.HistoryBody
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.adapters.HistoriqueAdapter
import com.lordeza.emm.viewmodels.AccueilViewModel

class HistoriqueFragment : BaseFragment() {

    /**
     * Taken from the activity's ViewModelProvider, so other fragments of that activity get the
     * same instance and the same resultHistory.
     */
    lateinit var viewModel: AccueilViewModel

    private lateinit var historiqueRecyclerView: RecyclerView
    private lateinit var historiqueviewAdapter: RecyclerView.Adapter<*>
    private lateinit var historiqueviewManager: LinearLayoutManager

    /**
     * Set when the scroll listener asks for a page and cleared when the observer gets a reply, so
     * repeated scroll events don't request pages in between.
     */
    private var isLoading: Boolean = false
    /**
     * The page last asked for; the observer compares it with 1 to decide whether an empty reply
     * means an empty history.
     */
    var page: Int = 1


    /**
     * The list handed to HistoriqueAdapter; it is changed in place and then notified, never
     * replaced, so the adapter keeps the same reference.
     */
    val histories: ArrayList<HistoryBody> = ArrayList()

    /**
     * Page count from the last reply's pagination.last_page; it stays 0 until the first reply, and
     * since 1 < 0 is false the scroll listener loads nothing before then.
     */
    var nb_page: Int = 0
    /**
     * Items requested per page on every load call in this fragment.
     */
    val perPage: Int = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_historique, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(requireActivity()).get(AccueilViewModel::class.java)

        // The first page is requested before the observer is attached. LiveData hands the latest
        // value to an observer once it becomes active, so this result still reaches initObserver.
        // A view recreated after later pages were loaded starts again from page 1.
        page = 1
        viewModel.loadHistory(UserPreferences.token, perPage, 1)

        initObserver()

        historiqueviewManager = LinearLayoutManager(context)
        historiqueviewManager.orientation = LinearLayoutManager.VERTICAL
        historiqueviewAdapter = HistoriqueAdapter(requireContext(), histories)
        historiqueRecyclerView = requireView().findViewById<RecyclerView>(R.id.historique_recyclerview).apply {

            setHasFixedSize(true)

            layoutManager = historiqueviewManager

            adapter = historiqueviewAdapter
        }

        // Load the next page once the last item is fully visible
        requireView().findViewById<RecyclerView>(R.id.historique_recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(!isLoading){
                    if(historiqueviewManager.findLastCompletelyVisibleItemPosition() == historiqueviewAdapter.itemCount - 1){
                        // With last_page 3, reaching the end twice loads pages 2 and 3, then
                        // loading stops because 3 < 3 is false.
                        if(page < nb_page){
                            page++
                            viewModel.loadHistory(UserPreferences.token, perPage, page)
                            requireView().findViewById<ProgressBar>(R.id.historiqueProgressBar).visibility = View.VISIBLE
                            // Cleared again in both observer branches, on success and on failure.
                            isLoading = true
                        }
                    }
                }
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefreshHistorique).setOnRefreshListener {
            // Resetting page lets the observer show the empty message if the refreshed reply has
            // no entries.
            page = 1
            viewModel.loadHistory(UserPreferences.token, perPage, page)
            requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefreshHistorique).isRefreshing = true
        }

        // The column labels stay hidden until a reply with entries arrives.
        requireView().findViewById<TextView>(R.id.date_label).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.partenaire_label).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.remise_label).visibility = View.INVISIBLE
    }

    /**
     * Observes with viewLifecycleOwner, so the observer is removed when the view is destroyed and
     * each onViewCreated adds a new one.
     */
    fun initObserver(){
        viewModel.resultHistory.observe(viewLifecycleOwner, object :
            Observer<WebServiceResult> {
            override fun onChanged(t: WebServiceResult) {
                when(t){
                    is WebServiceResultFailure -> {
                        // A failure stops both the refresh spinner and the bottom progress bar and
                        // hides the labels, leaving the current list as it was.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefreshHistorique).isRefreshing = false
                        requireView().findViewById<ProgressBar>(R.id.historiqueProgressBar).visibility = View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.date_label).visibility = View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.partenaire_label).visibility = View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.remise_label).visibility = View.INVISIBLE
                        isLoading = false
                        Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.historique_root), t.msg!!, Snackbar.LENGTH_LONG).show()
                    }
                    is LoadListSuccess<*> -> {
                        requireView().findViewById<TextView>(R.id.empty_historique).visibility = View.GONE
                        requireView().findViewById<ProgressBar>(R.id.historiqueProgressBar).visibility = View.INVISIBLE
                        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefreshHistorique).isRefreshing = false
                        isLoading = false
                        // Only the first element's history and pagination are read below, while
                        // every element of the reply is added to histories.
                        val hs: List<HistoryBody> = t.list as List<HistoryBody>
                        // The empty message shows only when the first element has no entries and
                        // the fragment's own page is 1; any other reply makes the labels visible.
                        if(hs[0].history!!.isEmpty() && page == 1){
                            requireView().findViewById<TextView>(R.id.date_label).visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.partenaire_label).visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.remise_label).visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.empty_historique).visibility = View.VISIBLE
                        }else {
                            requireView().findViewById<TextView>(R.id.date_label).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.partenaire_label).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.remise_label).visibility = View.VISIBLE
                        }
                        // Updated on every success, so the scroll limit follows the server's
                        // latest page count.
                        nb_page = hs[0].pagination!!.last_page
                        // Page 1 replaces the list (first load or pull to refresh). Later pages
                        // are appended. The reply's own page counts, as a later page may still
                        // come after a pull to refresh.
                        if(hs[0].pagination!!.current_page == 1){
                            histories.clear()
                        }
                        histories.addAll(t.list as Collection<HistoryBody>)
                        historiqueviewAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }
}
