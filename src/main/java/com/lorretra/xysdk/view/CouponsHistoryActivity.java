/*
 * Shows a paged grid of used and expired coupons fetched from the server, with loading, empty and
 * no-network states. onResume shows the centre spinner and calls ServerApi.getCoupons for entries
 * starting at loadedCount. messageHandler handles each reply: it parses the reply into the shared
 * coupons list, then posts further messages (1 show list, 2 no records, 5 stop spinners) that
 * switch the visible layout. HistoryAdapter renders the coupons list into the grid. A scroll
 * listener shows a load-more row at the end of the grid, and tapping that row requests the next
 * page through the same handler.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak"})
public class CouponsHistoryActivity extends Activity {
	private LinearLayout backButton;
	private ImageView loadingImage;
	private ImageView loadingImageBottom;
	private LinearLayout loadingLayout;
	private LinearLayout loadingBottomLayout;
	private Animation loadingAnimation;
	private GridView couponsList;
	// Holds every parsed coupon as a string map across pages. Each reply appends to it and nothing
	// clears it, and the adapter reads it directly.
	private ArrayList<Map<String, String>> coupons = new ArrayList<Map<String, String>>();
	private HistoryAdapter adapter;
	private LinearLayout couponsLayout;
	// Cell size in pixels, computed once in onCreate from the screen width and applied to each
	// newly inflated item layout.
	private int itemWidth;
	private int itemHeight;
	private DisplayMetrics metrics;
	private DecimalFormat priceFormat;
	private int orientation;
	private LinearLayout noRecordsLayout;
	private LinearLayout noNetworkLayout;
	private LinearLayout loadMoreLayout;
	private LinearLayout moreButton;
	private TextView moreText;
	// Offset sent with each getCoupons request. It is set to coupons.size() after each parse, so
	// after a first page of 10 a tap on more asks from 10.
	private int loadedCount = 0;
	// Value of the reply's "count" field. It is compared with loadedCount and ticketCount to
	// decide how the grid refreshes and whether load-more stays available.
	private int totalCount = 0;
	// Number of tickets in the most recent reply only, not the running total.
	private int ticketCount = 0;
	// Identifier taken from the "parent" extra. It prefixes each statistics event name and is
	// forwarded to CouponsActivity.
	private String parentId;

	// Reports the back click before finishing; both the header button and the hardware back key
	// come here.
	private void back() {
		StatisticsReporter.clickStatistics(CouponsHistoryActivity.this, parentId + "-couponhistory", "98",
				"");
		finish();
	}

	// Must run after setContentView, because every lookup resolves ids by name against the
	// inflated layout. The adapter is created here but only attached to the grid once data
	// arrives.
	private void init() {
		adapter = new HistoryAdapter();
		moreText = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_more_text"));
		backButton = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_back_btn"));
		noNetworkLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_no_network"));
		moreButton = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_more"));
		noRecordsLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_no_records"));
		loadingLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
				"xysdk_loading_animation"));
		loadingImage = (ImageView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_image"));
		loadingBottomLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
				"xysdk_loading_animation_bottom"));
		loadingImageBottom = (ImageView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
				"xysdk_loading_image_bottom"));
		loadMoreLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
				"xysdk_loading_more_layout"));
		couponsList = (GridView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_list"));
		couponsLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_layout"));
		// Tapping the coupons header opens CouponsActivity with parentId and finishes this screen,
		// so it is not left on the back stack.
		couponsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsReporter.clickStatistics(CouponsHistoryActivity.this, parentId + "-couponhistory_coupon", "", "");
				Intent intent = new Intent(CouponsHistoryActivity.this, CouponsActivity.class);
				intent.putExtra("parent", parentId);
				startActivity(intent);
				CouponsHistoryActivity.this.finish();
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the prompt text, shows the bottom spinner via message 4 and requests the
				// page that starts after the coupons already held.
				moreText.setVisibility(View.GONE);
				messageHandler.sendEmptyMessage(4);
				ServerApi.getCoupons(messageHandler, loadedCount, SdkState.invalidStatus);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		couponsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Shows the load-more row only when the last item is on screen. For an empty grid
				// getLastVisiblePosition returns -1 and getCount() - 1 is also -1, so the >= 0
				// check keeps the row hidden when nothing is listed.
				if (view.getLastVisiblePosition() >= 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
					moreButton.setVisibility(View.VISIBLE);
					loadMoreLayout.setVisibility(View.VISIBLE);
					moreText.setVisibility(View.VISIBLE);
				} else {
					moreButton.setVisibility(View.GONE);
					loadMoreLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	// Appends one string map per element of "tickets". optInt and optLong turn missing numbers
	// into "0", which getView can parse, and optString turns missing text into "". The server's
	// "id" is stored under "ticketid". If "tickets" is absent the exception is swallowed and
	// nothing is added, and loadedCount is resynced to the list size either way.
	public void handleCouponsExpiredResult(JSONObject jsonObject) {
		try {
			JSONArray array = jsonObject.getJSONArray("tickets");
			for (int i = 0; i < array.length(); i++) {
				Map<String, String> coupon = new HashMap<String, String>();
				JSONObject json = (JSONObject) array.opt(i);
				coupon.put("overamount", json.optInt("overamount") + "");
				coupon.put("reduceamount", json.optInt("reduceamount") + "");
				coupon.put("category", json.optString("category"));
				coupon.put("name", json.optString("name"));
				coupon.put("rate", json.optInt("rate") + "");
				coupon.put("enddate", json.optLong("enddate") + "");
				coupon.put("ticketid", json.optInt("id") + "");
				coupon.put("usedid", json.optInt("usedid") + "");
				coupons.add(coupon);
			}
		} catch (JSONException e) {

		}
		loadedCount = coupons.size();
	}

	// Single dispatcher for server replies and UI state changes. Cases post other cases instead of
	// calling them, so each step runs on a later turn of the main loop.
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// coupons response from the server
			case 2022:
				try {
					// msg.obj carries the reply body as a String. ticketCount and totalCount are
					// set before the tickets are appended, so case 1 compares them against the
					// updated list. If the body is not valid JSON nothing is added, but case 1
					// still runs and shows the empty state when the list is empty.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					ticketCount = jsonObject.getJSONArray("tickets").length();
					totalCount = jsonObject.optInt("count");
					handleCouponsExpiredResult(jsonObject);
				} catch (JSONException e) {

				}
				messageHandler.sendEmptyMessage(1);
				break;
			// start the main loading animation
			case 3:
				// Returns early once the shared animation has started, so a repeated request does
				// not reload or restart it.
				if (loadingAnimation != null) {
					if (loadingAnimation.hasStarted())
						return;
				}
				loadingLayout.setVisibility(View.VISIBLE);
				loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
						ResourceUtils.getIdByName(getApplicationContext(), "anim", "xysdk_loading_animation"));
				loadingImage.startAnimation(loadingAnimation);
				loadingImage.setVisibility(View.VISIBLE);
				break;
			// stop all loading animations
			case 5:
				// Clearing the animations as well as hiding the views stops both spinners. The
				// animation object itself is kept for case 4 to reuse.
				loadingImage.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				loadingLayout.setVisibility(View.GONE);
				loadingBottomLayout.setVisibility(View.GONE);
				loadingImageBottom.setVisibility(View.GONE);
				loadingImageBottom.clearAnimation();
				break;
			// start the bottom loading animation
			case 4:
				// Reuses the animation already running for the centre spinner, and loads a new one
				// only when none has started.
				if (loadingAnimation == null || !loadingAnimation.hasStarted())
					loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
							ResourceUtils.getIdByName(getApplicationContext(), "anim", "xysdk_loading_animation"));
				loadingBottomLayout.setVisibility(View.VISIBLE);
				loadingImageBottom.startAnimation(loadingAnimation);
				loadingImageBottom.setVisibility(View.VISIBLE);
				break;
			// coupons parsed, show the list
			case 1:
				// Stops the spinners first; an empty list goes on to the no-records state via
				// message 2.
				messageHandler.sendEmptyMessage(5);
				if (coupons == null || coupons.size() == 0) {
					messageHandler.sendEmptyMessage(2);
				} else {
					messageHandler.sendEmptyMessage(5);
					noRecordsLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.GONE);
					moreButton.setVisibility(View.GONE);
					loadMoreLayout.setVisibility(View.GONE);
					couponsList.setVisibility(View.VISIBLE);

					// If more coupons are held than the reply's count, the attached adapter is
					// just notified. Otherwise the adapter is set on the grid again, which makes
					// the grid reload all items.
					if (loadedCount > totalCount) {
						adapter.notifyDataSetChanged();
					} else {
						couponsList.setAdapter(adapter);
					}

					// When the list holds fewer coupons than count, or the latest page returned
					// fewer than count, the load-more row is hidden. The scroll listener is also
					// detached, so reaching the end of the grid no longer shows the row. Example:
					// count 25 with a first page of 10 gives 10 < 25 and detaches it, while count
					// 10 with 10 returned keeps it.
					if (coupons.size() < totalCount || ticketCount < totalCount) {
						moreButton.setVisibility(View.GONE);
						loadMoreLayout.setVisibility(View.GONE);
						couponsList.setOnScrollListener(null);
					}
				}
				break;
			// no records
			case 2:
				// Shows only the no-records view; the grid and the no-network view are hidden.
				messageHandler.sendEmptyMessage(5);
				noNetworkLayout.setVisibility(View.GONE);
				couponsList.setVisibility(View.GONE);
				noRecordsLayout.setVisibility(View.VISIBLE);
				break;
			// Reply code 3025 is shown as the no-records state.
			case 3025:
				messageHandler.sendEmptyMessage(2);
				break;
			// network failure
			case 3001:
				// Hides the grid and shows the no-network view; coupons already loaded stay in the
				// list.
				messageHandler.sendEmptyMessage(5);
				noNetworkLayout.setVisibility(View.VISIBLE);
				couponsList.setVisibility(View.GONE);
				noRecordsLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and fullscreen settings must come before setContentView, which the orientation
		// branches below call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		orientation = getResources().getConfiguration().orientation;
		metrics = new DisplayMetrics();
		priceFormat = new DecimalFormat("######0.00");
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		parentId = getIntent().getStringExtra("parent");
		StatisticsReporter.detailStatistics(CouponsHistoryActivity.this, "couponhistory", parentId);
		// Example: a 1080-pixel portrait screen gives 1080 / 1.12 = 964 by 964 / 2.8 = 344 pixels
		// per item, and a 1920-pixel landscape screen gives 1920 / 2.24 = 857 by 306. The
		// landscape divisor is twice the portrait one, so a cell takes about half the width.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			itemWidth = (int) (metrics.widthPixels / 1.12);
			itemHeight = (int) (itemWidth / 2.8);
			setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_coupons_history_portrait"));
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			itemWidth = (int) (metrics.widthPixels / 2.24);
			itemHeight = (int) (itemWidth / 2.8);
			setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_coupons_history_landscape"));
		}
		init();
	}

	@Override
	protected void onDestroy() {
		// Stops any running spinner when the screen closes.
		if (loadingAnimation != null && loadingAnimation.hasStarted()) {
			messageHandler.sendEmptyMessage(5);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back-key event, so holding the key does not report or finish
		// repeatedly; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first. Because loadedCount is kept, a resume after
		// coupons were loaded requests from that offset and appends the reply to the list.
		messageHandler.sendEmptyMessage(3);
		ServerApi.getCoupons(messageHandler, loadedCount, SdkState.invalidStatus);
		super.onResume();
	}

	// Binds each coupon map to a grid cell and reuses inflated cells through a ViewHolder stored
	// as the view's tag.
	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the adapter does not declare stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String category = coupons.get(position).get("category");
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CouponsHistoryActivity.this).inflate(
						ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_discount_history_item"), null);
				holder.rateFirst = (TextView) convertView.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
						"xysdk_rate_first"));
				holder.rateText = (TextView) convertView.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
						"xysdk_xysdk_rate_text"));
				holder.reduceAmount = (TextView) convertView.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
						"xysdk_reduceamount"));
				holder.overAmount = (TextView) convertView.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
						"xysdk_overamount"));
				holder.couponsItemLayout = (LinearLayout) convertView.findViewById(ResourceUtils.getIdByName(getApplicationContext(),
						"id", "xysdk_coupons_layout_item"));
				holder.discountItemLayout = (LinearLayout) convertView.findViewById(ResourceUtils.getIdByName(getApplicationContext(),
						"id", "xysdk_discount_layout_item"));
				holder.itemLayout = (LinearLayout) convertView.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
						"xysdk_coupons_item"));
				// The cell is sized only when inflated; recycled cells keep the size set then.
				holder.itemLayout.getLayoutParams().height = itemHeight;
				holder.itemLayout.getLayoutParams().width = itemWidth;
				holder.validityDate = (TextView) convertView.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
						"xysdk_validity_dete"));
				holder.title = (TextView) convertView.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
						"xysdk_coupons_title"));
				holder.typeIcon = (ImageView) convertView.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
						"xysdk_coupons_type"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// "discount" shows the rate layout and "coupon" shows the amount layout; any other
			// category leaves both layouts as they were.
			if (category.equals("discount")) {
				holder.discountItemLayout.setVisibility(View.VISIBLE);
				holder.couponsItemLayout.setVisibility(View.GONE);
				int rate = Integer.parseInt(coupons.get(position).get("rate"));
				// The rate is shown in tenths, e.g. "85" shows as "8" and ".5折", "5" as "0" and ".5折".
				holder.rateFirst.setText(String.valueOf(rate / 10));
				holder.rateText.setText("." + rate % 10 + "折");
				holder.rateFirst.setTextColor(Color.parseColor("#555555"));
				holder.rateText.setTextColor(Color.parseColor("#555555"));
			} else if (category.equals("coupon")) {
				holder.discountItemLayout.setVisibility(View.GONE);
				holder.couponsItemLayout.setVisibility(View.VISIBLE);
				int overamount = Integer.parseInt(coupons.get(position).get("overamount"));
				int reduceamount = Integer.parseInt(coupons.get(position).get("reduceamount"));
				// Amounts are stored in hundredths and formatted with two decimals. For example,
				// reduceamount 1500 shows as "15.00" after the currency sign, and overamount 10000
				// shows as "100.00".
				holder.reduceAmount.setText("￥" + priceFormat.format(reduceamount / 100.0));
				holder.overAmount.setText("消费满" + priceFormat.format(overamount / 100.0) + "元可使用");
				holder.reduceAmount.setTextColor(Color.parseColor("#555555"));
				holder.overAmount.setTextColor(Color.parseColor("#555555"));
			}
			// A positive usedid gets the used icon, and zero or a negative value gets the expired
			// icon. When usedid is null or empty the icon is left unchanged.
			String usedid = coupons.get(position).get("usedid");
			if (usedid != null && usedid.length() != 0) {
				if (Integer.parseInt(usedid) > 0) {
					holder.typeIcon.setImageResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable",
							"xysdk_coupon_used"));
				} else {
					holder.typeIcon.setImageResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable",
							"xysdk_coupon_expire"));
				}
			}
			// Every cell gets the expired background, whether the coupon was used or expired.
			holder.itemLayout.setBackgroundResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable",
					"xysdk_coupons_expired_bg"));
			holder.title.setText(coupons.get(position).get("name"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// enddate is multiplied by 1000 because Date expects milliseconds. A new formatter is
			// built per call and formats in the device's default time zone.
			String date = sdf.format(new Date(Long.parseLong(coupons.get(position).get("enddate").toString()) * 1000));
			holder.validityDate.setText("有效期至" + date);
			return convertView;
		}

		/**
		 * Caches the cell's child views in the convertView tag, so findViewById runs only when a
		 * cell is first inflated.
		 */
		private class ViewHolder {
			private LinearLayout itemLayout;
			private TextView overAmount;
			private TextView rateText;
			private TextView validityDate;
			private TextView reduceAmount;
			private TextView rateFirst;
			private TextView title;
			private LinearLayout discountItemLayout;
			private LinearLayout couponsItemLayout;
			private ImageView typeIcon;
		}

	}

}
