/*
 * Drives paging through messages. refresh() and onScroll post MSG_LOAD to the worker, and
 * handleBackgroundMessage calls loadData and posts its list back as MSG_LOADED. handleUiMessage
 * then appends the list and advances page. The loading flag keeps at most one load in flight, and
 * hasMore stops further loads once a page comes back short or failed. loading, hasMore and page
 * are changed only on the main thread.
 */
package com.zaltatro.game.sdk.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * A list of pages of pageSize rows in the kg_listView of getLayoutId(), under the kg_tips_layout
 * cover. The first page loads when the view is created, the next one when the list is scrolled
 * to its end. loadData runs on the worker thread and returns null when the request fails. An empty
 * list posts UI message 4100, on which the subclass shows its empty view.
 */
public abstract class BaseListFragment<T> extends BaseViewFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Message codes shared by the worker and UI handlers; a subclass that posts its own messages
	 * must pick other codes.
	 */
	private static final int MSG_LOAD = 4097;

	private static final int MSG_LOADED = 4098;

	private static final int MSG_EMPTY = 4100;

	protected Context context;

	protected ListView listView;

	protected TipsLayout tipsLayout;

	/**
	 * Also decides hasMore: a page shorter than this ends paging, so it must match what loadData
	 * asks the server for.
	 */
	protected int pageSize = 20;

	private BaseListAdapter<T> adapter;

	/**
	 * Advances only after a non-empty page is added, so loadData reads the number of the page it
	 * still needs.
	 */
	private int page = 1;

	private boolean loading;

	private boolean hasMore = true;

	protected abstract int getLayoutId();

	/** Called once listView is bound, before the subclass's onViewCreated goes on. */
	protected abstract BaseListAdapter<T> createAdapter();

	protected abstract ArrayList<T> loadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(ResourceUtils.getId(context, "kg_listView"));
		tipsLayout = (TipsLayout) view.findViewById(ResourceUtils.getId(context, "kg_tips_layout"));
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		// refresh needs adapter and tipsLayout, so it runs only after both are bound.
		refresh();
	}

	/** The page that loadData is to fetch, from 1. */
	public int getPage() {
		return page;
	}

	/** Empties the list and loads it again from the first page. */
	public void refresh() {
		page = 1;
		hasMore = true;
		adapter.clear();
		tipsLayout.show(1);
		// loading is set before posting, so a scroll event in between cannot queue a second load.
		loading = true;
		sendEmptyBackgroundMessage(MSG_LOAD);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		if (msg.what == MSG_LOAD) {
			Message result = new Message();
			result.what = MSG_LOADED;
			// loadData runs here on the worker thread, and its list, or null on failure, travels
			// to the main thread in obj.
			result.obj = loadData();
			sendUiMessage(result);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleUiMessage(Message msg) {
		if (msg.what == MSG_LOADED) {
			loading = false;
			ArrayList<T> list = (ArrayList<T>) msg.obj;
			// With pageSize 20, a page of 20 rows keeps hasMore true, while 7 rows or null ends
			// it. A total that is an exact multiple of 20 therefore costs one extra, empty
			// request.
			if (list == null || list.size() < pageSize) {
				hasMore = false;
			}
			if (list != null && !list.isEmpty()) {
				adapter.addItems(list);
				adapter.notifyDataSetChanged();
				page++;
			}
			// Checked after the new rows are added, so an empty later page does not show the empty
			// state while earlier rows remain.
			if (adapter.getCount() == 0) {
				sendEmptyUiMessage(MSG_EMPTY);
			} else {
				tipsLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible; for example, rows 10 to 19 of 20 on screen gives 10
		// + 10 >= 20. totalItemCount > 0 keeps an empty list from starting loads.
		if (hasMore && !loading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			sendEmptyBackgroundMessage(MSG_LOAD);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
