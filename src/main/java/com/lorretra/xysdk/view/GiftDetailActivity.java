/*
 * Shows the details of one gift bag in a full-screen, dialog-styled window whose width depends on
 * orientation. onCreate reads the game name, gift name and code from the intent, finds the views
 * in initView, then initData fetches the game's gift list from the server and binds the entry
 * whose name matches giftName. bindData fills the icon, title, remaining percentage, days left,
 * content, deadline and usage method. When a code was passed in, it also shows the code with a
 * copy-to-clipboard action.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.GameGiftEntity;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GiftDetailActivity extends Activity {

	private String parentSource;
	private String gameName;
	private String giftName;
	private String giftCode;
	private ImageLoaderManager imageLoader;
	private Context context;
	
	private LinearLayout backButton;
	private LinearLayout copyLayout;
	private LinearLayout codeLayout;
	private ImageView gameIcon;
	private TextView titleView;
	private TextView countView;
	private TextView timeView;
	private TextView codeView;
	private TextView contentView;
	private TextView deadlineView;
	private TextView methodView;
	
	private int orientation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		imageLoader = ImageLoaderManager.getInstance(this);
		// requestWindowFeature has to be called before setContentView, so the window is set up
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		orientation = this.getResources().getConfiguration().orientation;		

		// The theme is applied before setContentView so the layout is inflated with it.
		setTheme(ResourceUtils.getIdByName(this.getApplicationContext(), "style", "XYSDKFullHeightDialog"));

		setContentView(ResourceUtils.getIdByName(
				this.getApplicationContext(), "layout", "xysdk_detail_gift_landscape"));
		
		LinearLayout layout = (LinearLayout) findViewById(ResourceUtils.getIdByName(
				this.getApplicationContext(), "id", "xysdk_gift_details_landscape"));
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		// Example: a 1080-pixel-wide portrait screen gives a 720-pixel panel, and a 1920-pixel
		// landscape screen gives 960.
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			//横屏宽度为屏幕的一半
			params.width = dm.widthPixels/2;
		} else {
			//竖屏宽度为屏幕的2/3
			params.width = dm.widthPixels*2/3;
		}		
		layout.setLayoutParams(params);
		Intent intent = getIntent();
		parentSource = intent.getStringExtra("parent");
		gameName = intent.getStringExtra("gameName");
		giftName = intent.getStringExtra("giftName");
		// giftCode may be absent; bindData hides the code row in that case.
		giftCode = intent.getStringExtra("code");
		
		initView();
		StatisticsReporter.detailStatistics(context, "giftdetail", parentSource);
		// initData runs after initView because its callback binds into the views found there.
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Reported under "giftdetail" alone, without the parent prefix used by the copy click.
		StatisticsReporter.clickStatistics(
				this,"giftdetail", "98", "");
		finish();
	}

	//计算时间间隔
	private String betweenDays(Date endDate, Date nowDate) {
		// Counts whole days by truncating division: 36 hours left gives 1天, and 12 hours past the
		// end still gives 0天 because the quotient truncates toward zero; only a full day or more
		// past the end shows 已过期.
		long days = (endDate.getTime() - nowDate.getTime()) / (24 * 60 * 60 * 1000L);
		return days >= 0 ? days + "天" : "已过期";
	}


	private void initView() {
		backButton = (LinearLayout) findViewById(ResourceUtils.getIdByName(
				this.getApplicationContext(), "id", "xysdk_back_btn"));
		codeLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(
				this.getApplicationContext(), "id", "rl_show_code"));
		gameIcon = (ImageView) findViewById(ResourceUtils.getIdByName(
				this.getApplicationContext(), "id", "xysdk_game_icon"));
		titleView = (TextView) findViewById(ResourceUtils
				.getIdByName(this.getApplicationContext(), "id",
						"xysdk_gift_title"));
		countView = (TextView) findViewById(ResourceUtils
				.getIdByName(this.getApplicationContext(), "id",
						"xysdk_gift_count"));
		timeView = (TextView) findViewById(ResourceUtils.getIdByName(
				this.getApplicationContext(), "id", "xysdk_gift_time"));
		codeView = (TextView) findViewById(ResourceUtils.getIdByName(
				this.getApplicationContext(), "id", "xysdk_code_show"));
		copyLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(
				this.getApplicationContext(), "id", "xysdk_gift_copy"));
		contentView = (TextView) findViewById(ResourceUtils.getIdByName(
				this.getApplicationContext(), "id", "xysdk_gift_content"));
		deadlineView = (TextView) findViewById(ResourceUtils.getIdByName(
				this.getApplicationContext(), "id", "xysdk_deadline_date"));
		methodView = (TextView) findViewById(ResourceUtils.getIdByName(
				this.getApplicationContext(), "id", "xysdk_method"));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	/**
	 * 绑定数据
	 */
	private void bindData (final GameGiftEntity.NameBean nameBean) {
		imageLoader.displayImage(gameIcon, nameBean.getIcon());
		titleView.setText(nameBean.getGame_name() + " [" + nameBean.getName() + "]");
		// Remaining share as a percentage; with integer values, 25 left of 200 gives 12%, with the
		// fraction dropped.
		countView.setText(nameBean.getLeft() * 100 / nameBean.getTotal() + "%");

		// A code made only of whitespace counts as no code, so the row is hidden.
		if (giftCode == null || giftCode.trim().equals("")
				|| giftCode.trim().length() == 0) {
			codeLayout.setVisibility(View.GONE);
		} else {
			codeLayout.setVisibility(View.VISIBLE);
			codeView.setText(giftCode);
		}

		// A date that fails to parse is only logged; timeView keeps its layout text and the
		// remaining fields are still filled.
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date nowDate = new Date(System.currentTimeMillis());
			timeView.setText(betweenDays(df.parse(nameBean.getDate()),
					nowDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		contentView.setText(nameBean.getContent());
		deadlineView.setText(nameBean.getDate());
		methodView.setText(nameBean.getMethod());

		copyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns without reporting or copying when there is no code.
				if (giftCode == null || giftCode.equals("")) {
					return;
				}
				
				if (giftCode.length() == 0) {
					return;
				}
				
				StatisticsReporter.clickStatistics(
						context, parentSource+"-giftdetail", "13", "");
				
				// android.content.ClipboardManager.setText puts the code on the system clipboard
				// as plain text.
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(giftCode);
				Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void initData () {
		
		ServerApi.getGiftbagDetail(gameName, new ResultCallback<GameGiftEntity>() {
			
			@Override
			public void onSuccess(GameGiftEntity result) {
				
				// With a missing or empty list nothing is bound, and the views keep their inflated
				// contents.
				if (result.getName() == null || result.getName().size() == 0) {
					return;
				} else {
					for (final GameGiftEntity.NameBean nameBean : result.getName()) {
						// The first entry whose name equals giftName is used and later ones are
						// ignored; binding is posted with runOnUiThread because it updates views.
						if (nameBean.getName().equals(giftName)) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									bindData(nameBean);
								}
							});
							return;
						}
					}
				}
			}
			
			// Failures are ignored, so the views stay as inflated.
			@Override
			public void onFailure(int code, String message) {
				
			}
		});
	}
}
