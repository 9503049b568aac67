/*
 * Shows partners on a Google map around the user, within a distance picked on a seek bar and
 * limited to the selected categories. With a "pdv" argument it only plots the view model's
 * pointsDeVente and frames them. Otherwise it works in a set order: onViewCreated installs the
 * observers and asks for the map, onMapReady starts network location updates, and the first fix
 * restores the saved distance, draws the radius circle and asks the view model for partners. The
 * partner observer then redraws tinted markers. The category selection lives in the companion
 * object and is read by every load request. A filter change takes effect when the bottom sheet
 * collapses or the filter dialog is dismissed.
 */
package com.lordeza.emm.ui.fragments.accueil

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.lordeza.emm.R
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.PartnerCategories
import com.lordeza.emm.models.PartnerLocalisation
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.adapters.CategorieFiltreAdapter
import com.lordeza.emm.ui.fragments.BackPressedFragment
import com.lordeza.emm.ui.fragments.accueil.detail.PrivilegesDetailFragment
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.AccueilViewModel
import kotlinx.android.synthetic.main.fragment_map_google.*

class MapGoogleFragment : BaseFragment(),
    OnMapReadyCallback,
    CategorieFiltreAdapter.CategoriesFiltreAdapterListener, BackPressedFragment {

    // Set only in onMapReady. setNewDistance and setMarkers use it. In the normal path location
    // updates start from onMapReady, so the first fix arrives after the map is ready.
    private lateinit var mMap: GoogleMap

    // One adapter serves both the bottom sheet list and the filter dialog list. Its checkAll box
    // is switched to the dialog's box when the dialog is first built.
    private lateinit var categoriesAdapter: CategorieFiltreAdapter
    private lateinit var categoriesViewManager: LinearLayoutManager

    // The radius circle around the user. setNewDistance replaces it, and setMarkers reads its
    // center and radius to place the camera.
    private var circle: Circle? = null

    // Expanded shows the category filter, and collapsing reloads the partners through the callback
    // set in initFiltre.
    lateinit var sheetBehavior: BottomSheetBehavior<View>
    lateinit var viewModel: AccueilViewModel

    // Built on the first showDialog and reused after that, so its listeners and its initial "all"
    // selection are set only once.
    var dialog: Dialog? = null
    var snackbar: Snackbar? = null

    // Last fix from the network provider. It stays null until the first update, and every load
    // request is guarded on it.
    var userLocation: Location? = null
    private lateinit var locationManager: LocationManager
    // True until the first fix. That fix restores the saved distance and starts the first load.
    var firstLocation = true

    // Partners from the last successful load. setMarkers draws one marker for each of them.
    var listPartners = ArrayList<PartnerLocalisation>()
    // Markers now on the map, kept so clearMarkers can remove them before a redraw.
    private var listMarkers = ArrayList<Marker>()

    private val categories = ArrayList<PartnerCategories>()
    // As an instance field it stays false when the view of the same instance is recreated, so
    // categories are requested once per fragment instance.
    var first = true

    // Gets the updates requested in onMapReady with zero minimum time and distance, so it can fire
    // often. Each call stores the fix and sets the seek bar listener again.
    private val locationListener: LocationListener =
        object : LocationListener {
            override fun onLocationChanged(location: Location) {
                try {
                    Log.e("ok", "lat=" + location.latitude + " lng=" + location.longitude)
                    userLocation = location
                    // The seek bar listener is first set here, so dragging the bar does nothing
                    // before the first fix.
                    seekDistance.setOnSeekBarChangeListener(object :
                        SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(
                            seekBar: SeekBar,
                            progress: Int,
                            fromUser: Boolean
                        ) {

                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {

                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                            Log.e("progress", "progress=" + progress.toString())

                            // Zero is raised to one, so the smallest radius is 1 km. For example,
                            // releasing the bar at 0 loads partners within 1000 m.
                            if (seekDistance.progress == 0) {
                                seekDistance.progress = 1
                            }

                            setNewDistance(seekDistance.progress)
                            // Saved so that the first fix of a later screen restores this
                            // distance.
                            UserPreferences.distance = seekDistance.progress
                        }
                    })

                    // Only the first fix draws the circle and loads. Later fixes just update
                    // userLocation, which the next load request uses.
                    if (firstLocation) {
                        firstLocation = false
                        // A stored 0 counts as no saved distance, and the bar keeps its current
                        // progress.
                        if(UserPreferences.distance!=0){
                            seekDistance.progress = UserPreferences.distance
                        }
                        setNewDistance(seekDistance.progress)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                Log.e("ok", "onStatusChanged")
            }

            override fun onProviderEnabled(provider: String) {
                Log.e("ok", "onProviderEnabled")
            }

            override fun onProviderDisabled(provider: String) {
                Log.e("ok", "onProviderDisabled")
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map_google, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as MyActivity).setScreenAnalytics("Près de moi")

        // Scoped to the activity, so values such as pointsDeVente and partnerId are shared with
        // anything else that gets this view model from the same activity, and they outlive this
        // view.
        viewModel = requireActivity().run {
            ViewModelProviders.of(this).get(AccueilViewModel::class.java)
        }

        locationManager =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called later, so all work that needs the map waits for it.
        mapFragment.getMapAsync(this)

        sheetBehavior = BottomSheetBehavior.from(bottomSheet)

        // In "pdv" mode the distance controls are hidden, and no observers, filter or location
        // listener are set up. Only onMapReady plots the points.
        if (arguments != null && requireArguments().containsKey("pdv")) {
            footerMap.visibility = View.GONE
            relativeDistance.visibility = View.GONE
        } else {
            seekDistance.progress = 0
            seekDistance.incrementProgressBy(1)

            // With the raise to one in onStopTrackingTouch, distances run from 1 to 30 km.
            seekDistance.max = 30
            // Observers are bound to viewLifecycleOwner, so they are installed again for each new
            // view.
            initObserver()

            if (first) {
                // The adapter wraps the categories list itself, which the observer refills in
                // place, so notifyDataSetChanged is enough to show new data.
                categoriesAdapter = CategorieFiltreAdapter(
                    requireContext(),
                    categories,
                    this@MapGoogleFragment, null
                )

                viewModel.loadCategories(UserPreferences.token)

                first = false
            }

            // Uses categoriesAdapter. On a recreated view it reuses the adapter built on the first
            // pass.
            initFiltre()
        }
    }

    // Installs two observers: one turns a category result into an "all selected" filter, and the
    // other turns a partner result into markers or into a snackbar with a retry action.
    fun initObserver() {
        viewModel.resultCategories.observe(viewLifecycleOwner, Observer { result ->
            if (result == null) return@Observer
            when (result) {
                is WebServiceResultFailure -> {

                }

                is LoadListSuccess<*> -> {
                    // A new category list selects every category id and ticks "all", so the next
                    // load asks for every listed category.
                    categories.clear()
                    categories.addAll(result.list as List<PartnerCategories>)

                    checkTous.isChecked = true
                    removeAll()
                    addAll(categories)

                    categoriesAdapter.notifyDataSetChanged()

                    // reset so the result is handled only once
                    viewModel.resultCategories.value = null
                }
            }
        })

        viewModel.resultPartnerLocation.observe(viewLifecycleOwner, Observer { result ->
            progress.visibility = View.GONE

            when (result) {
                is WebServiceResultFailure -> {
                    val msg = result.msg!!
                    Log.e("Failure", msg)

                    snackbar = Snackbar.make(
                        footerMap,
                        msg,
                        Snackbar.LENGTH_LONG
                    )
                        .setAction("Réessayer", object : View.OnClickListener {
                            // Retry reuses the current fix, distance and selection, and does
                            // nothing if there is no fix yet.
                            override fun onClick(v: View?) {
                                if (userLocation != null) {
                                    viewModel.loadPartnerLocation(
                                        UserPreferences.token,
                                        userLocation!!.latitude.toString(),
                                        userLocation!!.longitude.toString(),
                                        (seekDistance.progress * 1000).toString(),
                                        selectedCategoriesString()
                                    )
                                }
                            }
                        })


                    snackbar!!.show()
                }

                is LoadListSuccess<*> -> {
                    Log.e("Success", "success update client token=" + result.list)

                    listPartners.clear()
                    listPartners.addAll(result.list as List<PartnerLocalisation>)

                    // Gives text such as "à 5 km : 12 enseignes trouvés".
                    txtTrouves.text =
                        "à " + seekDistance.progress + " km : " + listPartners.size + " enseignes trouvés"
                    // setMarkers needs mMap and the circle drawn by setNewDistance, because it
                    // centers the camera on that circle.
                    setMarkers()

                    // reset so a recreated view, whose map is not ready yet, does not draw it again
                    viewModel.resultPartnerLocation.value = null
                }

                null -> return@Observer
            }
        })
    }

    // Stops location updates and empties both lists. Marker objects are dropped from listMarkers
    // but not removed from the map here.
    fun removeCallbacks() {
        Log.e("locationListener", "removeCallbacks")
        locationManager.removeUpdates(locationListener)
        listPartners.clear()
        listMarkers.clear()
    }

    // Wires the bottom sheet filter: button clicks go to onClick, the "all" box rebuilds the
    // selection, and collapsing the sheet reloads partners.
    fun initFiltre() {
        btnRetourFiltre.setOnClickListener(this)
        btnEnregistrerFiltre.setOnClickListener(this)
        btnFiltre.setOnClickListener(this)

        // The sheet's "all" box is the adapter's checkAll until showDialog replaces it with the
        // dialog's box.
        categoriesAdapter.checkAll = checkTous
        categorie_recyclerview.adapter = categoriesAdapter
        checkTous.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ticking selects every category id. Unticking empties the selection, and then
                // selectedCategoriesString returns null.
                if (checkTous.isChecked) {
                    removeAll()
                    addAll(categories)

                    categoriesAdapter.notifyDataSetChanged()
                } else {
                    removeAll()

                    categoriesAdapter.notifyDataSetChanged()
                }
            }
        })

        // Collapsing is the point where a filter change takes effect, whether it comes from the
        // back button, the save button or the return button.
        sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // Shows again the header and tab bar that btnFiltre hid when it expanded
                        // the sheet.
                        Log.e("BottomSheet", "STATE_COLLAPSED")
                        (requireActivity() as AccueilActivity).findViewById<View>(R.id.header_container).visibility =
                            View.VISIBLE
                        (requireActivity() as AccueilActivity).findViewById<TabLayout>(R.id.bottomTabLayout).visibility =
                            View.VISIBLE

                        //Load Map
                        if (userLocation != null) {
                            // Without a fix nothing is requested, and the spinner stays hidden.
                            progress.visibility = View.VISIBLE
                            viewModel.loadPartnerLocation(
                                UserPreferences.token,
                                userLocation!!.latitude.toString(),
                                userLocation!!.longitude.toString(),
                                (seekDistance.progress * 1000).toString(),
                                selectedCategoriesString()
                            )
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    // The selection is static, so it is shared by every instance and survives recreation of the
    // fragment and of its view.
    companion object {
        val selectedCategories = ArrayList<Int>()

        fun selectCategorie(categorie: Int) {
            // ArrayList.add does not check for duplicates. Selecting the same id twice stores it
            // twice, and one unselect removes only one copy.
            selectedCategories.add(categorie)
        }

        fun unselectCategorie(categorie: Int) {
            selectedCategories.remove(categorie)
        }

        fun isSelected(categorie: Int): Boolean {
            return selectedCategories.contains(categorie)
        }

        fun removeAll() {
            selectedCategories.clear()
        }

        /**
         * Appends every category's id without clearing, so ids that are already there are kept.
         */
        fun addAll(categories: ArrayList<PartnerCategories>) {
            for (categorie in categories) {
                selectedCategories.add(categorie.partner_category_id)
            }
        }

        /**
         * Joins the ids with commas, for example [3, 7, 12] gives "3,7,12". An empty selection
         * gives null, not an empty string.
         */
        fun selectedCategoriesString(): String? {
            var payload = ""

            for (i in selectedCategories) {
                if (payload.isNotEmpty()) {
                    payload += ","
                }
                payload += i
            }

            if(payload.isEmpty()){
                return null
            }

            return payload
        }
    }

    // Reached from the info window click, after partnerId has been set in the view model.
    fun redirectToDetails() {
        (requireActivity() as AccueilActivity).openDrawersFragments(
            PrivilegesDetailFragment()
        )
    }

    override fun onCategorieClickListener(categorie: PartnerCategories) {
    }

    //region Map
    override fun onBackPressed(): Boolean {
        if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

            return true
        }

        return false
    }

    // Either plots and frames the "pdv" points, or sets up marker clicks and location updates for
    // the nearby view.
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        if (arguments != null && requireArguments().containsKey("pdv")) {
            clearMarkers()
            listMarkers.clear()

            val builder = LatLngBounds.Builder()
            for (partner in viewModel.pointsDeVente) {
                // Each location string is "lat,lng", with spaces allowed. For example, "48.85,
                // 2.35" gives 48.85 and 2.35.
                val coordinates =
                    partner.partner_location_gps.split(",")
                val lat = coordinates[0].replace(" ", "").toDouble()
                val lng = coordinates[1].replace(" ", "").toDouble()

                val partnerLatLng = LatLng(lat, lng)

                // Untinted marker icon. In this mode no zIndex is set and no info window listener
                // is installed.
                val bitmapDescriptor =
                    BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker)
                val marker = mMap.addMarker(
                    MarkerOptions()
                        .position(partnerLatLng)
                        .title(partner.partner_location_nom)
                        .icon(bitmapDescriptor)
                        .snippet(partner.partner_location_addr)
                )

                listMarkers.add(marker)

                builder.include(marker.position)
            }

            // 100 px of padding is kept between the outermost markers and the map edge. A view
            // recreated after the list was cleared has no point to frame.
            if (listMarkers.isNotEmpty()) {
                val cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100)
                mMap.animateCamera(cu)
            }

            viewModel.pointsDeVente.clear()
        } else {
            mMap.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
                override fun onInfoWindowClick(marker: Marker) {
                    // setMarkers stores partner_id in zIndex, so partner 42 has zIndex 42f and
                    // gives 42 here. The same value also sets which marker is drawn on top.
                    val partnerId: Int = marker.zIndex.toInt()
                    viewModel.partnerId.value = partnerId

                    // The Runnable is posted on the thread that builds the Handler here, which is
                    // the main thread for map callbacks.
                    val handler = Handler()
                    // The detail screen opens one second after partnerId is set, if the user is
                    // still on this screen.
                    handler.postDelayed(Runnable {
                        if (isAdded) redirectToDetails()
                    }, 1000)
                }
            })

            // Only ACCESS_FINE_LOCATION is checked. Without it there is no location layer and no
            // updates, so no partner load ever starts.
            if (getLocationPermission()) {
                mMap.isMyLocationEnabled = true
                val uiSettings: UiSettings = mMap.uiSettings
                uiSettings.isMyLocationButtonEnabled = true

                // Top padding of 200 px moves the map's controls and its camera center down.
                mMap.setPadding(0, 200, 0, 0)

                try {
                    // The network provider with minimum time 0 and minimum distance 0 means every
                    // update is passed to the listener.
                    locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        0L,
                        0f,
                        locationListener
                    )

                    Log.e("ok", "requestLocationUpdates")
                } catch (e: SecurityException) {
                    Log.d("myTag", "Security Exception, no location available")
                }
            }
        }
    }

    private fun getLocationPermission(): Boolean {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    // Draws a circle of distance km around the last fix and loads partners inside it. Every caller
    // passes seekDistance.progress, so the circle and the request use the same radius. Without a
    // fix only the label changes.
    fun setNewDistance(distance: Int) {
        relativeDistance.visibility = View.VISIBLE
        txtTrouves.text = "à $distance km"

        if (userLocation != null) {
            val loc = LatLng(userLocation!!.latitude, userLocation!!.longitude)

            // Removing the old circle first keeps a single circle on the map.
            circle?.remove()
            circle = mMap.addCircle(
                CircleOptions()
                    .center(loc)
                    .radius(distance.toDouble() * 1000)
                    .strokeWidth(1f)
                    .strokeColor(ContextCompat.getColor(requireContext(), R.color.mapCircleBorder))
                    .fillColor(ContextCompat.getColor(requireContext(), R.color.mapCircle))
            )
            progress.visibility = View.VISIBLE
            viewModel.loadPartnerLocation(
                UserPreferences.token,
                userLocation!!.latitude.toString(),
                userLocation!!.longitude.toString(),
                (seekDistance.progress * 1000).toString(),
                selectedCategoriesString()
            )
        }
    }

    // Redraws one tinted marker per partner and then zooms to the current circle.
    fun setMarkers() {
        clearMarkers()
        listMarkers.clear()

        for (partner in listPartners) {
            val coordinates =
                partner.partner_location_gps.split(",")
            val lat = coordinates[0].replace(" ", "").toDouble()
            val lng = coordinates[1].replace(" ", "").toDouble()

            // Fallback color for partners whose category has no color. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            var color = "#ff595e"
            if (partner.partner_category_color.isNotEmpty()) {
                color = partner.partner_category_color
            }

            val partnerLatLng = LatLng(lat, lng)

            // Decoded again and tinted separately for each partner.
            val originalBitmap = BitmapFactory.decodeResource(
                this.resources,
                R.mipmap.ic_marker
            )
            val bitmapColor = Color.parseColor(color)
            val mDot = changeBitmapColor(bitmapColor, originalBitmap)
            val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(mDot)

            val marker = mMap.addMarker(
                MarkerOptions()
                    .position(partnerLatLng)
                    .title(partner.partner_location_nom)
                    .icon(bitmapDescriptor)
                    .snippet(partner.partner_location_addr)
                    .zIndex(partner.partner_id.toFloat())
            )

            listMarkers.add(marker)
        }

        // The camera is centered on the circle's center, at a zoom derived from its radius.
        var latLng = circle!!.center
        mMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                latLng,
                getZoomLevel(circle!!)
            )
        )
    }

    private fun clearMarkers() {
        for (marker in listMarkers) {
            marker.remove()
        }
    }

    // SRC_ATOP keeps the source's alpha, so transparent pixels stay transparent and every opaque
    // pixel takes the given color. The marker keeps its shape but becomes one solid color.
    private fun changeBitmapColor(color: Int, sourceBitmap: Bitmap): Bitmap {
        val resultBitmap = Bitmap.createBitmap(
            sourceBitmap.width, sourceBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val mPaint = Paint()
        mPaint.colorFilter =
            PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        val mCanvas = Canvas(resultBitmap)
        mCanvas.drawBitmap(sourceBitmap, 0f, 0f, mPaint)
        return resultBitmap
    }

    // Adds a fifth to the radius, then zooms out one level each time the scale doubles. For
    // example, radius 5000 gives 6000, scale 12, log2 about 3.585, and 16 − 3.585 = 12.41, which
    // is truncated to 12.
    private fun getZoomLevel(circle: Circle): Float {
        val radius = circle.radius + circle.radius / 5
        Log.e("radius", "radius=" + radius + " circle.radius=" + circle.radius)
        val scale = radius / 500
        Log.e("radius", "scale=$scale")
        val zoomLevel =
            (16 - Math.log(scale) / Math.log(2.0)).toInt()
        Log.e("radius", "zoomLevel=$zoomLevel")
        return zoomLevel.toFloat()
    }

    //endregion

    //region Filter
    fun showDialog() {
        if (dialog == null) {
            dialog = Dialog(requireContext())
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(R.layout.dialog_filtre)

            val dialogCategories = dialog!!.findViewById<RecyclerView>(R.id.categories_recyclerview)
            categoriesViewManager = LinearLayoutManager(requireContext())
            categoriesViewManager.orientation = RecyclerView.VERTICAL
            dialogCategories.layoutManager = categoriesViewManager
            dialogCategories.adapter = categoriesAdapter
            // From here on, the adapter's checkAll is the dialog's box, not the bottom sheet's.
            categoriesAdapter.checkAll = dialog!!.findViewById<CheckBox>(R.id.checkTous)

            val closeFiltre = dialog!!.findViewById<MaterialButton>(R.id.btnFiltrer)
            closeFiltre.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog!!.dismiss()
                }
            })

            val checkTous = dialog!!.findViewById<CheckBox>(R.id.checkTous)
            checkTous.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (dialog!!.findViewById<CheckBox>(R.id.checkTous).isChecked) {
                        removeAll()
                        addAll(categories)

                        categoriesAdapter.notifyDataSetChanged()
                    } else {
                        removeAll()

                        categoriesAdapter.notifyDataSetChanged()
                    }
                }
            })

            // Every dismissal triggers a load with the current fix, distance and selection.
            dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    progress.visibility = View.VISIBLE
                    viewModel.loadPartnerLocation(
                        UserPreferences.token,
                        userLocation!!.latitude.toString(),
                        userLocation!!.longitude.toString(),
                        (seekDistance.progress * 1000).toString(),
                        selectedCategoriesString()
                    )
                }
            })

            // On first build the dialog starts with "all" ticked and appends every category id.
            dialog!!.findViewById<CheckBox>(R.id.checkTous).isChecked = true
            addAll(categories)
            categoriesAdapter.notifyDataSetChanged()
        }

        dialog!!.show()
    }

    // Handles the three filter buttons registered in initFiltre. It only changes the sheet state,
    // and the collapse callback does the loading.
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnEnregistrerFiltre -> {
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            R.id.btnFiltre -> {
                (requireActivity() as AccueilActivity).findViewById<View>(R.id.header_container).visibility = View.GONE
                (requireActivity() as AccueilActivity).findViewById<TabLayout>(R.id.bottomTabLayout).visibility = View.GONE
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            R.id.btnRetourFiltre -> {
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }
    //endregion
}
