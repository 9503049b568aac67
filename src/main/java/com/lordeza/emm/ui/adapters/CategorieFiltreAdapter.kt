/*
 * Lists partner categories as checkbox rows for a map filter and keeps the checked state in
 * MapGoogleFragment's shared selection, not in the adapter. Binding reads that selection to set
 * each checkbox. A checkbox tap toggles the category there and keeps the optional check-all box in
 * step. A tap on the whole row reports the category to the listener and records it as selectedId.
 */
package com.lordeza.emm.ui.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lordeza.emm.R
import com.lordeza.emm.models.PartnerCategories
import com.lordeza.emm.ui.fragments.accueil.MapGoogleFragment
import com.squareup.picasso.Picasso
import java.util.ArrayList

/**
 * checkAll may be null, and then the check-all box is simply not updated.
 */
class CategorieFiltreAdapter(val context: Context, val categories:ArrayList<PartnerCategories>, val categoriesFiltreAdapterListener:CategoriesFiltreAdapterListener, var checkAll:CheckBox?): RecyclerView.Adapter<CategorieFiltreAdapter.ViewHolder>() {
    /**
     * Id of the last tapped row; 0 means none yet, and the first holder created sets it to the
     * first category's id.
     */
    var selectedId: Int=0
    /**
     * Position of the last tapped row, starting at 0, so that both the old and the new row can be
     * refreshed.
     */
    var lastTappedPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val categorieItem = LayoutInflater.from(parent.context).inflate(R.layout.item_categories_filtre, parent, false) as ConstraintLayout
        return ViewHolder(categorieItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<CheckBox>(R.id.check).text=categories.get(position).partner_category_name
        Picasso.get().load(categories.get(position).partner_category_icon).into(holder.itemView.findViewById<ImageView>(R.id.category_icn))
        // The checked state is read from the shared selection on each bind, so recycled rows show
        // current membership.
        holder.itemView.findViewById<CheckBox>(R.id.check ).isChecked= MapGoogleFragment.isSelected(categories.get(position).partner_category_id)
        (holder.itemView.findViewById<CheckBox>(R.id.check )).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                var idCategoryClick=categories.get(position).partner_category_id
                // Toggle: a selected id is removed and check-all is cleared, since at least one
                // category is now unselected.
                if(MapGoogleFragment.isSelected(idCategoryClick)){
                    MapGoogleFragment.unselectCategorie(idCategoryClick)
                    if(checkAll!=null){
                        checkAll!!.isChecked=false
                    }
                }
                else{
                    MapGoogleFragment.selectCategorie(idCategoryClick)
                    // Check-all is set only when the selection count equals the number of
                    // categories; for example, choosing the fifth of five gives 5 == 5. This
                    // compares counts, not ids.
                    if(checkAll!=null && MapGoogleFragment.selectedCategories.size==categories.size) {
                        checkAll!!.isChecked = true
                    }
                }
            }

        })


    }

    override fun getItemCount(): Int {
        return  categories.size
    }

    /**
     * pour callBack l'appui sur une catégorie
     *
     */
    interface CategoriesFiltreAdapterListener{
        fun onCategorieClickListener(categorie:PartnerCategories)
    }

    /**
     * Attaches the row click once per holder, and adapterPosition is read at click time to find
     * the tapped item.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Needs categories to be non-empty, which holds because holders are only created when
            // getItemCount is positive.
            if(selectedId==0)
                selectedId=categories.get(0).partner_category_id
            itemView.setOnClickListener(object:View.OnClickListener{
                override fun onClick(p: View?) {
                    categoriesFiltreAdapterListener.onCategorieClickListener(categories.get(adapterPosition))
                    selectedId=categories.get(adapterPosition).partner_category_id
                    Log.e("baaae","selected2= "+selectedId)
                    // Refreshes the previous row, then records and refreshes the new one; this
                    // order lets both rows rebind.
                    notifyItemChanged(lastTappedPosition)
                    lastTappedPosition=adapterPosition
                    notifyItemChanged(lastTappedPosition)


                }

            })

        }

    }
}
