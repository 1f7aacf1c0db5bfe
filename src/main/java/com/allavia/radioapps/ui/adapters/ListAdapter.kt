/*
 * Base RecyclerView adapter for a list of T. Subclasses create the view holders. Binding hands
 * each item and the shared click listener to its holder, which installs the click handler on the
 * row.
 */
package com.allavia.radioapps.ui.adapters

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ListAdapter<T>(var clickListener: OnItemClickListener<T>?) :
        RecyclerView.Adapter<ListAdapter.ItemViewHolder<T>>() {

    protected var list: List<T> = mutableListOf()
    var context: Context? = null

    abstract override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T>

    override fun onBindViewHolder(holder: ItemViewHolder<T>, position: Int) {
        // The position indexes straight into list, so it must match the list that was current when
        // the view was last notified.
        holder.bind(list[position], clickListener)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setData(list: List<T>) {
        // Only swaps the reference and sends no notify call, so rows refresh only after the caller
        // notifies the RecyclerView.
        this.list = list
    }

    open class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        open fun bind(item: T, listener: OnItemClickListener<T>?) {
            if (listener != null) {
                itemView.setOnClickListener { listener.onItemClick(item) }
            }
        }

        /**
         * onItemSelected and onItemClear switch the row background between light gray and
         * transparent.
         */
        fun onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY)
        }

        fun onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }

    }
}
