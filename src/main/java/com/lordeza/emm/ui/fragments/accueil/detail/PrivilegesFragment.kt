/*
 * Shows privilege categories as a selectable list above a ViewPager that holds one
 * PrivilegesListFragment per category. Categories come from the activity-scoped AccueilViewModel.
 * The first view creation requests them with the user token, and resultCategories delivers them to
 * the observer, which rebuilds the pager through initData. When the view is recreated on the same
 * fragment instance, initData rebuilds straight from the categories already in memory. Pager
 * swipes update the highlighted category and category taps move the pager, so both controls stay
 * on the same index.
 */
package com.lordeza.emm.ui.fragments.accueil.detail

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.PartnerCategories
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.adapters.CategoriesPrivilegesAdapter
import com.lordeza.emm.ui.adapters.PagerFragmentsAdapter
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.AccueilViewModel

class PrivilegesFragment : BaseFragment(), CategoriesPrivilegesAdapter.CategoriesPrivilegesAdapterListener {
    /**
     * Fetched from the activity's store, so other fragments of the same activity share its
     * LiveData and promotion map.
     */
    lateinit var viewModel: AccueilViewModel
    private val categories=ArrayList<PartnerCategories>()
    private lateinit var categoriesviewAdapter: CategoriesPrivilegesAdapter
    private lateinit var adapterPager:PagerFragmentsAdapter
    /**
     * Lives on the fragment instance, so it stays false across view recreation for as long as the
     * instance is kept.
     */
    var firstInstance=true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privileges,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Privil\u00e8ges")
        viewModel = ViewModelProviders.of(requireActivity()).get(AccueilViewModel::class.java)
        // Must run before initData, which reads categoriesviewAdapter.
        setAdapters()
        if (firstInstance){
            Log.e("ccccc","firstInstance true")
            firstInstance=false
            // adapterPager is created only here, so the else branch depends on this first pass
            // having run on the same instance.
            adapterPager = PagerFragmentsAdapter(childFragmentManager)
            requireView().findViewById<ViewPager>(R.id.litsPager).adapter = adapterPager
            viewModel.loadCategories(UserPreferences.token)
        }else{
            Log.e("ccccc","firstInstance false")
            initData()
        }
        initObserver()
    }

    private fun setAdapters() {
        categoriesviewAdapter = CategoriesPrivilegesAdapter(requireContext(),categories,  this)
        with(requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.categories_privileges_recyclerview)) {
            setHasFixedSize(true)
            adapter = categoriesviewAdapter
            categoriesviewAdapter.notifyDataSetChanged()
        }
    }

    fun initObserver() {
        // Bound to the view lifecycle, so each view creation registers a new observer and the old
        // one goes away with the old view.
        viewModel.resultCategories.observe(viewLifecycleOwner, object: Observer<WebServiceResult> {
            override fun onChanged(result: WebServiceResult?) {
                if (result != null) {
                    when(result) {
                        is WebServiceResultFailure -> {
                            // The failure message is force-unwrapped, so a failure with a null msg
                            // throws here.
                            Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.content), result.msg!!, BaseTransientBottomBar.LENGTH_SHORT).show()
                        }
                        is LoadListSuccess<*> -> {
                            categories.clear()
                            // Replaces rather than appends, so a repeated load never duplicates
                            // categories.
                            categories.addAll(result.list as List<PartnerCategories>)
                            initData()
                            // Clears the consumed result so a later observer does not receive the
                            // same list again and rebuild the pager.
                            viewModel.resultCategories.value=null
                        }
                    }
                }
            }
        })
    }

    /**
     * Rebuilds the pager from categories. With ids 4 and 7 it clears old promotion entries and
     * makes two list fragments on pages 0 and 1, each carrying its id under the "categorie"
     * argument. It also gives resultPromotions fresh LiveData under keys 4 and 7.
     */
    private fun initData() {
        if (categories.isNotEmpty()) {
            // With no categories, the previous selection is left unchanged.
            categoriesviewAdapter.selectedId = categories[0].partner_category_id
        }
        categoriesviewAdapter.notifyDataSetChanged()
        viewModel.resultPromotions.clear()
        adapterPager.getFragmentList().clear()
        requireView().findViewById<ViewPager>(R.id.litsPager).removeAllViews()
        for (c in categories){
            val listefragment= PrivilegesListFragment()
            val bundle=Bundle()
            bundle.putInt("categorie",c.partner_category_id)
            viewModel.resultPromotions[c.partner_category_id] = MutableLiveData()
            listefragment.arguments=bundle
            adapterPager.addFragment(listefragment)

        }
        adapterPager.notifyDataSetChanged()
        requireView().findViewById<ViewPager>(R.id.litsPager).adapter = adapterPager
        adapterPager.notifyDataSetChanged()
        setPagerListener()
    }

    fun setPagerListener(){
        requireView().findViewById<ViewPager>(R.id.litsPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The page index is used as a categories index, which holds because initData adds
                // pages in categories order.
                categoriesviewAdapter.selectedId = categories[position].partner_category_id
                requireView().findViewById<RecyclerView>(R.id.categories_privileges_recyclerview).smoothScrollToPosition(position)
                categoriesviewAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onCategoriesPrivilegesClickListener(categorie: PartnerCategories,position: Int) {
        // Changing the page fires onPageSelected, which moves the highlight; tapping the category
        // of the current page changes nothing.
        requireView().findViewById<ViewPager>(R.id.litsPager).currentItem=position
    }
}
