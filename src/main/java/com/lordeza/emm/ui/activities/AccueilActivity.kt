/*
 * Runs the home screen: a bottom tab bar over five fragment stacks kept by a FragNavController, a
 * side drawer of pages loaded from the server, and a one-shot device location fetch that drives
 * the view model's cartouche loading. Tabs 0 to 3 map to stacks 0 to 3, while stack 4 starts from
 * a blank fragment and holds pages opened from the drawer and header, with lastTabSelected
 * recording where to return. Location work runs in two modes chosen by the permissionRequired
 * field: false for the startup fetch that requests network updates, true when the map tab is
 * tapped, which is shown only once permission and location settings are satisfied. Permission and
 * settings results come back through onRequestPermissionsResult and onActivityResult, which read
 * the same field to resume the right mode. Back presses are resolved in turn against the drawer,
 * the top fragment, stack 4 and the tab history in fragmentHistory.
 */
package com.lordeza.emm.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.tabs.TabLayout
import com.lordeza.emm.R
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.Page
import com.lordeza.emm.models.UserAbonnementBody
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.fragments.BackPressedFragment
import com.lordeza.emm.ui.fragments.accueil.CompteFragment
import com.lordeza.emm.ui.fragments.accueil.MapGoogleFragment
import com.lordeza.emm.ui.fragments.accueil.NotificationFragment
import com.lordeza.emm.ui.fragments.accueil.NouveauxFragment
import com.lordeza.emm.ui.fragments.accueil.detail.PrivilegesDetailFragment
import com.lordeza.emm.ui.fragments.accueil.detail.PrivilegesFragment
import com.lordeza.emm.ui.fragments.accueil.menuPages.DevenirPartenaireFragment
import com.lordeza.emm.ui.fragments.accueil.menuPages.MenuPagesFragment
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.ui.fragments.bottom_tab_conf.FragNavController
import com.lordeza.emm.ui.fragments.bottom_tab_conf.FragmentHistory
import com.lordeza.emm.ui.fragments.scan.ScanFragment
import com.lordeza.emm.viewmodels.AccueilViewModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_accueil.*
import kotlinx.android.synthetic.main.activity_accueil.view.*
import kotlinx.android.synthetic.main.item_drawer.view.*

class AccueilActivity : MyActivity(), BaseFragment.FragmentNavigation,
    FragNavController.TransactionListener, FragNavController.RootFragmentListener {

    // Tab icons, read by getTabView only while initTab runs in onCreate; they are recycled right
    // after, so getTabView must not be called later.
    lateinit var mTabIconsSelected: TypedArray
    // Tab titles, with the same lifetime as mTabIconsSelected.
    lateinit var barTitles: TypedArray
    lateinit var viewModel: AccueilViewModel
    // True while a location request was started by tapping the map tab (position 3), false for the
    // startup request; it picks the permission request code and, later, what onActivityResult does
    // with the settings dialog result.
    var permissionRequired = false
    // Placeholder set to latitude and longitude 0.0 in onCreate; locationListener reads a latitude
    // of exactly 0.0 as no fix yet.
    lateinit var userLocation: Location
    // Built with five root stacks, indices 0 to 4, whose roots come from getRootFragment.
    lateinit var mNavController: FragNavController
    lateinit var fragmentHistory: FragmentHistory
    private lateinit var locationManager: LocationManager
    // Stack index that was shown before openDrawersFragments moved to stack 4, used by
    // onBackPressed to return; -1 until the first such move.
    var lastTabSelected = -1
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.e("zzzzzz", "zzzzz")
            // Only the first fix is used: once userLocation holds a non-zero latitude, later
            // updates are ignored.
            if (userLocation.latitude == 0.0) {
                Log.e("okkkkkkkkkk", "lat=" + location.latitude + " lng=" + location.longitude)
                userLocation = location
                viewModel.userLocation.value = userLocation

                // Cartouches are loaded with coordinates here; when the user declines the settings
                // dialog, onActivityResult loads them with null coordinates instead.
                viewModel.loadCartouches(
                    UserPreferences.token,
                    "partner",
                    "home",
                    location.latitude,
                    location.longitude
                )
                // Unregisters after the first fix, so the startup request delivers one location.
                locationManager.removeUpdates(this)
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accueil)


        // Both arrays need an entry for each tab index 0 to 3 that initTab builds.
        barTitles = resources.obtainTypedArray(R.array.titles_bar)
        mTabIconsSelected = resources.obtainTypedArray(R.array.icon_bar)

        viewModel = ViewModelProviders.of(this).get(AccueilViewModel::class.java)

        // initTab has to run between obtaining and recycling the typed arrays, because getTabView
        // reads them.
        initTab()
        barTitles.recycle()
        mTabIconsSelected.recycle()

        fragmentHistory = FragmentHistory()

        // The saved state lets the controller restore its stacks after recreation; the count of 5
        // roots matches indices 0 to 4 in getRootFragment.
        mNavController = FragNavController.newBuilder(
           savedInstanceState,
           supportFragmentManager,
           R.id.main_content
       )
           .transactionListener(this)
           .rootFragmentListener(this, 5)
           .build()


       // Called before the tab listener is attached, so the initial selection (the tab saved before
       // a recreation, else the first) does not push to fragmentHistory.
       switchTab(savedInstanceState?.getInt("position") ?: 0)

        // Tab taps are routed here; switchTab itself does not touch fragmentHistory, so only these
        // taps record history.
        bottomTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.e("onTabSelected", "onTabSelected=" + tab.position)
                // The map tab does not switch at once: with the flag set to true,
                // getLocationPermission leads to switchTab(3) only after permission is granted and
                // location settings pass, and position 3 is never pushed to fragmentHistory.
                if (tab.position == 3) {
                    permissionRequired = true
                    getLocationPermission(permissionRequired)
                } else {
                    fragmentHistory.push(tab.position)
                    switchTab(tab.position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {
                if (tab.position == 3) {
                    permissionRequired = true
                    getLocationPermission(permissionRequired)
                } else {
                    // Reselecting a tab clears the current stack back to its root before showing
                    // it again.
                    mNavController.clearStack()
                    switchTab(tab.position)
                }

            }
        })

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The provider name is only a label for the placeholder; latitude 0.0 marks it as unset
        // for locationListener.
        userLocation = Location("dummyprovider")
        userLocation.longitude = 0.0
        userLocation.latitude = 0.0
        // Publishes the placeholder so observers have a value before any fix arrives.
        viewModel.userLocation.value = userLocation
        // Startup request with the field still false, so a grant leads to network location updates
        // rather than opening the map tab.
        getLocationPermission(permissionRequired)
        initObserver()
        // The drawer pages arrive through resultPages, observed by initObserver just above.
        viewModel.getPages(UserPreferences.token, null)
        // All of these views are handled by onClick below.
        header_container.notif_container.setOnClickListener(this)
        header_container.menu_btn.setOnClickListener(this)
        drawer.menu_back.setOnClickListener(this)
        drawer.mon_cpt.setOnClickListener(this)
        drawer.user_abonnement.setOnClickListener(this)
        drawer.user_name.setOnClickListener(this)
        drawer.partenaire_btn.setOnClickListener(this)

    }


    override fun onResume() {
        super.onResume()
        Log.e("client", "onResume client id=" + UserPreferences.client_id)
        // Each resume schedules one client fetch a second later on the main thread; the result
        // reaches the resultGetClient observer.
        Handler().postDelayed(
            { viewModel.getClient(UserPreferences.token) },
            1000
        )
    }

    @SuppressLint("RestrictedApi")
    fun switchTab(position: Int) {

        // The map fragment's callbacks are removed before leaving it, as onBackPressed also does.
        val currentFragment = mNavController.currentFrag
        if (currentFragment is MapGoogleFragment) {
            currentFragment.removeCallbacks()
        }

        // Resets the header button to the menu icon with tag "1", which onClick reads as open
        // drawer rather than go back.
        header_container.menu_btn.setImageResource(R.drawable.ic_menu)
        header_container.menu_btn.tag = "1"
        // Position 2 is handled below because it may be refused.
        if (position != 2) {
            mNavController.switchTab(position)
            updateTabSelection(position)
        }

        // Header and bottom bar are restored here because stack 4 and the scan tab hide them.
        if (header_container.visibility == View.GONE)
            header_container.visibility = View.VISIBLE

        if (bottomTabLayout.visibility == View.GONE)
            bottomTabLayout.visibility = View.VISIBLE

        if (position == 2) {

            // Example: with client_subscribed 0, switchTab(2) only shows the dialog and the
            // current stack stays as it was; with any other value the scan stack is shown full
            // screen, without header or bottom bar.
            if (UserPreferences.client_subscribed == 0) {
                val title: String = getString(R.string.msg_activer_abonnement)
                showDialog(title)
            } else {
                mNavController.switchTab(position)
                updateTabSelection(position)

                header_container.visibility = View.GONE
                bottomTabLayout.visibility = View.GONE
            }

        }
    }

    // Offers reactivation: the positive button opens ReactivationActivity, the negative one only
    // closes the dialog.
    fun showDialog(title: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_unsubsribed)

        val txtTitle = dialog.findViewById(R.id.txtTitle) as TextView
        txtTitle.text = title
        val btnOui = dialog.findViewById(R.id.btnOui) as Button
        val btnNon = dialog.findViewById(R.id.btnNon) as Button

        btnOui.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                val intent = Intent(this@AccueilActivity, ReactivationActivity::class.java)
                startActivity(intent)
            }

        })

        btnNon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun initTab() {
        if (bottomTabLayout != null) {
            // Builds four tabs, positions 0 to 3, each with a custom view; stack 4 has no tab and
            // is reached only through openDrawersFragments.
            for (i in 0..3) {
                bottomTabLayout.addTab(bottomTabLayout.newTab())
                val tab = bottomTabLayout.getTabAt(i)
                tab?.customView = getTabView(i)
            }
        }
    }

    private fun getTabView(position: Int): View {
        // Inflated without a parent; the tab takes it as its custom view.
        val view =
            LayoutInflater.from(this).inflate(R.layout.item_tab, null)
        val icon = view.findViewById<ImageView>(R.id.tab_icon)
        icon.setImageDrawable(mTabIconsSelected.getDrawable(position))
        val txt = view.findViewById<TextView>(R.id.tab_txt)
        txt.text = barTitles.getText(position)
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mNavController.onSaveInstanceState(outState)
        // onCreate reads this key to pick the initial tab after recreation.
        outState.putInt("position", bottomTabLayout.selectedTabPosition)
    }


    fun initObserver() {

        viewModel.resultGetClient.observe(this, Observer {
            if (it is WebServiceResultFailure) {
                // msg is asserted non-null, so a failure without a message throws here.
                Log.e("Failure", it.msg!!)
            } else if (it is LoadListSuccess<*>) {
                Log.e("Success", "client =" + it.list)

                // The success payload is taken to be a UserAbonnementBody; its client is stored
                // through saveUserToPreferences.
                saveUserToPreferences(UserPreferences.token, (it.list as UserAbonnementBody).client)
                // Subscription ids are copied only when the client has a subscription; tarif and
                // payment are then asserted non-null.
                if (it.list.abonnement_client != null) {
                    UserPreferences.abonnement_id =
                        it.list.abonnement_client!!.tarif!!.abonnement_id
                    UserPreferences.tarif_id =
                        it.list.abonnement_client!!.tarif!!.abonnement_tarifs_id
                    UserPreferences.abonnement_methode =
                        it.list.abonnement_client!!.payment!!.country_payments_methods_module!!
                }

                // The label is chosen from client_subscribed as read after the client has been
                // saved above.
                if (UserPreferences.client_subscribed == 1) {
                    drawer.user_abonnement.text = "Abonnement actif"

                } else {
                    drawer.user_abonnement.text = "Abonnement inactif"

                }


                setUserNameMenu()
            }
        })


        viewModel.resultPages.observe(this, Observer {
            // Null is skipped because this observer clears the value after use.
            if (it != null) {
                if (it is WebServiceResultFailure) {
                    Log.e("Failure", it.msg!!)
                } else if (it is LoadListSuccess<*>) {
                    viewModel.drawerPages = it.list as ArrayList<Page>
                    setDrawerPages()
                    // Clearing the consumed result means a later redelivery of the last value does
                    // not rebuild the drawer a second time.
                    viewModel.resultPages.value = null
                }
            }
        })

    }

    fun setUserNameMenu() {
        drawer.user_name.text = UserPreferences.client_prenom + " " + UserPreferences.client_nom
    }

    fun setDrawerPages() {
        // Rebuilds the list from scratch each time, so repeated calls do not duplicate buttons.
        listButtons.removeAllViews()
        var i = 0
        for (page in viewModel.drawerPages) {
            val itemContainer =
                LayoutInflater.from(this).inflate(R.layout.item_drawer, null)
            itemContainer.btnDrawer.text = page.pages_titre
            // The tag is the page's index in drawerPages. onClick passes it to MenuPagesFragment
            // as "position".
            itemContainer.btnDrawer.tag = i
            // Every drawer button is inflated from the same layout and shares the id btnDrawer, so
            // onClick tells them apart only by the tag.
            itemContainer.btnDrawer.setOnClickListener(this)
            listButtons.addView(itemContainer)
            i++
        }
    }

    private fun updateTabSelection(currentTab: Int) {
        Log.e("position", "" + currentTab)
        // Indices 0 to 4 are visited but only tabs 0 to 3 exist; getTabAt returns null for index 4
        // and it is skipped. Example: currentTab 1 marks tab 1 selected and shows its ic_selected
        // view, and hides that view on tabs 0, 2 and 3.
        for (i in 0..4) {
            val tab = bottomTabLayout.getTabAt(i)
            if (tab != null) {
                if (tab.customView != null) {
                    Log.e("ici", "okkkk")
                    if (currentTab != i) {
                        tab.customView!!.isSelected = false
                        tab.customView!!.findViewById<View>(R.id.ic_selected)?.visibility =
                            View.INVISIBLE
                    } else {
                        tab.customView!!.isSelected = true
                        tab.customView!!.findViewById<View>(R.id.ic_selected)?.visibility =
                            View.VISIBLE
                    }
                }
            }
        }
    }


    // Fragments push onto whichever stack is current.
    override fun pushFragment(fragment: Fragment) {
        mNavController.pushFragment(fragment)
    }

    override fun onTabTransaction(fragment: Fragment?, index: Int) {

    }

    override fun onFragmentTransaction(
        fragment: Fragment,
        transactionType: FragNavController.TransactionType
    ) {
    }

    // With permission already granted it goes straight to enableGps in the given mode; otherwise
    // the request code tells onRequestPermissionsResult which mode to resume.
    private fun getLocationPermission(permissionRequired: Boolean) {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            mLocationPermissionGranted = true
            Log.e("getLocationPermission", "true")
            enableGps(permissionRequired)
        } else {
            Log.e("getLocationPermission", "false")
            // The field, not the parameter, picks the code; each shown caller passes the field
            // itself, so both agree.
            if (this.permissionRequired)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                )
            else
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_1
                )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The flag is reset first and set again only on a grant; a denial ends the flow here, so
        // in map mode no tab switch happens.
        mLocationPermissionGranted = false

        // Each request code maps back to its mode: the map-tab code resumes with true, the startup
        // code with false.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true
                enableGps(true)
            }
        } else if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true
                enableGps(false)
            }
        }
    }


    // Both modes first check that device settings allow a high-accuracy request; getResult throws
    // ApiException when they do not.
    private fun enableGps(permissionRequired: Boolean) {
        Log.e("enableGps", "enableGps")
        if (permissionRequired) {
            val mLocationRequest = LocationRequest.create()
            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
            val task = LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build())
            task.addOnCompleteListener { task ->
                try {
                    task.getResult(ApiException::class.java)

                    // The flag is cleared because the map tab is shown right away and no settings
                    // dialog result is pending for it.
                    this@AccueilActivity.permissionRequired = false
                    Log.e("enableGps", "req = true")
                    switchTab(3)
                } catch (exception: ApiException) {

                    // Only RESOLUTION_REQUIRED is acted on; any other status code leaves the map
                    // tab unshown.
                    when (exception.statusCode) {

                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                val resolvable = exception as ResolvableApiException
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(
                                    this@AccueilActivity,
                                    100
                                )

                            } catch (e: IntentSender.SendIntentException) {
                                // Ignore the error.
                            } catch (e: ClassCastException) {
                                // Ignore, should be an impossible error.
                            }
                    }
                }
            }
        } else {
            val mLocationRequest = LocationRequest.create()
            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
            val task = LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build())
            task.addOnCompleteListener { task ->
                try {
                    task.getResult(ApiException::class.java)
                    try {

                        // Zero minimum time and distance deliver every network update until
                        // locationListener removes itself after the first fix.
                        locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0f,
                            locationListener
                        )
                        Log.e("ok", "requestLocationUpdates")
                    } catch (e1: SecurityException) {
                        Log.d("myTag", "Security Exception, no location available")
                    }

                } catch (exception: ApiException) {
                    // Same handling as the map path; any other status code leaves the startup
                    // location unfetched.
                    when (exception.statusCode) {
                        // Uses the same request code 100 as the map path; onActivityResult
                        // separates the two by the permissionRequired field.
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            val resolvable = exception as ResolvableApiException
                            resolvable.startResolutionForResult(this@AccueilActivity, 100)
                        } catch (e: IntentSender.SendIntentException) {
                        } catch (e: ClassCastException) {
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Before the first fix, the startup request is still registered with this activity's
        // listener.
        locationManager.removeUpdates(locationListener)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of the settings dialog started by enableGps in either mode.
            100 -> when (resultCode) {
                Activity.RESULT_OK ->
                    if (permissionRequired) {
                        // Map mode: the tab is shown, and the flag cleared, only after the user
                        // accepted.
                        switchTab(3)
                        permissionRequired = false
                    } else {
                        Log.e("tagggggg", "onActivityResult: GPS Enabled by user")
                        // Startup mode: starts the same one-shot network updates that enableGps
                        // would have started.
                        locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0f,
                            locationListener
                        )
                    }

                Activity.RESULT_CANCELED -> {
                    // On refusal only startup mode acts, loading cartouches without coordinates;
                    // in map mode the tab stays unopened and the flag stays true.
                    if (!permissionRequired) {
                        Log.e("tag", "onActivityResult: User rejected GPS request")
                        viewModel.loadCartouches(UserPreferences.token, "partner", "home", null, null)
                    }
                }
            }


        }
    }

    override fun onClick(view: View) {


        // Header, drawer and drawer-page views share this handler and are told apart by view id.
        when (view.id) {


            R.id.notif_container -> {
                openDrawersFragments(NotificationFragment())
            }

            // The account entry, the subscription label and the user name all open a
            // CompteFragment.
            R.id.mon_cpt -> {
                openDrawersFragments(CompteFragment())
            }
            R.id.user_abonnement -> {
                openDrawersFragments(CompteFragment())
            }
            R.id.user_name -> {
                openDrawersFragments(CompteFragment())
            }
            R.id.menu_back -> {
                drawer_layout.closeDrawer(GravityCompat.START)
            }

            R.id.menu_btn -> {
                // Tag "1" is set by switchTab and "0" by openDrawersFragments, so the same button
                // opens the drawer on a tab and acts as back inside stack 4.
                if (view.tag == "1")
                    drawer_layout.openDrawer(GravityCompat.START)
                else
                    onBackPressed()
            }

            R.id.btnDrawer -> {
                val frag = MenuPagesFragment()
                frag.arguments = Bundle()
                // The tag is the drawerPages index set in setDrawerPages.
                frag.arguments?.putInt("position", view.tag as Int)
                openDrawersFragments(frag)
            }

            R.id.partenaire_btn -> {
                openDrawersFragments(DevenirPartenaireFragment())
            }


        }
    }

    // Opens a page on stack 4 and closes the drawer. Coming from stack 1, for example,
    // lastTabSelected becomes 1, the bottom bar is hidden and stack 4 becomes its blank root plus
    // the page, size 2; a second page opened from there is only pushed, giving size 3, and
    // lastTabSelected stays 1.
    fun openDrawersFragments(fragment: Fragment) {
        if (mNavController.currentStackIndex != 4) {
            bottomTabLayout.visibility = View.GONE
            lastTabSelected = mNavController.currentStackIndex
            mNavController.switchTab(4)
            // PrivilegesDetailFragment gets no header at all; other pages keep it, with the button
            // turned into a back arrow tagged "0".
            if (fragment is PrivilegesDetailFragment)
                header_container.visibility = View.GONE
            else {
                header_container.menu_btn.setImageResource(R.drawable.ic_back)
                header_container.menu_btn.tag = "0"
            }

        }

        mNavController.pushFragment(fragment)
        drawer_layout.closeDrawer(GravityCompat.START)
    }


    // Supplies each stack's root on demand; index 4 gets an empty Fragment that only serves as the
    // base for drawer pages.
    override fun getRootFragment(index: Int): Fragment? {
        when (index) {
            0 ->
                return NouveauxFragment()

            1 ->
                return PrivilegesFragment()

            2 ->
                return ScanFragment()

            3 ->
                return MapGoogleFragment()

            4 ->
                return Fragment()
        }

        // Any index outside 0 to 4 throws, matching the five stacks declared in onCreate.
        throw IllegalStateException("Need to send an index that we know")
    }

    override fun onBackPressed() {
        //drawer t leftmenu ouvert
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
            return
        }

        val manager = supportFragmentManager

        // The last fragment in the manager's list is treated as the one on screen.
        val fragments: MutableList<Fragment> = supportFragmentManager.fragments
        val fragment = fragments.get(supportFragmentManager.fragments.size - 1)

        // A BackPressedFragment returning true has handled back itself, so nothing else runs.
        if (fragment is BackPressedFragment) {
            if ((fragment as BackPressedFragment).onBackPressed()) {
                // Back navigation is taken over by the Fragment itself.
                // So we do nothing.
                return
            }
        }

        if (fragment is MapGoogleFragment) {
            fragment.removeCallbacks()
        }

        // Stack 4 with size 2 holds only the blank root and one page: back leaves stack 4 for
        // lastTabSelected, and switchTab restores the header and menu icon. With a deeper stack,
        // the top page is popped and stack 4 stays shown.
        if (mNavController.currentStackIndex == 4) {
            if (mNavController.currentStack != null && mNavController.currentStack!!.size == 2) {
                bottomTabLayout.visibility = View.VISIBLE
                mNavController.popFragment()
                if (lastTabSelected != -1)
                    switchTab(lastTabSelected)
            } else {
                // The top fragment's id is read before popping, then used to pop the fragment
                // manager's back stack up to and including that entry; -1 means there is nothing
                // to pop.
                val fragmentId = mNavController.currentFrag?.id ?: -1
                mNavController.popFragment()
                if (fragmentId != -1)
                    manager.popBackStack(fragmentId, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } else {
            // Inside a tab, back first pops within the stack; tab history applies only at the
            // root.
            if (!mNavController.isRootFragment) {
                mNavController.popFragment()
            } else {
                // Empty history: back from tab 0 leaves the activity, from any other tab it goes
                // to tab 0.
                if (fragmentHistory.isEmpty) {

                    if (mNavController.currentStackIndex == 0) {
                        super.onBackPressed()
                    } else {
                        switchTab(0)
                        fragmentHistory.emptyStack()
                    }
                } else {
                    // With two or more recorded positions, the tab returned by popPrevious is
                    // shown; with only one, back goes to tab 0 and the history is cleared.
                    if (fragmentHistory.getStackSize() > 1) {
                        val position = fragmentHistory.popPrevious()
                        Log.e("ghghghgh", position.toString())
                        switchTab(position)
                    } else {
                        switchTab(0)

                        fragmentHistory.emptyStack()
                    }
                }
            }
        }
    }


}
