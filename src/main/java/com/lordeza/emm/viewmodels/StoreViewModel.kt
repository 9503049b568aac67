/*
 * Wraps store login and version lookup: both methods forward to a StoreRepositories instance whose
 * resultStoreLogin and resultVersion LiveData are exposed for observing.
 */
package com.lordeza.emm.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.lordeza.emm.models.Subscriptions
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.repositories.StoreRepositories

class StoreViewModel(application: Application) : AndroidViewModel(application) {


    val storeRepositories: StoreRepositories = StoreRepositories(application)
    var resultStoreLogin: MutableLiveData<WebServiceResult> = storeRepositories.resultStoreLogin
    var resultVersion: MutableLiveData<WebServiceResult> = storeRepositories.resultVersion
    fun storeLogin(email : String, psw : String){
        storeRepositories.storeLogin(email,psw)
    }

    fun getVersion(store_auth_email : String) {
        storeRepositories.getVersion(store_auth_email)
    }

    companion object {
        /**
         * This list belongs to the class, not an instance, so every StoreViewModel shares it for
         * the life of the process, even after one is cleared.
         */
        var subscriptions = ArrayList<Subscriptions>()
    }

}
