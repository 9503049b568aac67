/*
 * Groups a set of network calls behind one AndroidViewModel. Each public method passes its
 * arguments unchanged to one of seven repositories, all created in the constructor with the
 * Application. The matching result fields expose those repositories' LiveData so callers can
 * observe responses. The class adds no logic of its own, and it also holds a few plain values
 * (partner id, user location, sale points, drawer pages) that callers read and write directly.
 */
package com.lordeza.emm.viewmodels

import android.app.Application
import android.location.Location

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.lordeza.emm.models.Page
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.repositories.CartoucheRepository
import com.lordeza.emm.repositories.CategoriesRepository
import com.lordeza.emm.repositories.HistoryRepository
import com.lordeza.emm.repositories.PartnerRepository
import com.lordeza.emm.repositories.PromotionsRepository
import com.lordeza.emm.repositories.StoreRepositories
import com.lordeza.emm.repositories.UserRepositories

class AccueilViewModel(application: Application) : AndroidViewModel(application) {

    val categoriesRepository: CategoriesRepository = CategoriesRepository(application)
    /**
     * Read once during construction, so this field holds the repository's LiveData object itself;
     * observing it sees whatever that object receives, but if the repository later reassigned its
     * property, this field would keep the old object.
     */
    var resultCategories: MutableLiveData<WebServiceResult> = categoriesRepository.resultCategories

    /**
     * This is its own StoreRepositories instance, distinct from the one each StoreViewModel
     * creates.
     */
    val storeRepository: StoreRepositories = StoreRepositories(application)
    var resultPages: MutableLiveData<WebServiceResult> = storeRepository.resultPages

    val promotionsRepository: PromotionsRepository = PromotionsRepository(application)
    /**
     * This is the repository's own map object, keyed by Int, so entries added to it later appear
     * here too; looking up an absent key returns null.
     */
    var resultPromotions: HashMap<Int,MutableLiveData<WebServiceResult>> = promotionsRepository.resultPromotions

    val historyRepository: HistoryRepository = HistoryRepository(application)
    var resultHistory: MutableLiveData<WebServiceResult> = historyRepository.resultHistory

    val partnerRepository: PartnerRepository = PartnerRepository(application)
    var resultPartner: MutableLiveData<WebServiceResult> = partnerRepository.resultPartner
    var resultPartnerLocation: MutableLiveData<WebServiceResult> = partnerRepository.resultPartnerLocation
    var resultdevenirPartenair: MutableLiveData<WebServiceResult> = partnerRepository.resultdevenirPartenair

    val cartoucheRepository: CartoucheRepository = CartoucheRepository(application)
    var resultCartouche: MutableLiveData<WebServiceResult> = cartoucheRepository.resultCartouche

    val userRepository: UserRepositories = UserRepositories(application)
    var resultGetClient: MutableLiveData<WebServiceResult> = userRepository.resultGetClient
    var resultUpdateUser: MutableLiveData<WebServiceResult> = userRepository.resultUpdateUser
    var resultCities: MutableLiveData<WebServiceResult> = userRepository.resultCities

    /**
     * Both start with no value, so value reads return null and observers receive nothing until
     * something sets them.
     */
    var partnerId: MutableLiveData<Int> = MutableLiveData()
    var userLocation: MutableLiveData<Location> = MutableLiveData()

    /**
     * These are plain lists, not LiveData, so changing them notifies no observer, and their
     * contents last only as long as this view model.
     */
    var pointsDeVente = ArrayList<com.lordeza.emm.models.Location>()
    var drawerPages = ArrayList<Page>()

    fun loadCategories(auth : String){
        categoriesRepository.loadCategories(auth)
    }
    fun getPages(auth : String, slug : String?){
        storeRepository.getPages(auth, slug)
    }
    /**
     * lat and lng may be null and go through as they are; no fallback location is filled in here.
     */
    fun loadPromotions(
        auth: String,
        per_page: Int,
        category: Int,
        page: Int,
        lat: Double?,
        lng: Double?,
    ){
        promotionsRepository.loadPromotions(auth,per_page,category,page,lat,lng)
    }
    fun loadHistory(
        auth : String, per_page : Int, page : Int){
        historyRepository.loadHistory(auth,per_page,page)
    }

    fun loadPartner(auth : String, partner : Int, lat : Double, lng : Double){
        partnerRepository.loadPartner(auth,partner,lat,lng)
    }

    /**
     * Unlike loadPartner, the coordinates and distance arrive as strings and reach the repository
     * without parsing or checks.
     */
    fun loadPartnerLocation(auth : String, lat : String, lng : String, distance : String, categories: String?){
        partnerRepository.loadPartnerLocation(auth,lat,lng,distance,categories)
    }

    fun devenirPartenaire(
        auth : String,
        partner_name :String,
        prenom : String,
        nom : String,
        city : Int,
        tel : String){
        partnerRepository.devenirPartenaire(auth,partner_name,prenom,nom,city,tel)
    }

    fun loadCartouches(auth: String, type: String, location: String, latitude: Double?, longitude: Double?) {
        cartoucheRepository.loadCartouches(auth,type,location,latitude,longitude)
    }

    fun getClient(auth: String) {
        userRepository.getClient(auth)
    }

    fun updateUser(
        auth: String,
        prenom: String,
        nom: String,
        gender: String,
        age: Int,
    ) {
        // The call goes to the repository's updateClient, and age is passed without any range
        // check here.
        userRepository.updateClient(auth,prenom,nom,gender,age)
    }

    fun getCities(auth: String) {
        userRepository.getCities(auth)
    }
}
