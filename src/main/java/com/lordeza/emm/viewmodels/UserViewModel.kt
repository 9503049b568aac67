/*
 * Forwards user sign-in, registration, subscription, payment and store-login requests to two
 * repositories and re-exposes their result holders so screens can observe outcomes. Each request
 * method just passes its arguments to the matching repository call and returns nothing, so callers
 * read the answer from the matching result field afterward. The plain var fields carry state
 * between screens, such as token, OTP, form inputs and the chosen payment, for as long as this
 * view model lives.
 */
package com.lordeza.emm.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.lordeza.emm.models.AbonnementPayment
import com.lordeza.emm.models.User
import com.lordeza.emm.repositories.StoreRepositories
import com.lordeza.emm.repositories.UserRepositories

class UserViewModel(application: Application) : AndroidViewModel(application){
    /**
     * Both repositories are created once per view model, so every request from this instance goes
     * through the same repository objects and their result holders.
     */
    val userRepositories : UserRepositories = UserRepositories(application)
    val storeRepositories : StoreRepositories = StoreRepositories(application)

    /**
     * Starts empty and nothing in this class sets it; screens must fill it before passing it as a
     * token.
     */
    var userToken = ""
    var otpReceived = ""
    var goToApp = true
    var userCreated: User? = null
    var processGold =false
    var urlPaimentOoredoo = ""
    var urlPaimentSmt = ""
    var paimentSelected: AbonnementPayment? = null
    var renvoyerCode = false

    /**
     * Form inputs start empty, or 0 for age, until a screen fills them; this class never reads
     * them itself.
     */
    var tel = ""; var nom = ""; var prenom = "" ; var gender = ""; var operator = ""; var action = ""; var age = 0
    var subscriptionSelected: Int = 0

    /**
     * These fields are copied from the repository when the view model is built, so if the
     * repository later replaces one of its properties, the matching field here still points to the
     * earlier object.
     */
    var resultAuthUser = userRepositories.resultAuthUser
    var resultVerifyLogin = userRepositories.resultVerifyLogin
    var resultVerifySubscribe = userRepositories.resultVerifySubscribe
    var resultHandleRegister = userRepositories.resultHandleRegister
    var resultSendCode = userRepositories.resultSendCode
    var resultVerifyCodeAuth = userRepositories.resultVerifyCodeAuth

    var resultUserLogin = userRepositories.resultUserLogin
    var resultUserLoginConfirm = userRepositories.resultUserLoginConfirm
    var resultUserRegister = userRepositories.resultUserRegister
    var resultUserRegisterConfirm = userRepositories.resultUserRegisterConfirm
    var resultSubscribe = userRepositories.resultSubscribe
    var resultSubscribeConfirm = userRepositories.resultSubscribeConfirm
    var resultVerifyCode = userRepositories.resultVerifyCode
    var resultPayments = userRepositories.resultPayments
    var resultUpdateUser = userRepositories.resultUpdateUser
    var resultGetClient = userRepositories.resultGetClient

    /**
     * Store results come from storeRepositories, not userRepositories, so the store calls below
     * report here.
     */
    var resultStoreLogin = storeRepositories.resultStoreLogin
    var resultSubscriptions = storeRepositories.resultSubscriptions

    fun authUser(auth: String, tel: String){
        userRepositories.authUser(auth,tel)
    }
    fun verifyLogin(token: String, tel: String, code: String, client_phone_id: String){
        userRepositories.verifyLogin(token,tel,code,client_phone_id)
    }
    fun verifySubscribe(token: String, code: String, abonnement_id: Int){
        userRepositories.verifySubscribe(token, code,abonnement_id)
    }
    fun handleRegister(token: String, tel: String, client_phone_id: String, abonnement_id: Int){
        userRepositories.handleRegister(token,tel,client_phone_id,abonnement_id)
    }
    fun sendCode(auth: String, tel: String, tarif_id: Int){
        userRepositories.sendCode(auth, tel, tarif_id)
    }

    fun verifyCodeAuth(token: String,
                       tel: String,
                       code: String,
                       client_phone_id: String,
                       abonnement_id: Int,
                       tarif_id: Int){
        userRepositories.verifyCodeAuth(token,tel,code,client_phone_id,abonnement_id,tarif_id)
    }

    fun userLogin(auth: String, tel: String){
        userRepositories.userLogin(auth,tel)
    }

    fun userLoginConfirm(auth: String, tel: String, code: String, client_phone_id: String){
        userRepositories.userLoginConfirm(auth,tel,code, client_phone_id)
    }

    fun userRegister(auth: String, prenom: String, nom: String, tel: String, gender: String, age: Int, countryId: Int, client_phone_id: String){
        userRepositories.userRegister(auth,prenom,nom,tel, gender, age, countryId, client_phone_id)
    }

    fun subscribe(auth: String,tarif_id: Int){
        userRepositories.subscribe(auth, tarif_id)
    }

    /**
     * Both code and recharge_card may be null and are passed on unchanged, leaving the repository
     * to decide which one applies.
     */
    fun subscribeConfirm(token: String,abonnement_id: Int, tarif_id: Int, code: String?, recharge_card: String?){
        userRepositories.subscribeConfirm(token,abonnement_id,tarif_id,code,recharge_card)
    }

    fun verifyCode(token: String,phone: String,code: String){
        userRepositories.verifyCode(token,phone, code)
    }

    fun loadSubscriptionPayments(auth: String,subscription: Int, country_id: Int){
        userRepositories.loadSubscriptionPayments(auth,subscription,country_id)
    }

    /**
     * Calls the repository's updateClient, and the phone number is not passed, so this call only
     * sends name, gender and age.
     */
    fun updateUser(auth: String, prenom: String, nom: String, gender: String, age: Int){
        userRepositories.updateClient(auth,prenom,nom, gender, age)
    }

    fun getClient(auth: String){
        userRepositories.getClient(auth)
    }

    /** Store Repositories **/
    fun storeLogin(email: String, psw: String){
        // Takes an email and password instead of a phone number, and the result arrives in
        // resultStoreLogin.
        storeRepositories.storeLogin(email,psw)
    }

    /**
     * The list for the given country arrives in resultSubscriptions.
     */
    fun getSubscriptions(auth: String, countryId: Int){
        storeRepositories.getSubscriptions(auth, countryId)
    }


}
