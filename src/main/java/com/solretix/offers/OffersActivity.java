/*
 * Shows a scrolling list of offers that earn the user points, and opens a download, install or
 * open dialog for the offer that is tapped. onCreate resolves every resource id by name, registers
 * a package-added receiver, builds the header and footer rows, then loads the first page.
 * loadOffers serves a page from OfferStore when one is cached; otherwise it starts an
 * AdRequestTask whose result comes back through onResponseFinished, the single place where pages
 * are filtered, appended, saved and shown. onScroll asks for the next page once the footer is
 * visible; requestTask and the footer spinner gate those requests. Finished downloads update the
 * offer's status in memory and in the store, and are recorded in the static downloadedMap.
 */
package com.solretix.offers;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffersActivity extends Activity implements OnClickListener, OnScrollListener,
		OnItemClickListener, OnDownLoadListener, OnResponseFinishedListener {
	private Button backButton = null;
	private Button feedbackButton = null;
	private TextView titleView = null;
	/**
	 * Shows the user's current points; filled in on the first successful page.
	 */
	TextView scoreView = null;
	private TextView adsView = null;
	private LinearLayout progressLayout = null;
	private LinearLayout errorLayout = null;
	private TextView errorView = null;
	private ListView listView = null;
	private TextView footerView = null;
	private ProgressBar footerProgress = null;
	private Button introButton = null;
	private LinearLayout loadingLayout = null;

	/**
	 * Stays null until the first List result arrives, so several branches read null as "first load
	 * not done yet".
	 */
	OfferListAdapter adapter = null;
	/**
	 * Backing list shared with the adapter: pages are appended here, and it is also the set used
	 * to drop duplicate offers.
	 */
	ArrayList offers = new ArrayList();

	/**
	 * Server paging offset: passed to buildWallParams, saved with each stored page and replaced by
	 * the remarks of each response.
	 */
	private int offset = 0;
	/**
	 * Non-null only while a network request is running; onScroll starts no new load until
	 * onResponseFinished clears it.
	 */
	private AdRequestTask requestTask = null;
	
	// key是包名，value是appID
	static HashMap downloadedMap = new HashMap();

	protected static String suggestAction = "sug.action";

	protected static String funcInfoAction = "funcInfo.action";

	/**
	 * Filled by loadResourceIds from resource names; getIdentifier returns 0 for a name it cannot
	 * find.
	 */
	private int layoutId;
	private int backButtonId;
	private int titleViewId;
	private int scoreViewId;
	private int progressLayoutId;
	private int errorLayoutId;
	private int errorViewId;
	private int listViewId;
	private int footerLayoutId;
	private int footerViewId;
	private int footerProgressId;
	private int myScoreLabelId;
	private int feedbackButtonId;
	private int adsViewId;
	private int introButtonId;
	private int headerLayoutId;
	private int loadingLayoutId;

	/**
	 * 1-based page number for OfferStore.fetchAdInfos, advanced on every load attempt whether or
	 * not that page held data.
	 */
	private int pageIndex = 1;

	private String pointName = null;

	private LinearLayout headerView = null;

	private int dialogLayoutId;
	private int dialogImageId;
	private int dialogNameId;
	private int dialogAbstractId;
	private int dialogDetailId;
	private int dialogDownloadId;
	private int dialogCancelId;
	/**
	 * Built once in loadResourceIds and reused; each showDownloadDialog call replaces its content
	 * view.
	 */
	Dialog downloadDialog;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	BroadcastReceiver packageReceiver = new PackageAddedReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must run before setContentView and initViews, since both use the ids it resolves.
		loadResourceIds();

		setContentView(layoutId);

		// Read before initViews because the points label and later the title are built from it.
		pointName = AdManager.getPointUnit(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package: data URI, so without this scheme the filter
		// would match none of them.
		intentFilter.addDataScheme("package");
		registerReceiver(packageReceiver, intentFilter);

		initViews();

		// Only this first load passes true, so only this request hands the title view to the task.
		loadOffers(true);
	}

	/**
	 * Loads the next page: a cached page if the store has one, otherwise a network request;
	 * offline it falls back to the store alone.
	 */
	private void loadOffers(boolean isTitleShown) {
		if (AdUtils.isNetworkConnected(this)) {
			// pageIndex advances even when this page is empty, so the next call asks for the
			// following page.
			List adInfos = OfferStore.fetchAdInfos(this, pageIndex++);
			if (adInfos.size() > 0) {
				// The offset saved with the first ad of the page is passed on as remarks, so it
				// becomes the new offset.
				int remarks = OfferStore.getRemarks(this, ((AdInfo) adInfos.get(0)).adId);
				// isInsertDb is false because these offers came from the store and need not be
				// saved again.
				onResponseFinished(adInfos, false, remarks);
				return;
			}
			String wallParams = AdRequest.buildWallParams(this, offset, "0");
			if (isTitleShown)
				requestTask = new AdRequestTask(this, titleView,
						"http://www.examplenet.example/adreq/sw.action", wallParams);
			else {
				requestTask = new AdRequestTask(this, null,
						"http://www.examplenet.example/adreq/sw.action", wallParams);
			}
			// With this listener set, the task's result reaches onResponseFinished, which also
			// clears requestTask.
			requestTask.setListener(this);
			requestTask.execute(new String[0]);
		} else {
			// remarks -2 leaves the offset unchanged; an empty page here makes the first load show
			// the error panel.
			onResponseFinished(OfferStore.fetchAdInfos(this, pageIndex++), false, -2);
		}
	}

	/**
	 * Looks up layouts, views and the dialog style by name in the running package instead of
	 * through generated constants.
	 */
	private void loadResourceIds() {
		Resources res = getResources();
		String packageName = getPackageName();

		layoutId = res.getIdentifier("solretix_offers_activity", "layout", packageName);
		backButtonId = res.getIdentifier("offer_back_btn", "id", packageName);
		titleViewId = res.getIdentifier("solretix_title_TextView", "id", packageName);
		scoreViewId = res.getIdentifier("solretix_userScore_TextView", "id", packageName);
		progressLayoutId = res.getIdentifier("solretix_progressBar_Layout", "id", packageName);
		errorLayoutId = res.getIdentifier("solretix_errorNotice_Layout", "id", packageName);
		errorViewId = res.getIdentifier("solretix_errorNotice_TextView", "id", packageName);
		listViewId = res.getIdentifier("solretix_adListView", "id", packageName);
		footerLayoutId = res.getIdentifier("solretix_offers_listview_loading", "layout", packageName);
		footerViewId = res.getIdentifier("solretix_footview_TextView", "id", packageName);
		footerProgressId = res.getIdentifier("solretix_footview_ProgressBar", "id", packageName);
		myScoreLabelId = res.getIdentifier("solretix_myScorelabe_TextView", "id", packageName);
		feedbackButtonId = res.getIdentifier("feedbackbtn", "id", packageName);
		adsViewId = res.getIdentifier("webwinad", "id", packageName);
		introButtonId = res.getIdentifier("solretix_introduce_btn", "id", packageName);
		headerLayoutId = res.getIdentifier("solretix_offers_headerview", "layout", packageName);

		dialogLayoutId = res.getIdentifier("solretix_sliding_dialog_download", "layout", packageName);
		dialogImageId = res.getIdentifier("dialog_image", "id", packageName);
		dialogNameId = res.getIdentifier("dialog_appname", "id", packageName);
		dialogAbstractId = res.getIdentifier("dialog_abstruct", "id", packageName);
		dialogDetailId = res.getIdentifier("dialog_detail", "id", packageName);
		dialogDownloadId = res.getIdentifier("dialog_downLoad", "id", packageName);
		dialogCancelId = res.getIdentifier("dialog_cancel", "id", packageName);
		loadingLayoutId = res.getIdentifier("solretix_loading_layout", "id", packageName);

		int dialogStyleId = res.getIdentifier("dialog", "style", packageName);
		// The download dialog is created here, so it exists before any row can be tapped.
		downloadDialog = new Dialog(this, dialogStyleId);
	}

	private void initViews() {
		// The header is inflated on its own and added as the list's first row, so list position 0
		// is the header and not an offer.
		headerView = (LinearLayout) LayoutInflater.from(this).inflate(headerLayoutId, null);
		backButton = (Button) headerView.findViewById(backButtonId);
		backButton.setOnClickListener(this);

		titleView = (TextView) headerView.findViewById(titleViewId);

		scoreView = (TextView) headerView.findViewById(scoreViewId);

		TextView myScoreLabel = (TextView) headerView.findViewById(myScoreLabelId);
		myScoreLabel.setText("我的" + pointName);

		progressLayout = ((LinearLayout) findViewById(progressLayoutId));
		errorLayout = ((LinearLayout) findViewById(errorLayoutId));
		errorView = ((TextView) findViewById(errorViewId));
		listView = ((ListView) findViewById(listViewId));
		// Header and footer are added before any adapter is set; the adapter arrives later in
		// onResponseFinished.
		listView.addHeaderView(headerView);
		LinearLayout footView = (LinearLayout) LinearLayout.inflate(this, footerLayoutId, null);
		footerView = ((TextView) footView.findViewById(footerViewId));
		footerProgress = (ProgressBar) footView.findViewById(footerProgressId);
		feedbackButton = (Button) footView.findViewById(feedbackButtonId);
		feedbackButton.setVisibility(View.VISIBLE);
		feedbackButton.setText("意见反馈");
		feedbackButton.setOnClickListener(this);
		introButton = (Button) footView.findViewById(introButtonId);
		introButton.setVisibility(View.VISIBLE);
		introButton.setText("积分赠送说明");
		introButton.setOnClickListener(this);
		adsView = (TextView) footView.findViewById(adsViewId);
		adsView.setVisibility(View.VISIBLE);
		adsView.setText("Ads by Examplenet");
		adsView.setOnClickListener(this);
		// The footer's loading row; hiding it, along with footerProgress, marks the end of the
		// list.
		loadingLayout = (LinearLayout) footView.findViewById(loadingLayoutId);
		listView.addFooterView(footView);
		// Scrolling to the footer is what requests the next page.
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Picks the action from the clicked view's id; back closes the screen, the other buttons build
	 * an intent.
	 */
	public void onClick(View v) {
		int id = v.getId();

		Intent viewIntent = null;
		if (id == backButtonId) {
			OffersActivity.this.finish();
		} else if (id == feedbackButtonId) {
			viewIntent = new Intent();
			viewIntent.setClass(this, FeedBack.class);
		} else if (id == adsViewId) {
			viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://examplenet.example"));
			// NEW_TASK lets the viewer open in its own task.
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (id == introButtonId) {
			viewIntent = new Intent(this, FeedBackInfo.class);
		}
		// A failed start, such as no app able to handle the intent, is only logged.
		if (viewIntent != null)
			try {
				this.startActivity(viewIntent);
			} catch (Exception e) {
				AdLog.logDebug("examplenet",
						"Could not open browser on ad click to examplenet's web" + e);
			}
	}

	/**
	 * Reports the download, then marks the matching offer DOWNLOADED in both the in-memory list
	 * and the store.
	 */
	public void onDownLoadCompleted(String appId, String packageName) {
		AdLog.logDebug("wwr", "downLoadCompleted appId = " + appId);
		AdSubmitter.submitDownloaded(this, packageName, appId, "d", 7);

		int offerCount = this.offers.size();
		for (int i = 0; i < offerCount; i++) {
			AdInfo offer = (AdInfo) this.offers.get(i);
			if (appId.equals(offer.adId)) {
				offer.adStatus = "DOWNLOADED";
				OfferStore.updateAdStatus(this, appId, "DOWNLOADED");
				// Only the first offer with this appId is updated.
				break;
			}
		}
		// The adapter may still be null if no page has been shown yet.
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
		// Kept in the static map, keyed by package name, so the entry outlives this activity
		// instance.
		downloadedMap.put(packageName, appId);
	}

	public void onDownLoadFinished() {
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(this.packageReceiver);
		super.onDestroy();
	}

	/**
	 * Handles one page of offers. remarks -2 keeps the current offset, -1 marks the last page, and
	 * any other value becomes the new offset. isInsertDb saves the new offers with the offset for
	 * the next request and reports them as shown. A result that is not a List shows the error
	 * panel on the first load, otherwise the end-of-list footer.
	 */
	public void onResponseFinished(Object result, boolean isInsertDb, int remarks) {
		// Cleared first so onScroll can request again even when this response failed.
		this.requestTask = null;
		// Example: remarks 40 sets offset to 40; remarks -1 also lands in offset as -1; remarks -2
		// keeps the old value.
		if (remarks > -2) {
			this.offset = remarks;
		}
		if ((result instanceof List)) {
			// The result must be an ArrayList; any other List type fails this cast.
			List ads = (ArrayList) result;
			// First successful result: switch from the progress panel to the list and attach the
			// adapter to the shared offers list.
			if (this.adapter == null) {
				this.titleView.setText("赚取" + this.pointName);
				this.scoreView.setText(AdManager.getPoints(this) + "");
				this.progressLayout.setVisibility(View.GONE);
				this.errorLayout.setVisibility(View.GONE);
				this.listView.setVisibility(View.VISIBLE);
				this.adapter = new OfferListAdapter(this, this.offers);
				this.adapter.setDownloadListener(this);
				this.listView.setAdapter(this.adapter);
				// A cached page counts as shown here only when it holds every stored ad, e.g. a
				// 10-ad page from a store of 10 ads.
				if ((!isInsertDb) && (OfferStore.countAdInfos(this) == ads.size())) {
					AdSubmitter.submitShownAds(this, ads);
				}
			}

			// Removes offers already listed, matched with AdInfo.equals. This changes the
			// caller's list. The index steps back after each removal so the element that slides
			// into place is still checked.
			for (int i = 0; i < ads.size(); i++) {
				AdInfo offer = (AdInfo) ads.get(i);
				if (this.offers.contains(offer)) {
					ads.remove(i);
					i--;
				}
			}

			// Nothing new remained after duplicates were removed.
			if (ads.size() <= 0) {
				// No offer has ever been listed, so the whole screen becomes the error panel, with
				// the message chosen by the network state.
				if ((this.adapter != null) && (this.adapter.getCount() == 0)) {
					this.progressLayout.setVisibility(View.GONE);
					this.listView.setVisibility(View.GONE);
					this.errorLayout.setVisibility(View.VISIBLE);
					if (AdUtils.isNetworkConnected(this)) {
						this.errorView.setText("获取数据失败");
					} else {
						this.errorView.setText("网络连接失败，请尝试连接网络");

						AdUtils.showDialog(this, "提示", "网络连接失败，请尝试连接网络", false);
					}
				} else {
					// Otherwise the list ends here; with footerProgress hidden, onScroll never
					// loads again.
					this.loadingLayout.setVisibility(View.GONE);
					this.footerProgress.setVisibility(View.GONE);
					this.footerView.setText("已到达末尾");
				}
			} else {
				// New offers reach the adapter through the shared list, so the change has to be
				// announced.
				this.offers.addAll(ads);
				this.adapter.notifyDataSetChanged();
				if (isInsertDb) {
					AdLog.logDebug("wwr", "onResponseFinished isInsertDb = " + isInsertDb);
					OfferStore.saveAdInfos(this, ads, this.offset);
					AdSubmitter.submitShownAds(this, ads);
				}
				// -1 marks the last page: the offers are shown, then the footer switches to the
				// end state.
				if (remarks == -1) {
					this.footerProgress.setVisibility(View.GONE);
					this.footerView.setText("已到达末尾");
					this.loadingLayout.setVisibility(View.GONE);
				}
			}
		} else if (this.adapter == null) {
			// A non-list result on the first load replaces the screen with the error panel.
			this.progressLayout.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.errorLayout.setVisibility(View.VISIBLE);
			this.errorView.setText("获取数据失败");
		} else {
			// A failed later page ends the list instead of hiding offers already shown.
			this.footerProgress.setVisibility(View.GONE);
			this.footerView.setText("已到达末尾");
			this.loadingLayout.setVisibility(View.GONE);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// True when the last row, the footer, is on screen; e.g. first 5 plus 6 visible equals 11
		// total rows.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// The footer spinner must still be showing, no request may be running and the first
			// page must have arrived.
			if ((this.footerProgress.getVisibility() == View.VISIBLE)
					&& (this.requestTask == null) && (this.adapter != null))
				loadOffers(false);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// Offer rows sit at positions 1 to getCount(); position 0 is the header, getCount()+1 the
		// footer.
		if ((this.adapter != null) && (position > 0) && (position <= this.adapter.getCount())) {
			// Moves past the header row so the position indexes the adapter; header and footer
			// taps open nothing.
			position--;
			// The row's view holder goes to the click listeners so they can act on that row.
			OfferViewHolder holder = this.adapter.findHolder(position);

			AdInfo offer = this.adapter.getOffer(position);
			showDownloadDialog(holder, offer);
		}
	}

	/**
	 * Fills a freshly inflated dialog layout with the offer and wires its buttons by download
	 * status.
	 */
	private void showDownloadDialog(OfferViewHolder holder, AdInfo offer) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(dialogLayoutId,
				null);
		ImageView image = (ImageView) layout.findViewById(dialogImageId);
		TextView appName = (TextView) layout.findViewById(dialogNameId);
		TextView appAbstract = (TextView) layout.findViewById(dialogAbstractId);
		appAbstract.setFocusableInTouchMode(true);
		TextView downLoadDetail = (TextView) layout.findViewById(dialogDetailId);
		Button downLoad = (Button) layout.findViewById(dialogDownloadId);
		Button cancel = (Button) layout.findViewById(dialogCancelId);

		appName.setText(offer.title);
		appAbstract.setText(offer.description);
		downLoadDetail.setText(offer.styleText);
		// DOWNLOADED gets an install action; INSTALLED and every other status share the open
		// listener and differ only in the label.
		if ("DOWNLOADED".equalsIgnoreCase(offer.adStatus)) {
			downLoad.setText("安装");
			downLoad.setOnClickListener(new InstallOfferClickListener(this, holder));
		} else {
			if ("INSTALLED".equalsIgnoreCase(offer.adStatus))
				downLoad.setText("打开");
			else
				downLoad.setText("免费安装");
			downLoad.setOnClickListener(new OpenOfferClickListener(this, holder));
		}
		cancel.setOnClickListener(new DismissClickListener(this));

		// The image loads into the dialog's ImageView, while the text above is set right away.
		OfferListAdapter.loadImage(offer.stylePicUrl, image, false, this);

		// The dialog is 30 pixels narrower than the display and as tall as its content.
		int appWidth = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(appWidth - 30,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.downloadDialog.setContentView(layout, params);
		this.downloadDialog.show();
	}
}
