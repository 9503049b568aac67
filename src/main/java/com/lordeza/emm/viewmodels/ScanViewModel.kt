/*
 * Provides two promotion actions for a scan flow: scanPromotion and addHistory forward their
 * arguments to a PromotionsRepository created with this view model, and callers observe resultScan
 * and resultAddHistory, which are that repository's LiveData objects captured at construction.
 */
package com.lordeza.emm.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.repositories.PromotionsRepository

class ScanViewModel(application: Application) : AndroidViewModel(application) {

    val promotionsRepository: PromotionsRepository = PromotionsRepository(application)

    var resultScan: MutableLiveData<WebServiceResult> = promotionsRepository.resultScan
    var resultAddHistory: MutableLiveData<WebServiceResult> = promotionsRepository.resultAddHistory

    fun scanPromotion(auth : String, qrCode : String, promotion_id : Int){
        promotionsRepository.scanPromotion(auth,qrCode, promotion_id)
    }

    fun addHistory(auth: String, qrcode: String) {
        promotionsRepository.addHistory(auth,qrcode)
    }
}
