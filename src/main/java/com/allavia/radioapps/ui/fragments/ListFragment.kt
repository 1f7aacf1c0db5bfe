/*
 * Base fragment for a RecyclerView list with a search field and pull-to-refresh. Subclasses supply
 * the adapter and load data in fetchList, which runs once the view exists; updateList is called on
 * pull-to-refresh. runFilters narrows list through the optional Filter into filteredList and hands
 * the result to the adapter. Search text is stored lowercased on the filter before filtering, and
 * the filter's state is saved to a bundle and handed back to makeFilter when the fragment is
 * recreated.
 */
package com.allavia.radioapps.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allavia.radioapps.R
import com.allavia.radioapps.ui.adapters.Filter
import com.allavia.radioapps.ui.adapters.ListAdapter
import com.allavia.radioapps.ui.adapters.OnItemClickListener
import com.allavia.radioapps.ui.general.NavigationFragment
import com.allavia.radioapps.ui.general.TitleBarSource
import java.util.Locale

/**
 * A Fragment encapsulation of a RecyclerView
 **/
abstract class ListFragment<T> : NavigationFragment(), TitleBarSource, SearchView.OnQueryTextListener
{
    // list holds every loaded item, and filter decides which of them are shown.
    protected var list: List<T>? = null
    protected var filter: Filter<T>? = null

    // Kept across view recreation, so a newly made adapter can show the last result before
    // fetchList runs again.
    private var filteredList: List<T>? = null
    private lateinit var adapter: ListAdapter<T>
    private lateinit var listView: RecyclerView
    private lateinit var searchView : View
    protected lateinit var swipeContainer : SwipeRefreshLayout

    override fun getLeftButtonCode(): Int = 0
    override fun getRightButtonCode(): Int = 0
    override fun onLeftButtonClicked() {}
    override fun onRightButtonClicked() {}
    abstract fun makeAdapter(listener: OnItemClickListener<T>): ListAdapter<T>
    protected abstract fun fetchList()
    protected open fun updateList() {}
    protected open fun makeFilter(savedInstanceState: Bundle?): Filter<T>? = null

    companion object
    {
        // Key for the filter's nested bundle in the saved instance state.
        private var FILTER_BUNDLE_KEY = "FilterBundleKey"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        // makeFilter gets the filter's own saved bundle, or null on a first creation.
        filter = makeFilter(savedInstanceState?.getBundle(FILTER_BUNDLE_KEY))
        var view = inflater.inflate(R.layout.fragment_recycler_list, container, false)
        searchView = view.findViewById(R.id.search_view)
        listView = view.findViewById(R.id.recycler_list_view)
        listView.requestFocus()
        val layoutManager = LinearLayoutManager(activity)
        listView.layoutManager = layoutManager
        swipeContainer = view.findViewById(R.id.fragment_recycler_swipeContainer)
        swipeContainer.setOnRefreshListener( object  : SwipeRefreshLayout.OnRefreshListener
        {
                override fun onRefresh()
                {
                    updateList()
                }
        })

        adapter = makeAdapter(
            object : OnItemClickListener<T>
            {
                override fun onItemClick(item: T)
                {
                    itemSelected(item)
                }
            }
        )

        // On recreation, the previous filtered items fill the new adapter at once.
        filteredList?.let {
            adapter.setData(it)
        }

        listView.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than in onCreateView, so the adapter and swipe container already
        // exist when loading starts.
        fetchList()
    }

    // Returning false leaves submit handling to the search view's default behaviour.
    override fun onQueryTextSubmit(query: String): Boolean { return false }

    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)

        filter?.let {
            outState.putBundle(FILTER_BUNDLE_KEY, it.savedInstanceState())
        }
    }

    protected open fun runFilters()
    {
        // Without a filter, the shown list is the same list object, not a copy.
        if (filter == null)
        {
            filteredList = list
        }
        else
        {
            val newList = ArrayList<T>()
            // Requires list to be set; for example, with list [a, b, c] and a filter that accepts
            // only b, the adapter gets [b].
            list!!.forEach { listItem ->
                if (filter?.filter(listItem) == true) newList.add(listItem)
            }
            filteredList = newList
        }

        // Throws when there is no filter and list is still null, so a subclass should set list
        // before calling this.
        adapter.setData(filteredList!!)
        adapter.notifyDataSetChanged()
    }

    override fun onQueryTextChange(newText: String): Boolean
    {
        // Requires a filter whenever the search view can send text, and the filter receives
        // lowercase text, so "Rock" is stored as "rock".
        filter!!.textValue = newText.lowercase(Locale.getDefault())
        runFilters()

        return false
    }

    open fun itemSelected(item: T)
    {
        // Subclasses that override this should call super so the search field loses focus when an
        // item is picked.
        searchView.clearFocus()
    }

}
