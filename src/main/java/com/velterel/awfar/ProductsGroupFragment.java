/*
 * Shows a paged grid of products for one group, whose base request URL comes from the fragment
 * arguments, and loads further pages of ten in the background as the user scrolls to the end. Each
 * request URL appends start, limit and language, plus any chosen sort criterion and the selected
 * filter ids as URL-encoded JSON. Choosing a sort or applying filters clears the list and restarts
 * from offset zero. ProductsConnection tasks append each page to the products list that also backs
 * the grid adapter, mark the end when a short page arrives, and retry failed requests while a
 * failure counter shared with FilterConnection stays under three. For category groups, filters are
 * downloaded and drawn as checkboxes in a dialog, and the list, end flag and filters survive
 * recreation through the saved-state bundle.
 */
package com.velterel.awfar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arg.awfar.dataFetch.ProductFetch;
import arg.awfar.model.Product;
import arg.awfar.model.ProductFilter;
import arg.awfar.model.ProductSortCriteria;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import cz.fhucho.android.util.SimpleDiskCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class ProductsGroupFragment extends Fragment
{

	GridProductsAdapter gridProductsAdapter;
	TextView title;
	List<Product> products;
	GridView productsGridView;
	AwfarApp context;
	/**
	 * Offset of the next page to request; set from products.size() before scroll-triggered loads
	 * and reset to 0 when sort or filters change.
	 */
	int start;
	/**
	 * Page size; a page shorter than this marks the end of the data.
	 */
	int limit;
	/**
	 * Base URL from the arguments; parameters are appended directly after it starting with
	 * "start=", so it must already end ready for a query parameter, for example with ? or &.
	 */
	String intentUrl;
	ProgressBar loadingProgressBar;
	TextView noInternetView;
	boolean isDataEnd = false;
	/**
	 * Gate for the scroll listener: set in onPreExecute and cleared when the latest task's result
	 * arrives, so only one page request is started per scroll position.
	 */
	boolean isLoadingData = false;
	/**
	 * Shared by product and filter requests, and reset only after the third retry fails.
	 */
	int serverConnectionErrorCount = 0;
	RelativeLayout serverConnectionErrorLayout;
	LinearLayout sortProductButton;
	LinearLayout filterProductButton;
	TextView noMoreData;
	/**
	 * Null means no sort parameter is sent.
	 */
	String selectedSortCriteriaId = null;
	ListView sortProductsDialogListView;
	Dialog sortProductsDialog;
	Dialog filterProductsDialog;
	TextView sortDialogTitleTextView;
	TextView filterDialogTitleTextView;
	/**
	 * Null until the filter checkboxes are drawn; an empty list also sends no filter parameter.
	 */
	List<String> selectedFiltersListIds = null;
	Button retryServerConnection;
	String filtersURL;
	List<ProductFilter> productFiltersList;
	Button applyFilters;
	LinearLayout filtersLayout;
	/**
	 * Held only between onAttach and onDetach, so null tells pending callbacks the fragment is
	 * detached.
	 */
	Activity ac;
	String groupName;
	/**
	 * The task started most recently; results from any other task are ignored.
	 */
	ProductsConnection productsConnection;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ac = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ac = null;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_group_layout, container,
				false);

		// Base for every product request built in this class.
		intentUrl = getArguments().getString("url");

		title = (TextView) view.findViewById(R.id.title);
		if (getArguments().containsKey("title")) title.setText(getArguments()
				.getString("title"));

		sortProductButton = (LinearLayout) view.findViewById(R.id.sort_products_icon);
		// The sort button shows only for groupType categories, search or multi_search; a missing
		// groupType hides it.
		if (getArguments().containsKey("groupType"))
		{
			if (getArguments().getString("groupType").equals("categories")
					|| getArguments().getString("groupType").equals("search") ||getArguments().getString("groupType").equals("multi_search") )
				sortProductButton.setVisibility(View.VISIBLE);
			else
				sortProductButton.setVisibility(View.GONE);
		}
		else
			sortProductButton.setVisibility(View.GONE);


		// The dialog is built once per view creation and reused for every open.
		sortProductsDialog = new Dialog(getActivity());
		sortProductsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sortProductsDialog.setContentView(R.layout.dialog_sort_products);
		sortProductsDialogListView = (ListView) sortProductsDialog.findViewById(R.id.dialog_sort_products_listView);
		sortDialogTitleTextView = (TextView) sortProductsDialog.findViewById(R.id.sort_products_dialog_title);


		sortProductButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				updateSortProductsDialogTitle(sortDialogTitleTextView);

				// Names come from the same sort-criteria list, in the same order, that the item
				// click reads back, so a list position maps straight to a criterion.
				ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sortCriteriaName());

				sortProductsDialogListView.setAdapter(itemsAdapter);

				sortProductsDialog.show();

				sortProductsDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Paging is reset before the request so the newly sorted results start
						// from the first page instead of being appended to the old order.
						start = 0;
						products.clear();
						isDataEnd = false;
						selectedSortCriteriaId = context.getProductSortCriterias().get(position).getSortCriteriaId();

						String url = intentUrl + "start=" + start + "&limit=" + limit + "&language_id=" + New_Landing_Page.lang;
						if (selectedSortCriteriaId != null)
							url += "&sort_criteria_id=" + selectedSortCriteriaId;
						if (selectedFiltersListIds != null && !selectedFiltersListIds.isEmpty())
							url += "&product_filters=" + URLEncoder.encode(selectedFiltersListIdsToGson(selectedFiltersListIds));


						// The new task registers itself as productsConnection in onPreExecute, so
						// a page still loading under the old sort is dropped when it arrives.
						new ProductsConnection().execute(url);

						sortProductsDialog.dismiss();


					}
				});

			}
		});

		filterProductButton = (LinearLayout) view.findViewById(R.id.filter_products_icon);

		filterProductsDialog = new Dialog(getActivity());
		filterProductsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		filterProductsDialog.setContentView(R.layout.dialog_filter_products);

		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		int screenWidth = display.getWidth();

		WindowManager.LayoutParams filterDialogLp = new WindowManager.LayoutParams();
		filterDialogLp.copyFrom(filterProductsDialog.getWindow().getAttributes());
		// The filter dialog takes 75% of the screen width; on a 1080 px wide screen that is 810
		// px.
		filterDialogLp.width = (int) (screenWidth * 0.75);

		filterProductsDialog.getWindow().setAttributes(filterDialogLp);

		filtersLayout = (LinearLayout) filterProductsDialog.findViewById(R.id.checkboxesLayout);
		filterDialogTitleTextView = (TextView) filterProductsDialog.findViewById(R.id
				.filter_products_dialog_title);
		updateFilterProductsDialogTitle(filterDialogTitleTextView);

		applyFilters = (Button) filterProductsDialog.findViewById(R.id.applyFilters);
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
		{
			applyFilters.setText("Apply");
		}
		else
		{
			applyFilters.setText("تطبيق");
		}


		// Filters are fetched only for category groups, from a URL built from the integer groupId.
		if (getArguments().containsKey("groupType"))
		{
			if (getArguments().getString("groupType").equals("categories"))
			{
				if (getArguments().containsKey("groupId") && getArguments().containsKey("groupType"))
				{
					filtersURL = "https://android.catalog.example/categories/" + getArguments().getInt("groupId") +
							"/filters";
				}
				new FilterConnection().execute(filtersURL);
			}
		}

		filterProductButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				filterProductsDialog.show();
			}
		});

		// The tracked screen name is the store's locale name, a slash and the group name, or only
		// the locale name and slash when no groupName is given.
		if (getArguments().containsKey("groupName"))
			groupName = getArguments().getString("groupName");
		else
			groupName = "";

		((MainActivity) getActivity()).context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/"
				+ groupName);
		((MainActivity) getActivity()).context.appTracker.send(new HitBuilders.AppViewBuilder().build());

		// FilterConnection was started above, but its onPostExecute runs later on the main thread,
		// after this method returns, so this field is set by the time it is read.
		context = (AwfarApp) getActivity().getApplicationContext();


		// Recreation restores the list and the end flag from the bundle, so already fetched pages
		// are not requested again. A page the old instance was loading is asked for again by the
		// scroll listener, since the old instance drops its result.
		if (savedInstanceState == null)
		{
			products = new ArrayList<Product>();
			productFiltersList = new ArrayList<ProductFilter>();

		}
		else
		{
			products = (List<Product>) savedInstanceState
					.getSerializable("products");
			isDataEnd = savedInstanceState.getBoolean("isDataEnd");
			// No task of this new instance is running yet, so the scroll listener must be free to
			// request the next page.
			isLoadingData = false;
			productFiltersList = (List<ProductFilter>) savedInstanceState.getSerializable
					("filters");


		}

		limit = 10;
		// Paging continues after the restored items; with 30 restored products the next request
		// asks for start=30.
		start = products.size();

		loadingProgressBar = (ProgressBar) view
				.findViewById(R.id.loadingProgressBar);
		noInternetView = (TextView) view.findViewById(R.id.noInternetView);


		noMoreData = (TextView) view.findViewById(R.id.noMoreData);
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
		{
			noMoreData.setText("No more products");
		}
		else
		{
			noMoreData.setText("لا يوجد منتجات اخرى");
		}
		serverConnectionErrorLayout = (RelativeLayout) view.findViewById(R.id.conectionServerError);
		retryServerConnection = (Button) view.findViewById(R.id.retryServerConnection);
		// Retrying hides the error layout and asks again for the page at the current offset,
		// keeping the sort and filters.
		retryServerConnection.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				serverConnectionErrorLayout.setVisibility(View.GONE);
				String url = intentUrl + "start=" + start + "&limit=" + limit + "&language_id=" + New_Landing_Page.lang;
				if (selectedSortCriteriaId != null)
					url += "&sort_criteria_id=" + selectedSortCriteriaId;
				if (selectedFiltersListIds != null && !selectedFiltersListIds.isEmpty())
					url += "&product_filters=" + URLEncoder.encode(selectedFiltersListIdsToGson(selectedFiltersListIds));
				new ProductsConnection().execute(url);
			}
		});



		int res;
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
		{
			res = R.layout.products_grid_item_layout;

		}
		else
		{
			res = R.layout.products_grid_item_layout_ar;
		}

		productsGridView = (GridView) view.findViewById(R.id.productsGridView);

		// The adapter wraps the same list object that tasks append to, so addAll followed by
		// invalidateViews shows new items without a new adapter.
		gridProductsAdapter = new GridProductsAdapter(
				(MainActivity) getActivity(), res, products);
		productsGridView.setAdapter(gridProductsAdapter);
		// Clearing the bitmap of a scrapped cell keeps a recycled view from briefly showing
		// another product's image.
		productsGridView.setRecyclerListener(new AbsListView.RecyclerListener()
		{
			@Override
			public void onMovedToScrapHeap(View view)
			{
				ImageView iv = (ImageView) view.findViewById(R.id.productImage);
				iv.setImageBitmap(null);
			}
		});

		productsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id)
			{
				Intent intent = new Intent(getActivity(),
						ProductDetailsActivity.class);
				// The whole loaded list and the tapped position go to the details screen.
				intent.putExtra("products", (Serializable) products).putExtra("index", position);

				getActivity().startActivity(intent);
			}
		});

		// Built with the default threshold of 0, so the next page loads only when the last item is
		// on screen.
		productsGridView.setOnScrollListener(new EndlessScrollListener());

		((MainActivity) getActivity()).rightSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener()
		{
			@Override
			public void onClose() {
				productsGridView.invalidateViews();

			}
		});

		return view;

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Both lists are cast to Serializable; ArrayList, used for new and bundle-restored lists
		// here, qualifies.
		outState.putSerializable("products", (Serializable) products);
		outState.putBoolean("isDataEnd", isDataEnd);
		outState.putSerializable("filters", (Serializable) productFiltersList);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Loads the next page when the scroll reaches the end of the grid and marks the end-of-data
	 * footer.
	 */
	class EndlessScrollListener implements AbsListView.OnScrollListener
	{
		private int visibleThreshold = 0;
		private int previousTotal = 0;

		public EndlessScrollListener()
		{
		}

		public EndlessScrollListener(int visibleThreshold)
		{
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount)
		{

			if (isLoadingData)
			{
				if (totalItemCount > previousTotal)
				{
					previousTotal = totalItemCount;
				}
			}

			// Example with threshold 0: 10 items, 6 visible, first visible 4 gives 10 - 6 = 4 <=
			// 4, so a page is requested. AsyncTask.execute runs onPreExecute synchronously, so
			// isLoadingData is already true for the next scroll callback.
			if (!isLoadingData && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
					&& !isDataEnd)
			{
				// Offset recomputed from the list so it always matches the items already loaded.
				start = products.size();
				Log.i("satrt", String.valueOf(start));
				String url = intentUrl + "start=" + start + "&limit=" + limit + "&language_id=" + New_Landing_Page.lang;
				if (selectedSortCriteriaId != null)
					url += "&sort_criteria_id=" + selectedSortCriteriaId;
				if (selectedFiltersListIds != null && !selectedFiltersListIds.isEmpty())
					url += "&product_filters=" + URLEncoder.encode(selectedFiltersListIdsToGson(selectedFiltersListIds));
				new ProductsConnection().execute(url);
			}
			// After the last page, the footer shows only while the final item is within the
			// visible range.
			if (isDataEnd)
			{
				if (firstVisibleItem + visibleItemCount == totalItemCount)
				{
					noMoreData.setVisibility(View.VISIBLE);
				}
				else
				{
					noMoreData.setVisibility(View.GONE);
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}
	}

	/**
	 * Downloads one page of products and merges it into the grid on the main thread.
	 */
	private class ProductsConnection extends
			AsyncTask<String, String, List<Product>>
	{
		@Override
		protected void onPreExecute()
		{
			// Hides any earlier error or end footer, marks loading and registers this task as the
			// latest.
			loadingProgressBar.setVisibility(View.VISIBLE);
			serverConnectionErrorLayout.setVisibility(View.GONE);
			noMoreData.setVisibility(View.GONE);
			noInternetView.setVisibility(View.GONE);
			isLoadingData = true;
			productsConnection = this;
		}

		@Override
		protected List<Product> doInBackground(String... params)
		{
			Log.d("urlllllll", params[0]);
			// Runs off the main thread; a null result means the download failed.
			return downloadProducts(params[0], context);
		}


		@Override
		protected void onPostExecute(List<Product> result)
		{
			// Only the page asked for last is shown: one asked for before a new sort or filter, or
			// by an instance that was recreated since (ac is null then), is dropped.
			if (productsConnection != this || ac == null)
				return;
			isLoadingData = false;
			if (result != null)
			{
				loadingProgressBar.setVisibility(View.GONE);
				// A short page ends paging; with limit 10, a page of 7 sets isDataEnd so scrolling
				// stops requesting.
				if (result.size() < limit)
					isDataEnd = true;

				products.addAll(result);
				productsGridView.invalidateViews();
				// An empty list after a successful load shows the no-items background.
				if(products.isEmpty()){
					productsGridView.setBackgroundResource(R.drawable.no_item);
				}
			}
			else
			{
				// Without a connection the no-internet view is shown and no retry is made.
				if (!context.connectionDetector.isConnectingToInternet())
				{
					loadingProgressBar.setVisibility(View.GONE);
					noInternetView.setVisibility(View.VISIBLE);
					noInternetView.bringToFront();
				}
				else
				{
					if (serverConnectionErrorCount < 3)
					{
						serverConnectionErrorCount++;
						// The retry rebuilds the URL from the current offset, sort and filters
						// rather than reusing the failed URL.
						String url = intentUrl + "start=" + start + "&limit=" + limit + "&language_id=" + New_Landing_Page.lang;
						if (selectedSortCriteriaId != null)
							url += "&sort_criteria_id=" + selectedSortCriteriaId;
						if (selectedFiltersListIds != null && !selectedFiltersListIds.isEmpty())
							url += "&product_filters=" + URLEncoder.encode(selectedFiltersListIdsToGson(selectedFiltersListIds));
						new ProductsConnection().execute(url);
					}
					else
					{
						// After three retries the counter is reset and the manual retry layout is
						// shown.
						loadingProgressBar.setVisibility(View.GONE);
						serverConnectionErrorCount = 0;
						serverConnectionErrorLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Downloads the filter list for a category and draws it into the filter dialog.
	 */
	private class FilterConnection extends
			AsyncTask<String, String, List<ProductFilter>>
	{
		@Override
		protected List<ProductFilter> doInBackground(String... params)
		{
			return downloadFilters(params[0]);
		}

		@Override
		protected void onPostExecute(List<ProductFilter> result)
		{
			if (result != null)
			{
				// A recreated fragment fetches the filters again: they replace the restored ones.
				productFiltersList.clear();
				productFiltersList.addAll(result);
				// The filter button is made visible only when at least one filter arrives.
				if (productFiltersList.size() != 0)
				{
					filterProductButton.setVisibility(View.VISIBLE);
					drawFiltersCheckBoxes(filtersLayout);
				}
			}
			else
			{
				if (!context.connectionDetector.isConnectingToInternet())
				{
					loadingProgressBar.setVisibility(View.GONE);
					noInternetView.setVisibility(View.VISIBLE);
					noInternetView.bringToFront();
				}
				else
				{
					// This counter is shared with product requests, so earlier product failures
					// reduce the retries left here.
					if (serverConnectionErrorCount < 3)
					{
						serverConnectionErrorCount++;
						new FilterConnection().execute(filtersURL);
					}
					else
					{
						serverConnectionErrorCount = 0;
						serverConnectionErrorLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Returns the page for a URL, using the disk cache only when an entry with a string and a
	 * "time" metadata value exists and that time is still in the future; every other case
	 * downloads through ProductFetch.getProducts. An IOException returns null, which callers treat
	 * as failure. Static and free of UI work, so it can run on a background thread.
	 */
	public static List<Product> downloadProducts(String url, AwfarApp context)
	{
		List<Product> res;
		// The cache key is derived from the MD5 digest of the full URL, so each offset, sort and
		// filter combination has its own entry.
		String key = new String(DigestUtils.md5(url));
		try
		{
			if (context.dataCache != null)
			{
				SimpleDiskCache.StringEntry value = context.dataCache.getString(key);
				if (value != null)
				{
					if ((value.getString() != null))
					{
						if(null != value.getMetadata().get("time"))
						{
							// the cached entry is used only until its stored expiry time
							long cacheTime = (Long) value.getMetadata().get("time");
							long currTime = System.currentTimeMillis();
							if (currTime < cacheTime)
							{
								String cacheData = value.getString();
								res = ProductFetch.productsJsonParse(cacheData);
							}
							else
							{
								res = ProductFetch.getProducts(url, context);
							}
						}
						else
						{
							res = ProductFetch.getProducts(url, context);
						}
					}
					else
					{
						res = ProductFetch.getProducts(url, context);
					}
				}

				else
				{
					res = ProductFetch.getProducts(url, context);
				}
			}
			else
			{
				res = ProductFetch.getProducts(url, context);
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			res = null;

		}

		return res;
	}

	/**
	 * Performs a GET with the shared client, joins the body lines without line breaks and parses
	 * them as a JSON array of filters. Any IO or protocol error returns null; the finally block
	 * closes the reader whether parsing succeeded or not.
	 */
	public static List<ProductFilter> downloadFilters(String url)
	{
		List<ProductFilter> productFilter = new ArrayList<ProductFilter>();
		BufferedReader br = null;
		HttpGet httpGet = new HttpGet(url);
		try
		{
			try
			{
				HttpResponse response = AwfarApp.client.execute(httpGet);
				br = new BufferedReader(new InputStreamReader(response.getEntity()
						.getContent()));
				StringBuffer sb = new StringBuffer();
				String line = "";
				while ((line = br.readLine()) != null)
					sb.append(line);

				Gson gson = new Gson();
				Type filters = new TypeToken<ArrayList<ProductFilter>>() {}.getType();
				productFilter = gson.fromJson(sb.toString(), filters);

				return productFilter;
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}

		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}


	/**
	 * The title text depends on the current language.
	 */
	private void updateSortProductsDialogTitle(TextView title)
	{
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
		{
			title.setText("Choose Sort Criteria");
		}
		else
		{
			title.setText("اختر نوع التصنيف");
		}
	}

	private void updateFilterProductsDialogTitle(TextView title)
	{
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
		{
			title.setText("Choose Filters");
		}
		else
		{
			title.setText("اختر نوع التصفية");
		}
	}


	/**
	 * Keeps the order of the sort-criteria list so dialog positions line up with criteria indices.
	 */
	private List<String> sortCriteriaName()
	{
		List<String> names = new ArrayList<String>();
		context.getProductSortCriterias();
		for (ProductSortCriteria p : context.getProductSortCriterias())
		{
			names.add(p.getLocalDescription());
		}
		return names;
	}


	/**
	 * Builds one row per filter in the given layout. Each checkbox's id is its index in
	 * productFiltersList, which its listener uses to look up the filter id. English rows put the
	 * checkbox first and align left; others reverse the order and align right. Drawing stops early
	 * if the fragment detaches.
	 */
	void drawFiltersCheckBoxes(LinearLayout linearLayout)
	{
		// The selection list is replaced here, so previous selections are cleared whenever
		// the checkboxes are rebuilt.
		selectedFiltersListIds = new ArrayList<>();
		ViewGroup.LayoutParams checkboxRowLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams filterNameTVLP = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams filterCheckboxLayoutParams = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		filterNameTVLP.weight = 1;
		filterCheckboxLayoutParams.weight = 1;

		for (int i = 0; i < productFiltersList.size() && ac != null; i++)
		{
			LinearLayout checkboxRow = new LinearLayout(ac);
			checkboxRow.setLayoutParams(checkboxRowLP);
			checkboxRow.setOrientation(LinearLayout.HORIZONTAL);

			TextView filterNameTV = new TextView(ac);
			filterNameTV.setLayoutParams(filterNameTVLP);

			CheckBox checkbox = new CheckBox(context);
			checkbox.setTextColor(Color.BLACK);
			checkbox.setLayoutParams(filterCheckboxLayoutParams);
			filterNameTV.setText(productFiltersList.get(i).getLocalName());
			// The id doubles as the index back into productFiltersList.
			checkbox.setId(i);
			checkbox.setButtonDrawable(R.drawable.radiobutton);
			if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
			{
				linearLayout.setGravity(Gravity.LEFT);
				checkboxRow.addView(checkbox);
				checkboxRow.addView(filterNameTV);
			}
			else
			{
				linearLayout.setGravity(Gravity.RIGHT);
				checkboxRow.addView(filterNameTV);
				checkboxRow.addView(checkbox);
			}

			linearLayout.addView(checkboxRow);

			checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
													 boolean isChecked)
						{
							int selectedIndex = buttonView.getId();
							// Checking adds the filter id; unchecking removes its first occurrence
							// from the selection.
							if (isChecked)
								selectedFiltersListIds.add(productFiltersList.get(selectedIndex).getFilterId());
							else
							{
								int index = selectedFiltersListIds.indexOf(productFiltersList.get
										(selectedIndex).getFilterId());
								selectedFiltersListIds.remove(index);
							}
						}
					});

		}

		// Applying resets paging and requests the first page with the current sort and selected
		// filters.
		applyFilters.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				start = 0;
				products.clear();
				isDataEnd = false;
				String url = intentUrl + "start=" + start + "&limit=" + limit + "&language_id=" + New_Landing_Page.lang;
				if (selectedSortCriteriaId != null)
					url += "&sort_criteria_id=" + selectedSortCriteriaId;
				if (selectedFiltersListIds != null && !selectedFiltersListIds.isEmpty())
					url += "&product_filters=" + URLEncoder.encode(selectedFiltersListIdsToGson(selectedFiltersListIds));

				new ProductsConnection().execute(url);

				filterProductsDialog.dismiss();


			}
		});

	}

	/**
	 * Serializes the selected ids as a JSON array, for example ["3","7"]; callers URL-encode the
	 * result before appending it.
	 */
	private static String selectedFiltersListIdsToGson(List<String> selectedFiltersListIds)
	{
		Gson gson = new Gson();
		return gson.toJson(selectedFiltersListIds);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Redraws the grid cells when the fragment returns to the foreground.
		productsGridView.invalidateViews();
	}
}
