/*
 * Shows the detail screen for one partner, using the AccueilViewModel shared with the host
 * activity. An observer on partnerId asks the view model to load the partner, and a second
 * observer on resultPartner fills the header, image pager and two lists once the load succeeds.
 * The promotions list and the points-of-sale list are cleared and refilled in place, then their
 * adapters are notified. Click handling collapses or expands each section, opens the map of points
 * of sale, and routes a promotion tap to a scan or scan-result screen. Which route is taken
 * depends on the subscription flag, the fragment's arguments and the promotion's web_scan value.
 */
package com.lordeza.emm.ui.fragments.accueil.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.lordeza.emm.R
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.Location
import com.lordeza.emm.models.PartnerBody
import com.lordeza.emm.models.PartnerPromotions
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.adapters.ImageAdapter
import com.lordeza.emm.ui.adapters.PDVAdapter
import com.lordeza.emm.ui.adapters.RemiseAdapter
import com.lordeza.emm.ui.fragments.accueil.MapGoogleFragment
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.ui.fragments.scan.ScanFragment
import com.lordeza.emm.ui.fragments.scan.ScanResultFragment
import com.lordeza.emm.viewmodels.AccueilViewModel
import com.squareup.picasso.Picasso
import com.viewpagerindicator.CirclePageIndicator

class PrivilegesDetailFragment : BaseFragment(), PDVAdapter.PDVAdapterListener,
    RemiseAdapter.RemiseAdapterListener {

    /**
     * The lateinit adapter and layout-manager fields are assigned only in setLists, which must run
     * before the resultPartner observer calls notifyDataSetChanged on them.
     */
    private lateinit var remiseRecyclerView: RecyclerView
    private lateinit var viewManager: LinearLayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>

    private lateinit var pDVRecyclerView: RecyclerView
    private lateinit var pDVviewManager: LinearLayoutManager
    private lateinit var pDVviewAdapter: RecyclerView.Adapter<*>


    /**
     * The same list instances are passed to RemiseAdapter and PDVAdapter in setLists and are later
     * cleared and refilled rather than replaced.
     */
    private val promotions = arrayListOf<PartnerPromotions>()
    private val pdv = arrayListOf<Location>()
    /**
     * Stays null until the first successful load; the two ScanResultFragment routes in
     * onRemiseClickListener dereference it with !!.
     */
    var qrcode: String? = null
    var partnerName = ""

    /**
     * Scoped to the activity, so partnerId, userLocation and pointsDeVente written or read here
     * are shared beyond this fragment's lifetime.
     */
    lateinit var viewModel: AccueilViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_privileges_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as MyActivity).setScreenAnalytics("Détails promotion")

        // Passing the activity rather than the fragment makes this fragment receive the same
        // AccueilViewModel instance as other fragments of that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(AccueilViewModel::class.java)

        (requireActivity() as AccueilActivity).findViewById<View>(R.id.header_container).visibility =
            View.GONE
        // Registering before setLists is still valid: LiveData only delivers to observers whose
        // viewLifecycleOwner is at least STARTED, so no callback can reach the lateinit adapters
        // while this method is running.
        initObserver()

        (requireActivity() as AccueilActivity).findViewById<View>(R.id.header_container).visibility =
            View.GONE
        (requireActivity() as AccueilActivity).findViewById<TabLayout>(R.id.bottomTabLayout).visibility =
            View.GONE

        // Builds both RecyclerViews and assigns the lateinit adapter fields that the result
        // observer later notifies.
        setLists()

        // The fragment is the click listener for every id registered here, and onClick dispatches
        // on view.id.
        requireView().findViewById<ImageView>(R.id.btnRetour).setOnClickListener(this)

        // Initial state: points of sale collapsed with the expand arrow, discounts expanded with
        // the collapse arrow; onClick toggles each pair between these two states.
        requireView().findViewById<RecyclerView>(R.id.point_de_vente_recyclerview).visibility =
            View.GONE
        requireView().findViewById<RecyclerView>(R.id.remise_recyclerview).visibility =
            View.VISIBLE

        requireView().findViewById<ImageView>(R.id.point_de_vente_flech).setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_xpand,
                null
            )
        )
        requireView().findViewById<ImageView>(R.id.remise_flech).setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_collups,
                null
            )
        )
        requireView().findViewById<TextView>(R.id.point_de_vente).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.remise).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.marker_container)
            .setOnClickListener(this)
    }

    private fun setLists() {
        viewManager = LinearLayoutManager(context)
        viewManager.orientation = LinearLayoutManager.VERTICAL
        viewAdapter = RemiseAdapter(requireContext(), promotions, this)

        requireView().findViewById<RecyclerView>(R.id.remise_recyclerview).apply {
            // Declares that adapter content changes do not change the RecyclerView's own size,
            // letting it skip relayout of its parent on updates.
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
            remiseRecyclerView = this
        }

        pDVviewManager = LinearLayoutManager(context)
        pDVviewManager.orientation = LinearLayoutManager.VERTICAL
        pDVviewAdapter = PDVAdapter(requireContext(), pdv, this)

        requireView().findViewById<RecyclerView>(R.id.point_de_vente_recyclerview).apply {
            setHasFixedSize(true)
            layoutManager = pDVviewManager
            adapter = pDVviewAdapter
            pDVRecyclerView = this

        }
    }

    /**
     * Shows the partner name in the collapsing toolbar only while the app bar is fully collapsed,
     * and blanks it otherwise.
     */
    private fun setAppBarTitle(title: String) {
        var isShow = true
        var scrollRange = -1

        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // totalScrollRange is captured lazily on the first callback, when the layout has
                // been measured; -1 marks it as not yet read.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout!!.totalScrollRange
                }
                // verticalOffset runs from 0 when expanded to minus the scroll range when
                // collapsed; with a range of 300, an offset of -300 sums to 0 and shows the title,
                // while -120 does not.
                if (scrollRange + verticalOffset == 0) {
                    requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                        title
                    isShow = true
                } else if (isShow) {
                    requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                        " "
                    isShow = false
                }
            }
        })
    }

    /**
     * Must be called after viewModel is assigned; a partnerId of 0 means nothing to load,
     * otherwise a load starts with or without the user's coordinates.
     */
    fun initObserver() {
        viewModel.partnerId.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // For id 0 the content stays hidden and the spinner is removed, and no request is
                // made.
                if(it==0){
                    requireView().findViewById<AppBarLayout>(R.id.appbar).visibility = View.INVISIBLE
                    requireView().findViewById<NestedScrollView>(R.id.scroll_detail).visibility =
                        View.INVISIBLE

                    requireView().findViewById<ProgressBar>(R.id.detailProgressBar).visibility =
                        View.GONE
                }
                else if (viewModel.userLocation.value!!.latitude == 0.0) {
                    requireView().findViewById<AppBarLayout>(R.id.appbar).visibility = View.INVISIBLE
                    requireView().findViewById<NestedScrollView>(R.id.scroll_detail).visibility =
                        View.INVISIBLE

                    viewModel.loadPartner(
                        UserPreferences.token,
                        it,
                        0.0,
                        0.0
                    )
                    requireView().findViewById<ProgressBar>(R.id.detailProgressBar).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<AppBarLayout>(R.id.appbar).visibility = View.INVISIBLE
                    requireView().findViewById<NestedScrollView>(R.id.scroll_detail).visibility =
                        View.INVISIBLE

                    // With a known position the real coordinates are sent; content is hidden and
                    // the spinner shown until resultPartner reports back.
                    viewModel.loadPartner(
                        UserPreferences.token,
                        it,
                        viewModel.userLocation.value!!.latitude,
                        viewModel.userLocation.value!!.longitude
                    )
                    requireView().findViewById<ProgressBar>(R.id.detailProgressBar).visibility =
                        View.VISIBLE
                }
            }
        })

        // Handles the outcome of loadPartner: failures show the message in a Snackbar, success
        // fills every view and list from the PartnerBody.
        viewModel.resultPartner.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it) {
                    is WebServiceResultFailure -> {
                        requireView().findViewById<AppBarLayout>(R.id.appbar).visibility =
                            View.INVISIBLE
                        requireView().findViewById<NestedScrollView>(R.id.scroll_detail).visibility =
                            View.INVISIBLE

                        // The Snackbar is anchored to the CoordinatorLayout root; it.msg must be
                        // non-null or !! throws.
                        val snackbar: Snackbar = Snackbar.make(
                            requireView().findViewById<CoordinatorLayout>(R.id.detail_root),
                            it.msg!!,
                            Snackbar.LENGTH_LONG
                        )
                        snackbar.show()
                        requireView().findViewById<ProgressBar>(R.id.detailProgressBar).visibility =
                            View.GONE
                    }
                    is LoadListSuccess<*> -> {
                        requireView().findViewById<AppBarLayout>(R.id.appbar).visibility =
                            View.VISIBLE
                        requireView().findViewById<NestedScrollView>(R.id.scroll_detail).visibility =
                            View.VISIBLE

                        requireView().findViewById<ProgressBar>(R.id.detailProgressBar).visibility =
                            View.GONE

                        // The success wrapper carries a single PartnerBody in its list field, so
                        // it is cast directly rather than iterated.
                        val partnerBody = it.list as PartnerBody
                        qrcode = partnerBody.partner!!.partner_qrCode
                        partnerName = partnerBody.partner!!.partner_name

                        requireView().findViewById<TextView>(R.id.privileges_nom).text =
                            partnerBody.partner!!.partner_name
                        requireView().findViewById<TextView>(R.id.privileges_category).text =
                            partnerBody.partner!!.partner_category.partner_category_name


                        // Uses the same 0.0-latitude rule as the partnerId observer: without a
                        // position the distance label is hidden, otherwise the partner distance
                        // divided by 1000 is shown with the km suffix.
                        if (viewModel.userLocation.value!!.latitude == 0.0)
                            requireView().findViewById<TextView>(R.id.privileges_distance).visibility =
                                View.INVISIBLE
                        else requireView().findViewById<TextView>(R.id.privileges_distance).text =
                            "à " + partnerBody.partner!!.distance / 1000 + " km" + " de votre position"

                        Picasso.get()
                            .load(partnerBody.partner!!.partner_logo)
                            .into(requireView().findViewById<RoundedImageView>(R.id.privileges_img))

                        val adapterImage = ImageAdapter(
                            requireContext(),
                            partnerBody.partner!!.partner_location_images
                        )
                        // The pager gets a fresh ImageAdapter on each successful load, and the
                        // circle indicator is then bound to that pager.
                        requireView().findViewById<ViewPager>(R.id.image_pager).adapter =
                            adapterImage

                        requireView().findViewById<CirclePageIndicator>(R.id.indicator)
                            .setViewPager(requireView().findViewById<ViewPager>(R.id.image_pager))



                        setAppBarTitle(partnerBody.partner!!.partner_name)

                        Log.e("partnerId",partnerBody.promotions!!.toString())
                        promotions.clear()
                        promotions.addAll(partnerBody.promotions!!)
                        // Sorts by promotion_discount, highest first, because p1 is compared to
                        // p0: discounts 10, 30, 20 become 30, 20, 10.
                        promotions.sortWith(Comparator { p0, p1 ->
                            p1.promotion_discount.compareTo(p0.promotion_discount)
                        })
                        viewAdapter.notifyDataSetChanged()

                        // Points of sale are kept in server order; the map button hands this same
                        // list to the view model.
                        pdv.clear()
                        pdv.addAll(partnerBody.locations!!)
                        pDVviewAdapter.notifyDataSetChanged()

                        // Clearing the value after use means a later re-observation receives null,
                        // which the observer ignores, instead of redrawing the previous partner.
                        viewModel.resultPartner.value = null
                    }
                }
            }
        })
    }

    /**
     * Dispatches clicks for the back button, the map button and the two section headers registered
     * in onViewCreated.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // The shared header is made visible again before leaving, since onViewCreated hid it.
            R.id.btnRetour -> {
                (activity as AccueilActivity).findViewById<View>(R.id.header_container)
                    .visibility = View.VISIBLE
                (activity as AccueilActivity).onBackPressed()
            }
            // Stores the current points of sale in the view model, opens MapGoogleFragment with
            // the pdv argument, then reloads the partner so this screen is refreshed on return.
            R.id.marker_container -> {
                val fragment = MapGoogleFragment()
                fragment.arguments = Bundle().apply { putString("pdv", "ok") }
                viewModel.pointsDeVente = pdv

                (requireActivity() as AccueilActivity).findViewById<View>(R.id.header_container)
                    .visibility = View.VISIBLE
                (requireActivity() as AccueilActivity).openDrawersFragments(fragment)

                // Requires partnerId and userLocation to hold values; !! throws otherwise.
                viewModel.loadPartner(
                    UserPreferences.token,
                    viewModel.partnerId.value!!,
                    viewModel.userLocation.value!!.latitude,
                    viewModel.userLocation.value!!.longitude
                )
            }
            // Toggles the points-of-sale list: visible becomes GONE with the expand arrow,
            // anything else becomes VISIBLE with the collapse arrow.
            R.id.point_de_vente -> {
                if (requireView().findViewById<RecyclerView>(R.id.point_de_vente_recyclerview).visibility == View.VISIBLE) {
                    requireView().findViewById<RecyclerView>(R.id.point_de_vente_recyclerview).visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.point_de_vente_flech).setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_xpand,
                            null
                        )
                    )
                } else {
                    requireView().findViewById<RecyclerView>(R.id.point_de_vente_recyclerview).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.point_de_vente_flech).setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_collups,
                            null
                        )
                    )
                }
            }
            // The same toggle for the discounts list and its arrow.
            R.id.remise -> {
                if (requireView().findViewById<RecyclerView>(R.id.remise_recyclerview).visibility == View.VISIBLE) {
                    requireView().findViewById<RecyclerView>(R.id.remise_recyclerview).visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.remise_flech).setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_xpand,
                            null
                        )
                    )
                } else {
                    requireView().findViewById<RecyclerView>(R.id.remise_recyclerview).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.remise_flech).setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_collups,
                            null
                        )
                    )
                }
            }
        }
    }

    /**
     * Opens Google Maps on one point of sale, using its gps text in "latitude,longitude" form.
     */
    override fun onPDVAdapterListener(location: Location) {
        var gps = location.partner_location_gps
        // Splits at the first comma, and each half is trimmed when the URI is built; "36.8, 10.2"
        // gives "36.8" and " 10.2". A value without a comma makes indexOf return -1 and substring
        // throw.
        val latitude = gps.substring(0, gps.indexOf(","))
        val longitude = gps.substring(gps.indexOf(",") + 1)


        // The geo URI centres on the point and adds a q query whose parenthesised suffix is the
        // location name used as the marker label.
        val gmmIntentUri =
            Uri.parse("geo:${latitude.trim()},${longitude.trim()}?q=${latitude.trim()},${longitude.trim()}(${location.partner_location_nom})")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Restricting the intent to the Google Maps package means startActivity throws
        // ActivityNotFoundException when that app is absent.
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    /**
     * Handles a tap on a promotion; unsubscribed clients (client_subscribed == 0) only get a
     * dialog, with no navigation and no reload.
     */
    override fun onRemiseClickListener(partnerPromotions: PartnerPromotions, position: Int) {
        if (UserPreferences.client_subscribed == 0) {
            (requireActivity() as AccueilActivity).showDialog(getString(R.string.msg_activer_abonnement))

        } else {
            // When opened from a scan, the arguments carry parallel QRCodes and endDates lists;
            // the tapped position indexes both, so it must be within their bounds.
            if (arguments != null && requireArguments().containsKey("fromScan") && requireArguments().containsKey("QRCodes") && requireArguments().containsKey("endDates")
            ) {
                val qrCode = requireArguments().getStringArrayList("QRCodes")!![position]
                val endDate = requireArguments().getStringArrayList("endDates")!![position]

                (requireActivity() as AccueilActivity).pushFragment(ScanResultFragment().apply {
                    // A freshly constructed fragment has null arguments, so a Bundle is created
                    // before the keys are written.
                    if (arguments == null) arguments = Bundle()
                    arguments?.putBoolean("addedToHistory", false)
                    arguments?.putString("QRCodePartner", this@PrivilegesDetailFragment.qrcode!!)
                    arguments?.putString("QRCode", qrCode)
                    arguments?.putString("partner_name", this@PrivilegesDetailFragment.partnerName)
                    arguments?.putString("promotion_title", partnerPromotions.promotion_title)
                    arguments?.putString("date_end", endDate)
                    arguments?.putInt("promotion_id", partnerPromotions.promotion_id)
                }.apply { Log.e("lllllllll", arguments.toString()) })
            } else if (partnerPromotions.web_scan != null && partnerPromotions.web_scan == 1) {
                (requireActivity() as AccueilActivity).pushFragment(ScanResultFragment().apply {
                    // Promotions with web_scan == 1 go straight to the result screen, without a
                    // QRCode or date_end since no scan took place.
                    if (arguments == null) arguments = Bundle()
                    arguments?.putBoolean("addedToHistory", false)
                    arguments?.putString("QRCodePartner", this@PrivilegesDetailFragment.qrcode!!)
                    arguments?.putString("partner_name", this@PrivilegesDetailFragment.partnerName)
                    arguments?.putString("promotion_title", partnerPromotions.promotion_title)
                    arguments?.putInt("promotion_id", partnerPromotions.promotion_id)
                }.apply { Log.e("lllllllll", arguments.toString()) })

            } else {
                (requireActivity() as AccueilActivity).pushFragment(
                    ScanFragment().apply {
                        // All other promotions open ScanFragment; the restaurant name is read from
                        // the already-rendered privileges_nom TextView rather than from
                        // partnerName.
                        arguments = Bundle()
                        arguments?.putInt("promotion_id", partnerPromotions.promotion_id)
                        arguments?.putString("promotion_title", partnerPromotions.promotion_title)
                        arguments?.putString(
                            "resto_name",
                            this@PrivilegesDetailFragment.requireView().findViewById<TextView>(R.id.privileges_nom).text.toString()
                        )
                        arguments?.putString("partner_qrcode", this@PrivilegesDetailFragment.qrcode)
                        arguments?.putInt("partner_id", partnerPromotions.partner_id)
                    }.apply { Log.e("lllllllll", arguments.toString()) }
                )
            }

            // After any subscribed route, the partner is reloaded with the promotion's partner_id,
            // using userLocation, which must hold a value.
            viewModel.loadPartner(
                UserPreferences.token,
                partnerPromotions.partner_id,
                viewModel.userLocation.value!!.latitude,
                viewModel.userLocation.value!!.longitude
            )

        }

    }
}
