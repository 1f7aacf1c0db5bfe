/*
 * Callback that a ListAdapter holder calls with the item of the row that was tapped.
 */
package com.allavia.radioapps.ui.adapters

interface OnItemClickListener<T> {

fun onItemClick(item: T)

}
