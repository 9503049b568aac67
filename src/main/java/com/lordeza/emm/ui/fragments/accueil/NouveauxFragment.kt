/*
 * Builds a home screen list of partner sections from an activity-scoped AccueilViewModel, with
 * each section shown as a ViewPager that lays its pages out either horizontally or vertically,
 * plus pull to refresh. onViewCreated gets the model, registers the observer, wires the swipe
 * listener and starts a first load through onRefresh. onRefresh asks the model for categories and
 * cartouches, and the observer then rebuilds the whole section container on success or shows a
 * snackbar on failure. Tapping a page stores the partner id in the shared model and opens a detail
 * fragment. The viewModel field must be assigned before initObserver or onRefresh run.
 */
package com.lordeza.emm.ui.fragments.accueil

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.Cartouche
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.PartnerCartouche
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.adapters.AccueilPagerAdapter
import com.lordeza.emm.ui.fragments.accueil.detail.PrivilegesDetailFragment
import com.lordeza.emm.viewmodels.AccueilViewModel

import kotlinx.android.synthetic.main.fragment_nouveaux.view.*
import kotlinx.android.synthetic.main.item_cartouche.view.*

class NouveauxFragment : Fragment(), AccueilPagerAdapter.AccueilPagerAdapterListener, SwipeRefreshLayout.OnRefreshListener {

    // Assigned in onViewCreated; any use before that throws UninitializedPropertyAccessException.
    lateinit var viewModel: AccueilViewModel
    // Overwritten by every non-empty section during a rebuild, so afterwards it holds the items of
    // the last section drawn.
    var partners: ArrayList<PartnerCartouche> = ArrayList()
    var category =0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nouveaux, container, false)
    }

    // Requires the host to be a MyActivity, otherwise the cast throws ClassCastException. The
    // observer is registered before the first onRefresh, so the result of that first load reaches
    // it.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as MyActivity).setScreenAnalytics("Nouveaux")

        // Scoped to the activity, so this model and the partnerId written in onPageClickListener
        // outlive this fragment.
        viewModel = ViewModelProviders.of(requireActivity()).get(AccueilViewModel::class.java)
        initObserver()
        requireView().pullToRefreshNouveaux.setOnRefreshListener(this)
        onRefresh()
    }

    // Runs both on a swipe and once from onViewCreated. userLocation.value must be non-null, or
    // the !! throws. A longitude of exactly 0.0 means no location, so null coordinates are sent;
    // with a longitude of 2.35 the latitude and longitude are passed instead.
    override fun onRefresh() {
        viewModel.loadCategories(UserPreferences.token)

        if(viewModel.userLocation.value!!.longitude == 0.0){
            viewModel.loadCartouches(UserPreferences.token,"partner","home",null,null)

        }else{
            viewModel.loadCartouches(UserPreferences.token,"partner","home",viewModel.userLocation.value!!.latitude,viewModel.userLocation.value!!.longitude)

        }
        // The spinner is switched on even for the first, non-swipe load, and the observer clears
        // it on either success or failure.
        requireView().pullToRefreshNouveaux.isRefreshing = true

    }
    // Bound to viewLifecycleOwner, so updates stop once the fragment's view is destroyed and start
    // again on a new view.
    fun initObserver(){
        viewModel.resultCartouche.observe(viewLifecycleOwner, Observer {
            when(it){
                is LoadListSuccess<*> -> {
                    requireView().pullToRefreshNouveaux.isRefreshing = false

                    // Unchecked cast: the success payload is assumed to be an ArrayList of
                    // Cartouche.
                    var list = it.list as ArrayList<Cartouche>

                    // Clears the earlier sections so that repeated refreshes replace them instead
                    // of stacking duplicates.
                    requireView().cartouche_container.removeAllViews()


                    for( i in 0 until list.size){
                        // Sections with no items are skipped, while a null item list throws at the
                        // !!.
                        if(list[i].cartridge_items!!.size >0) {




                            val inflater = LayoutInflater.from(context)

                            // Inflated with attachToRoot false, and added by hand with addView at
                            // the end of the matching branch.
                            var inflatedLayout = inflater.inflate(R.layout.item_cartouche, requireView() as ViewGroup, false)
                            var inflatedLayoutVertical = inflater.inflate(R.layout.item_cartouche_vertical, requireView() as ViewGroup, false)

                            // Only the exact value "h" picks the horizontal layout; any other
                            // non-null value takes the vertical one, and null throws.
                            if (list[i].cartridge_position!! == "h") {
                                inflatedLayout.findViewById<TextView>(R.id.cartouche_nom).text = list[i].cartridge_title
                                partners = list[i].cartridge_items!!
                                // The fragment passes itself as the listener, so taps on pages
                                // come back to onPageClickListener.
                                val mAdapter = AccueilPagerAdapter(
                                        requireContext(),
                                        list[i].cartridge_items!!,
                                        list[i].cartridge_position!!,
                                        this
                                )
                                mAdapter.notifyDataSetChanged()
                                inflatedLayout.caretoucheViewPager.adapter = mAdapter

                                inflatedLayout.caretoucheViewPager.clipChildren = false
                                // With clipChildren off, pages can draw outside the pager's
                                // bounds, and a limit equal to the page count keeps every page
                                // alive instead of rebuilding it; five items keep all five pages
                                // held.
                                inflatedLayout.caretoucheViewPager.offscreenPageLimit = mAdapter.count



                                requireView().cartouche_container.addView (inflatedLayout)
                            }
                            else{
                                inflatedLayoutVertical.findViewById<TextView>(R.id.cartouche_nom).text = list[i].cartridge_title
                                partners = list[i].cartridge_items!!
                                val mAdapter = AccueilPagerAdapter(
                                        requireContext(),
                                        list[i].cartridge_items!!,
                                        list[i].cartridge_position!!,
                                        this
                                )
                                mAdapter.notifyDataSetChanged()
                                inflatedLayoutVertical.caretoucheViewPager.adapter = mAdapter
                                inflatedLayoutVertical.caretoucheViewPager.clipChildren = false
                                inflatedLayoutVertical.caretoucheViewPager.offscreenPageLimit = mAdapter.count


                                requireView().cartouche_container.addView (inflatedLayoutVertical)
                            }



                            // setOnScrollChangeListener on View exists only from API 23, hence the
                            // check. Below that level none of the listeners in this block are
                            // attached, including the page change listeners.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if(list[i].cartridge_position!! == "h"){
                                    // Any scroll of the pager stops scroll_root from intercepting
                                    // touches and turns off pull to refresh, so a sideways swipe
                                    // is not taken over by the outer scroll or the refresh
                                    // gesture.
                                    inflatedLayout.findViewById<ViewPager>(R.id.caretoucheViewPager).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                                        requireView().scroll_root.requestDisallowInterceptTouchEvent(true)
                                        requireView().pullToRefreshNouveaux.isEnabled =false

                                    }
                                }else{
                                    inflatedLayoutVertical.findViewById<ViewPager>(R.id.caretoucheViewPager).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                                        requireView().scroll_root.requestDisallowInterceptTouchEvent(true)
                                        requireView().pullToRefreshNouveaux.isEnabled =false


                                    }
                                }


                                // Added to the horizontal layout's pager whatever the section's
                                // position, so the pager that was not added to the container gets
                                // listeners too.
                                inflatedLayout.findViewById<ViewPager>(R.id.caretoucheViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                                    override fun onPageScrollStateChanged(state: Int) {
                                        // The pull to refresh, turned off while the pager scrolls,
                                        // comes back once it stands still.
                                        if (state == ViewPager.SCROLL_STATE_IDLE) requireView().pullToRefreshNouveaux.isEnabled = true
                                    }

                                    override fun onPageScrolled(
                                            position: Int,
                                            positionOffset: Float,
                                            positionOffsetPixels: Int
                                    ) {

                                    }

                                    // On the last page the pager is aligned to the end of its
                                    // LinearLayout parent, and otherwise to the start; with four
                                    // items, position 3 gives END and positions 0 to 2 give START.
                                    // requestLayout is needed because changing the layoutParams
                                    // field in place does not lay the view out again.
                                    override fun onPageSelected(position: Int) {
                                        if(position == (inflatedLayout.findViewById<ViewPager>(R.id.caretoucheViewPager).adapter!!.count) -1){
                                            (inflatedLayout.findViewById<ViewPager>(R.id.caretoucheViewPager).layoutParams  as LinearLayout.LayoutParams).gravity =Gravity.END
                                            inflatedLayout.findViewById<ViewPager>(R.id.caretoucheViewPager).requestLayout()

                                        }else{
                                            (inflatedLayout.findViewById<ViewPager>(R.id.caretoucheViewPager).layoutParams  as LinearLayout.LayoutParams).gravity =Gravity.START
                                            inflatedLayout.findViewById<ViewPager>(R.id.caretoucheViewPager).requestLayout()

                                        }

                                    }
                                } )
                                inflatedLayoutVertical.findViewById<ViewPager>(R.id.caretoucheViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                                    override fun onPageScrollStateChanged(state: Int) {
                                        if (state == ViewPager.SCROLL_STATE_IDLE) requireView().pullToRefreshNouveaux.isEnabled = true
                                    }

                                    override fun onPageScrolled(
                                            position: Int,
                                            positionOffset: Float,
                                            positionOffsetPixels: Int
                                    ) {}


                                    override fun onPageSelected(position: Int) {
                                        // The vertical pager treats both of its last two positions
                                        // as the end; with a count of 6, positions 4 and 5 give
                                        // END and 0 to 3 give START.
                                        if(position == (inflatedLayoutVertical.findViewById<ViewPager>(R.id.caretoucheViewPager).adapter!!.count) -2 ||position == (inflatedLayoutVertical.findViewById<ViewPager>(R.id.caretoucheViewPager).adapter!!.count)-1  ){
                                            (inflatedLayoutVertical.findViewById<ViewPager>(R.id.caretoucheViewPager).layoutParams  as LinearLayout.LayoutParams).gravity =Gravity.END
                                            inflatedLayoutVertical.findViewById<ViewPager>(R.id.caretoucheViewPager).requestLayout()

                                        }else{
                                            (inflatedLayoutVertical.findViewById<ViewPager>(R.id.caretoucheViewPager).layoutParams  as LinearLayout.LayoutParams).gravity =Gravity.START
                                            inflatedLayoutVertical.findViewById<ViewPager>(R.id.caretoucheViewPager).requestLayout()

                                        }

                                    }
                                } )
                            }
                        }


                    }
                }
                is WebServiceResultFailure -> {
                    // Stops the spinner that onRefresh started, then shows the server message; a
                    // null msg throws at the !!.
                    requireView().pullToRefreshNouveaux.isRefreshing = false

                    Snackbar.make(requireView().nouveaux_layout,it.msg!!,Snackbar.LENGTH_LONG).show()
                }
            }
        })
    }


    // Writes the partner id into the activity-scoped model before opening the detail fragment, so
    // the value is already set when that fragment is shown. Requires the host to be an
    // AccueilActivity, otherwise the cast throws.
    override fun onPageClickListener(partnerCartouche: PartnerCartouche) {
        viewModel.partnerId.value = partnerCartouche.partner_id
        (requireActivity() as AccueilActivity).openDrawersFragments(PrivilegesDetailFragment())

    }


}
