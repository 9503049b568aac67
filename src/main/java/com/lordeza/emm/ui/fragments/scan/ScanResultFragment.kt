/*
 * Shows a partner offer as a QR code image, along with the partner name, the offer title and an
 * end-date conditions text. When the arguments hold a QRCodePartner, a promotion_id and an
 * addedToHistory flag set to false, the screen asks ScanViewModel to scan the promotion and fills
 * the views later from resultScan. Otherwise it fills the same views straight from the arguments.
 * After handling each non-null value, the observer resets resultScan to null. A scan failure
 * message opens a dialog, and dismissing that dialog leaves the screen.
 */
package com.lordeza.emm.ui.fragments.scan

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.lordeza.emm.R
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.ScanResult
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultFailureScan
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.ScanViewModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class ScanResultFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated before initObserver reads it; any earlier access throws.
     */
    lateinit var viewModel: ScanViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scan_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as MyActivity).setScreenAnalytics("Détails partenaire")

        // Scoped to this fragment, so resultScan belongs to this screen's view model instance.
        viewModel = ViewModelProviders.of(this).get(ScanViewModel::class.java)


        // All three keys must be present and the flag must be false; if any key is missing or the
        // flag is true, the arguments are displayed directly.
        if (requireArguments().containsKey("addedToHistory") && requireArguments().containsKey("QRCodePartner")
            && requireArguments().containsKey("promotion_id") && !requireArguments().getBoolean("addedToHistory")
        ) {
            Log.e("addedToHistory", "false => add")

            val token = UserPreferences.token
            val QRCodePartner = requireArguments().getString("QRCodePartner")

            // The `!!` throws if the key exists with a null value. The scan result arrives
            // asynchronously through resultScan and is handled in initObserver, not here.
            viewModel.scanPromotion(token, QRCodePartner!!, requireArguments().getInt("promotion_id"))

        } else {

            // Each missing argument becomes an empty string, so the matching view shows empty
            // text. An empty code goes to encodeAsBitmap, which gives a null bitmap if the writer
            // rejects it with IllegalArgumentException.
            var QRCode = requireArguments().getString("QRCode")
            if (QRCode == null)
                QRCode = ""

            var partnerName = requireArguments().getString("partner_name")
            if (partnerName == null)
                partnerName = ""

            var remise = requireArguments().getString("promotion_title")
            if (remise == null)
                remise = ""

            var dateEnd = requireArguments().getString("date_end")
            if (dateEnd == null)
                dateEnd = ""

            val bitmap: Bitmap? = encodeAsBitmap(QRCode)
            requireView().findViewById<ImageView>(R.id.qrCode_img).setImageBitmap(bitmap)

            requireView().findViewById<TextView>(R.id.txtResto).text = partnerName

            requireView().findViewById<TextView>(R.id.qrcode_txt).text = QRCode

            requireView().findViewById<TextView>(R.id.remise).text = remise

            if (dateEnd.isNotEmpty()) {
                // date_end is read as "yyyy-MM-dd", maybe followed by a space and a time. Only the
                // part before the first space is parsed, then shown as dd/MM/yyyy.
                val strDateEnd = dateEnd.substringBefore(" ")
                // Both formats use the default locale; text that does not match the input pattern
                // makes parse throw ParseException, which is not caught here.
                val date: Date = SimpleDateFormat("yyyy-MM-dd").parse(strDateEnd)
                val dateEndText = SimpleDateFormat("dd/MM/yyyy").format(date)

                requireView().findViewById<TextView>(R.id.txtConditions).text =
                    "Conditions :\nCe privilège est valable jusqu'au $dateEndText\nNon cumulable avec d'autes promotions en cours\nNon cumulable avec les chèques resto"
            }
        }
        // The observer is registered on both paths, so a value already held in resultScan is still
        // handled on the argument path.
        initObserver()

        // The fragment itself is the listener; clicks are routed to onClick.
        requireView().findViewById<FloatingActionButton>(R.id.btnRetour).setOnClickListener(this)

    }

    /**
     * Requests a 500 by 500 matrix and copies it row by row into an int array. Set modules become
     * black and the others light_grey, with the colour resource resolved for every pixel. Returns
     * null only on IllegalArgumentException; a WriterException reaches the caller.
     */
    @Throws(WriterException::class)
    fun encodeAsBitmap(str: String?): Bitmap? {
        val result = try {
            MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 500, 500, null)
        } catch (iae: IllegalArgumentException) {
            return null
        }
        val w = result.width
        val h = result.height
        val pixels = IntArray(w * h)
        for (y in 0..h - 1) {
            // Row-major index: in a 500-wide matrix, pixel x=3, y=2 lands at 2*500+3 = 1003.
            val offset = y * w
            for (x in 0..w - 1) {
                pixels[offset + x] = if (result.get(x, y)) Color.BLACK else ResourcesCompat.getColor(
                    resources, R.color.light_grey, null
                )
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // A stride equal to the width matches the row-major layout built above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    fun initObserver() {
        // Bound to the view's lifecycle, so values are delivered only while the view exists.
        viewModel.resultScan.observe(viewLifecycleOwner,  Observer<WebServiceResult?> {
            if (it != null) {
                // Plain failures are only logged; scan failures open a blocking dialog; a
                // successful list fills the views from its first element only.
                if (it is WebServiceResultFailure) {
                    Log.e("scan result", "Failure " + it.msg)
                } else if (it is WebServiceResultFailureScan) {
                    Log.e("hhhh", "ok " + it.msg)

                    showDialog(it.msg!!)

                } else if (it is LoadListSuccess<*>) {
                    Log.e("scan result", it.list.toString())
                    try {
                        // Unchecked cast: a list of another element type fails only when list[0]
                        // is read as a ScanResult, and that ClassCastException is not caught
                        // below.
                        val list = it.list as ArrayList<ScanResult>

                        val QRCode = list[0].displayCode
                        val bitmap: Bitmap? = encodeAsBitmap(QRCode)

                        requireView().findViewById<ImageView>(R.id.qrCode_img).setImageBitmap(bitmap)

                        requireView().findViewById<TextView>(R.id.txtResto).text = list[0].partner_name

                        requireView().findViewById<TextView>(R.id.qrcode_txt).text = list[0].displayCode

                        requireView().findViewById<TextView>(R.id.remise).text = list[0].promotion_title

                        var strDateEnd: String? = null
                        if (list[0].promotion_date_end != null)
                            strDateEnd =
                                list[0].promotion_date_end!!.substringBefore(" ")

                        // An offer without an end date gets no conditions.
                        if (strDateEnd != null) {
                            val date: Date = SimpleDateFormat("yyyy-MM-dd").parse(strDateEnd)
                            val dateEndText = SimpleDateFormat("dd/MM/yyyy").format(date)

                            requireView().findViewById<TextView>(R.id.txtConditions).text =
                                "Conditions :\nCe privilège est valable jusqu'au $dateEndText\nNon cumulable avec d'autes promotions en cours\nNon cumulable avec les chèques resto"
                        }

                    } catch (e: WriterException) {
                        e.printStackTrace()
                    }
                }

                // Clearing the value stops a later re-delivery, for example after the view is
                // recreated, from reopening the dialog or refilling the views. The resulting null
                // emission is ignored by the check above.
                viewModel.resultScan.value = null
            }
        })
    }

    /**
     * OK, back and outside taps all dismiss the dialog, and every dismissal runs onBackPressed, so
     * any scan failure closes this screen.
     */
    fun showDialog(txt: String) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(txt)
        builder.setPositiveButton("OK") { dialog, which -> dialog.dismiss() }
        builder.setOnDismissListener { requireActivity().onBackPressed() }

        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Only btnRetour is registered with this listener, and it navigates back the same way the
     * dialog does.
     */
    override fun onClick(view: View) {
        when(view.id) {
            R.id.btnRetour -> requireActivity().onBackPressed()
        }
    }
}
