/*
 * Shows a coupon's details in an activity. onCreate reads the coupon fields from the launching
 * Intent, records a detail statistic, binds the text views and asks ServerApi for the detail,
 * passing the handler. The handler works by message code: 2023 carries JSON that
 * readJsonToCouponsDetail turns into appsPrefix and appsText, then posts 1 to fill every view.
 * 3026 and 2 both end with only appsView showing the retry hint.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsDetailDialog extends Activity{

	private TextView titleView, rateView, validityView, appsView;
	private String category, couponName, discountRate, endDate, appsPrefix, appsText, parent;
	private int reduceAmount, overAmount;
	private DecimalFormat priceFormat;
	
	/**
	 * Looks views up by resource name, so it must run after setContentView or findViewById finds
	 * nothing.
	 */
	private void init(){
		titleView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_detail_titile"));
		rateView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_detail_rate"));
		validityView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_validity"));
		appsView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_apps"));
	}
	
	/**
	 * Fills appsPrefix and appsText from the detail JSON. An unknown limittype leaves both empty;
	 * a malformed reply (or a list without its apps) gives the retry hint.
	 */
	private void readJsonToCouponsDetail(String value){
		try {
			JSONObject jsonObject = new JSONObject(value);
			appsPrefix = "";
			appsText = "";
			// Every branch starts from empty strings, so a limittype outside the three known
			// values shows an empty apps line.
			if(jsonObject.optString("limittype").equals("whitelist")){
				// 白名单：列出适用的游戏
				appsPrefix = "本折扣券适用于";
				// getJSONArray throws when "apps" is absent, which falls to the catch and gives
				// the retry hint.
				JSONArray jsonArray = jsonObject.getJSONArray("apps");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject gameJsonObject = (JSONObject)jsonArray.opt(i);
					if (i == jsonArray.length()-1)
						appsText = appsText + "“" + gameJsonObject.optString("name") + "“等逍遥安卓官方游戏";
					else
						appsText = appsText + "”" + gameJsonObject.optString("name") + "“，";
				}
				// An empty array adds no names in the loop, so the prefix alone would read as a
				// broken sentence; the retry hint replaces it.
				if(jsonArray.length()==0) {
					appsPrefix = "未获取到数据，请稍后再试";
					appsText = "";
				}
			}else if(jsonObject.optString("limittype").equals("blacklist")){
				// 黑名单：列出不适用的游戏
				appsPrefix = "本折扣券适用于除";
				JSONArray jsonArray = jsonObject.getJSONArray("apps");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject gameJsonObject = (JSONObject)jsonArray.opt(i);
					if (i == jsonArray.length()-1)
						appsText = appsText + "”" + gameJsonObject.optString("name") + "“以外的逍遥安卓官方游戏";
					else
						appsText = appsText + "”" + gameJsonObject.optString("name") + "“，";
				}
				if(jsonArray.length()==0) {
					appsPrefix = "未获取到数据，请稍后再试";
					appsText = "";
				}
			}else if(jsonObject.optString("limittype").equals("full")){
				appsPrefix = "本折扣券适用于所有逍遥安卓官方游戏";
				appsText = "";
			}
		} catch (JSONException e) {
			appsPrefix = "未获取到数据，请稍后再试";
			appsText = "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_coupons_detail_dialog"));
		Intent intent = this.getIntent();
		String ticketId = intent.getStringExtra("ticketId");
		category = intent.getStringExtra("category");
		couponName = intent.getStringExtra("name");
		discountRate = intent.getStringExtra("rate");
		// Amounts arrive as integer strings in hundredths. A missing or non-numeric extra throws
		// NumberFormatException out of onCreate.
		reduceAmount = Integer.parseInt(intent.getStringExtra("reduceamount"));
		overAmount = Integer.parseInt(intent.getStringExtra("overamount"));
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		// enddate is in seconds and Date wants milliseconds. Formatting uses the device's default
		// time zone.
		endDate = dateFormat.format(new Date(Long.parseLong(intent.getStringExtra("enddate")) * 1000));
		// This pattern always gives two decimals: 1500 hundredths becomes "15.00" and 5 becomes
		// "0.05".
		priceFormat = new DecimalFormat("######0.00");
		parent = intent.getStringExtra("parent");
		// 礼券详情打点
		StatisticsReporter.detailStatistics(this, "coupondetail", parent);
		init();
		// The reply comes back through the handler as a Message, so the parsing and view updates
		// happen in handleMessage.
		ServerApi.getCouponsDetail(handler, ticketId);
	}

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2: // 获取详情失败
				// Code 4 only reaches the default case here, which does nothing.
				handler.sendEmptyMessage(4);
				appsView.setText("未获取到数据，请稍后再试");
				break;
			case 2023: // 获取详情成功
				readJsonToCouponsDetail((String) msg.obj);
				handler.sendEmptyMessage(1);
				break;
			case 1: // 显示详情
				handler.sendEmptyMessage(4);
				// A rate such as "85" shows as "8.5折", "5" as "0.5折".
				if(category.equals("discount"))
					rateView.setText(Integer.parseInt(discountRate) / 10D + "折");
				else if(category.equals("coupon"))
					rateView.setText("满"+priceFormat.format(overAmount/100.0) + "减" +priceFormat.format(reduceAmount/100.0));
				titleView.setText(couponName);
				validityView.setText("有效期至"+endDate);
				appsView.setText(appsPrefix + appsText);
				break;
			// Forwarded as code 2, so this code ends in the same retry hint.
			case 3026:
				handler.sendEmptyMessage(2);
				break;
			default:
				
				break;
			}
		};
	};
	
}
