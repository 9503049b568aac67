/*
 * Scans a code with the back camera and sends the decoded text to ScanViewModel.scanPromotion
 * together with the user token and a promotion id. The result of that call then decides where the
 * user goes next. The camera only starts after the scan button is tapped: getCameraPermission
 * either starts the preview or asks for permission, and onRequestPermissionsResult finishes that
 * path. The observer on resultScan then restarts the scanner on failure, pushes a
 * ScanResultFragment for a single result, or opens PrivilegesDetailFragment for several results.
 * The field code carries the accepted text from the decode callback to the observer.
 */
package com.lordeza.emm.ui.fragments.scan

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.ScanMode
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.ScanResult
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultFailureScan
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.fragments.accueil.detail.PrivilegesDetailFragment
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.ScanViewModel

/**
 * One click listener serves both floating buttons, and onClick dispatches on the view id.
 */
class ScanFragment : BaseFragment(), View.OnClickListener {
    private lateinit var codeScanner: CodeScanner
    /**
     * Set to true when the camera permission is already held or has just been granted, and set
     * back to false at the start of every permission result.
     */
    var mCameraPermissionGranted = false
    lateinit var viewModel: ScanViewModel
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
     * other request code are ignored.
     */
    private val MY_CAMERA_REQUEST_CODE = 100
    /**
     * Holds the last accepted scan text and starts empty; the observer later passes it as
     * "QRCodePartner" when no promotion id argument was given.
     */
    var code: String=""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel must be assigned before initObserver runs, because the observer is
        // attached to its resultScan.
        viewModel = ViewModelProviders.of(this).get(ScanViewModel::class.java)

        // viewLifecycleOwner is available here because the view already exists, so the observer is
        // removed together with the view.
        initObserver()

        val scannerView = view.findViewById<CodeScannerView>(R.id.scanner_view)
        codeScanner = CodeScanner(requireContext(), scannerView)
        codeScanner.apply {
            setCamera(CodeScanner.CAMERA_BACK)
            setFormats(CodeScanner.ALL_FORMATS)
            setAutoFocusMode(AutoFocusMode.SAFE)
            // In single mode the preview stops after a decode, which is why the failure and
            // empty-result branches in the observer call startPreview again.
            setScanMode(ScanMode.SINGLE)
            setAutoFocusEnabled(true)
            setFlashEnabled(false)

            // The decode callback is not run on the main thread, so all dialog, argument and
            // ViewModel work is posted with runOnUiThread.
            setDecodeCallback {
                requireActivity().runOnUiThread {
                    // When a partner QR code is expected, only that code is accepted
                    if (arguments !=null && requireArguments().containsKey("partner_qrcode")) {
                        val qrPartner=requireArguments().getString("partner_qrcode")
                        // The comparison is an exact string match; any other code shows the
                        // invalid dialog instead of calling the web service.
                        if (qrPartner==it.text){
                            code=it.text
                            // The promotion id argument selects the promotion sent with the scan;
                            // without it 0 is sent, for example scanPromotion(token, "ABC", 0).
                            if (arguments !=null && requireArguments().containsKey("promotion_id")) {
                                val promoID=requireArguments().getInt("promotion_id")
                                viewModel.scanPromotion(UserPreferences.token, code, promoID)
                            }
                            else
                                viewModel.scanPromotion(UserPreferences.token, code, 0)
                        }
                        else
                            AlertDialog.Builder(context)
                                .setTitle("QRcode Invalide")
                                .setPositiveButton("OK"){ dialogInterface, _ -> dialogInterface.cancel() }
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setOnDismissListener {
                                    // Any dismissal, by OK or by cancelling, navigates back, so a
                                    // wrong partner code always closes the scan screen.
                                    val myActivity= requireActivity() as AccueilActivity
                                    myActivity.onBackPressed()
                                }
                                .show()
                    }
                    else{
                        code=it.text
                        if (arguments !=null && requireArguments().containsKey("promotion_id")) {
                            val promoID=requireArguments().getInt("promotion_id")
                            viewModel.scanPromotion(UserPreferences.token, code, promoID)
                        }
                        else
                            viewModel.scanPromotion(UserPreferences.token, code, 0)
                    }
                }
            }

            // Called when the camera cannot be set up; the library's error message is shown in a
            // long toast.
            setErrorCallback {
                requireActivity().runOnUiThread {
                    Toast.makeText(requireContext(), "Camera initialization error: ${it.message}",
                        Toast.LENGTH_LONG).show()
                }
            }
        }

        requireView().findViewById<FloatingActionButton>(R.id.btnRetour).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.btnScan).setOnClickListener(this)
        // With a promotion id, the header shows the promotion title and restaurant name taken from
        // the arguments; otherwise both texts are made INVISIBLE, so they keep their layout space.
        if(arguments !=null && requireArguments().containsKey("promotion_id")) {
            requireView().findViewById<TextView>(R.id.txtRemise).text=requireArguments().getString("promotion_title")
            requireView().findViewById<TextView>(R.id.txtResto).text=requireArguments().getString("resto_name")
        }
        else{
            requireView().findViewById<TextView>(R.id.txtResto).visibility=View.INVISIBLE
            requireView().findViewById<TextView>(R.id.txtRemise).visibility=View.INVISIBLE

        }
    }


    /**
     * Turns each non-null scan result into one action: restart the scanner with a message, open a
     * single result, or open the partner's list of privileges.
     */
    fun initObserver() {
        viewModel.resultScan.observe(
            viewLifecycleOwner,
            Observer<WebServiceResult?> {
                // The value is reset to null at the end, so a result that LiveData redelivers to a
                // new observer, for example after returning to this screen, is not handled twice.
                if (it != null) {
                    // Both failure types restart the preview and show their message; msg must be
                    // non-null here because of the !! operator.
                    if (it is WebServiceResultFailure) {
                        codeScanner.startPreview()
                        Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.content), it.msg!!, Snackbar.LENGTH_LONG).show()
                    } else if (it is WebServiceResultFailureScan) {
                        codeScanner.startPreview()
                        Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.content), it.msg!!, Snackbar.LENGTH_LONG).show()
                    } else if (it is LoadListSuccess<*>) {
                       Log.e("resultScannnnn", "${it.list}")
                        // The payload is cast unchecked to a list of ScanResult and copied into a
                        // new mutable list.
                        val list = ArrayList(it.list as ArrayList<ScanResult>).toMutableList()
                        // A single result opens its detail, several results open the partner's privileges
                        if (list.size==1)
                        {
                            // promoID stays null when the fragment was opened without a promotion
                            // id, and this null decides which arguments are sent below.
                            var promoID:Int?=null
                            if (arguments !=null && requireArguments().containsKey("promotion_id"))
                            {
                                promoID=requireArguments().getInt("promotion_id")
                            }
                            val myActivity= requireActivity() as AccueilActivity
                            val scanResultFragment= ScanResultFragment()
                            if (scanResultFragment.arguments==null)
                                scanResultFragment.arguments=Bundle()
                            scanResultFragment.arguments?.putString("QRCode",list[0].qrCode)
                            scanResultFragment.arguments?.putString("partner_name",list[0].partner_name)
                            scanResultFragment.arguments?.putString("promotion_title",list[0].promotion_title)
                            scanResultFragment.arguments?.putString("date_end",list[0].promotion_date_end)
                            // With a promotion id, only that id is added. Without one, the scanned
                            // partner code, the result's own promotion id (which must be non-null)
                            // and addedToHistory=false are added instead.
                            if (promoID!=null)
                                scanResultFragment.arguments?.putInt("promotion_id",promoID)
                            else{
                                scanResultFragment.arguments?.putString("QRCodePartner",code)
                                scanResultFragment.arguments?.putInt("promotion_id",list[0].promotion_id!!)
                                scanResultFragment.arguments?.putBoolean("addedToHistory",false)

                            }
                            Log.e("lllllllll","${scanResultFragment.arguments}")
                            // The detail screen is pushed through the activity, so the back button
                            // returns to this scanner.
                            myActivity.pushFragment(scanResultFragment)
                        }else if (list.isEmpty()) {
                            // No offer to show: the camera scans again.
                            codeScanner.startPreview()
                        }else{
                            // Results without a QR code are skipped. Codes and end dates are added
                            // together, so index i of both lists refers to the same result; an
                            // offer without an end date gets "". The partner set below is taken
                            // from the first result.
                            val listQrCodes=ArrayList<String>()
                            // For example, with three results of which two have a QR code, both
                            // lists get two entries.
                            val listDateEnd=ArrayList<String>()
                            for(l in list){
                                if (l.qrCode!=null) {
                                    listQrCodes.add(l.qrCode)
                                    listDateEnd.add(l.promotion_date_end ?: "")
                                }
                            }

                            (requireActivity() as AccueilActivity).viewModel.partnerId.setValue(list[0].partner_id)
                            val myActivity= requireActivity() as AccueilActivity
                            val privilegesDetailFragment= PrivilegesDetailFragment()
                            if (privilegesDetailFragment.arguments==null)
                                privilegesDetailFragment.arguments=Bundle()
                            // fromScan together with the QR codes and end dates tells
                            // PrivilegesDetailFragment which offers came from this scan.
                            privilegesDetailFragment.arguments?.putBoolean("fromScan",true)
                            privilegesDetailFragment.arguments?.putStringArrayList("QRCodes",listQrCodes)
                            privilegesDetailFragment.arguments?.putStringArrayList("endDates",listDateEnd)
                            myActivity.openDrawersFragments(privilegesDetailFragment)
                        }
                    }
                    // Clearing the value marks the result as handled; the null it sends back to
                    // this observer is skipped by the check above.
                    viewModel.resultScan.setValue(null)
                }
            })
    }

    /**
     * With the permission held, the logo is swapped for the scanner view, the scan button is
     * hidden and the preview starts. Without it, a request is made and onRequestPermissionsResult
     * does the same steps once access is granted.
     */
    private fun getCameraPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            mCameraPermissionGranted = true
            requireView().findViewById<ImageView>(R.id.scan_logo).visibility= View.GONE
            requireView().findViewById<CodeScannerView>(R.id.scanner_view).visibility= View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.btnScan).visibility= View.INVISIBLE
            codeScanner.startPreview()
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reset first, so a denial or an unknown request code leaves the flag false.
        mCameraPermissionGranted = false
        when (requestCode) {
            MY_CAMERA_REQUEST_CODE -> {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCameraPermissionGranted = true
                    requireView().findViewById<ImageView>(R.id.scan_logo).visibility= View.GONE
                    requireView().findViewById<CodeScannerView>(R.id.scanner_view).visibility= View.VISIBLE
                    requireView().findViewById<FloatingActionButton>(R.id.btnScan).visibility= View.INVISIBLE
                    codeScanner.startPreview()
                }
            }
        }
    }

    /**
     * The preview is started again on each resume, for example after returning from a detail
     * screen.
     */
    override fun onResume() {
        super.onResume()
        codeScanner.startPreview()
    }

    /**
     * The camera is released on pause so other apps can use it; onResume starts the preview again.
     */
    override fun onPause() {
        codeScanner.releaseResources()
        super.onPause()
    }

    /**
     * btnRetour goes back through the activity, and btnScan starts the permission check that turns
     * on the camera.
     */
    override fun onClick(view: View) {
        when(view.id)
        {
            R.id.btnRetour->
                requireActivity().onBackPressed()
            R.id.btnScan->
                getCameraPermission()
        }
    }
}
