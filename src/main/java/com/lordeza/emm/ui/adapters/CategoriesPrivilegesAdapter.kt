/*
 * Shows partner categories as tappable tiles, each with a tinted icon and a border that marks the
 * tile whose id equals selectedId. The adapter never changes selectedId itself. A tile tap only
 * reports the category and its position to the listener, so the caller must set selectedId and
 * refresh the list for the highlight to move.
 */
package com.lordeza.emm.ui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lordeza.emm.R
import com.lordeza.emm.models.PartnerCategories
import com.squareup.picasso.Picasso
import java.util.ArrayList

class CategoriesPrivilegesAdapter(val context: Context, val categories:ArrayList<PartnerCategories>, val categoriesPrivilegesAdapterListener:CategoriesPrivilegesAdapterListener): RecyclerView.Adapter<CategoriesPrivilegesAdapter.ViewHolder>() {
    /**
     * Id of the highlighted category; rows compare against it on every bind, so a change only
     * shows once rows rebind.
     */
    var selectedId: Int=0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val categorieItem = LayoutInflater.from(parent.context).inflate(R.layout.item_categories, parent, false) as ConstraintLayout
        return ViewHolder(categorieItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.category_name).text=categories.get(position).partner_category_name
        Picasso.get().load(categories.get(position).partner_category_icon).into(holder.itemView.findViewById<ImageView>(R.id.category_icn))
        Log.e("rrrr","categeries[position]="+categories.get(position))
        // partner_category_color must not be null. An empty string keeps the icon's own colours;
        // otherwise the string is parsed with Color.parseColor and applied with SRC_IN, which
        // recolours every opaque pixel and keeps its alpha.
        if(categories.get(position).partner_category_color!!.length >0) {
            var color  = Color.parseColor(categories.get(position).partner_category_color)
            holder.itemView.findViewById<ImageView>(R.id.category_icn).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        // Both branches set the border, so a recycled tile never keeps another row's highlight.
        if(selectedId==categories.get(position).partner_category_id){
            holder.itemView.findViewById<RoundedImageView>(R.id.food_container).setBorderColor(ResourcesCompat.getColor(context.resources, R.color.purple, null))
        }
        else {
            holder.itemView.findViewById<RoundedImageView>(R.id.food_container).setBorderColor(ResourcesCompat.getColor(context.resources, R.color.grey, null))
        }

    }

    override fun getItemCount(): Int {
        return  categories.size
    }

    /**
     * pour callBack l'appui sur une catégorie
     *
     */
    interface CategoriesPrivilegesAdapterListener{
        fun onCategoriesPrivilegesClickListener(categorie:PartnerCategories, selectedPosition:Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The click is attached to the inner food_btn layout, not to the whole row.
         */
        init {
            (itemView.findViewById<ConstraintLayout>(R.id.food_btn)).setOnClickListener(object:View.OnClickListener{
                override fun onClick(p: View?) {
                    // adapterPosition is read at click time and passed both as the index into
                    // categories and as selectedPosition.
                    var selectedPosition= adapterPosition
                    categoriesPrivilegesAdapterListener.onCategoriesPrivilegesClickListener(categories.get(adapterPosition), selectedPosition)
                }

            })

        }

    }
}
