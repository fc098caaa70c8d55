/*
 * Runs the two-step password reset screen. The resend button checks the phone format and asks the
 * server about the account, and responseHandler turns that reply into an SMS request whose result
 * also comes back to it. The next button checks the code and password locally, then resetPwd sends
 * them with the phone, and resetHandler reports the outcome. The phone number is captured only on
 * the resend click and reused by the reset call, so the SMS step has to come first. Both handlers
 * are created on the main thread, so their replies update the views and dialogs there.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.callback.TipsFinishedListener;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.SDKEditView;
import com.lorretra.xysdk.view.common.CountDownTimer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPassWordActivity extends Activity {
	/**
	 * Accepts 6 to 18 characters drawn from letters, digits, underscore, slash and dot: "abc_12"
	 * matches, "abc12" is too short and "abc-123" fails on the hyphen.
	 */
	Pattern passwordPattern = Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$");
	Matcher passwordMatcher;

	private LinearLayout nextButton, registerOutButton;
	private SDKEditView phoneInput, codeInput, passwordInput;// 手机、验证码、密码
	/**
	 * phone holds the number read at the last resend click; resetPwd and the stored account use
	 * that value even if the field is edited afterwards.
	 */
	private String phone, parentSource;
	private TextView resendButton;

	/**
	 * loadingDialog is made once in onCreate and reused; the other two are replaced each time a
	 * tip is shown, and onDestroy dismisses whichever instance is current.
	 */
	private HintDialog loadingDialog, errorDialog, tipsDialog;
	private CountDownTimer resendTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置状态
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		loadingDialog = new HintDialog(this, "XYSDKHintDialog");

		// parentSource tells which screen opened this one; back() and the reset success path test
		// it for "changepassword" to pick where to go, and it prefixes the click statistics tags.
		parentSource = getIntent().getStringExtra("parent");
		StatisticsReporter.detailStatistics(this, "forgetpassword",parentSource);
		// 加载布局
		setContentView(ResourceUtils.getIdByName(getApplicationContext(),
				"layout", "xysdk_forget_dialog"));

		// 找出组件
		nextButton = (LinearLayout) findViewById(ResourceUtils.getIdByName(
				getApplicationContext(), "id", "xysdk_user_next"));
		registerOutButton = (LinearLayout) findViewById(ResourceUtils
				.getIdByName(getApplicationContext(), "id",
						"xysdk_user_register_out"));

		phoneInput = (SDKEditView) findViewById(ResourceUtils.getIdByName(
				getApplicationContext(), "id", "xysdk_user_register_phone"));	
		LinearLayout codeInputLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(
				getApplicationContext(), "id", "xysdk_resend_btn_layout"));

		codeInput = (SDKEditView) findViewById(ResourceUtils.getIdByName(
				getApplicationContext(), "id", "xysdk_user_register_code"));
		passwordInput = (SDKEditView) findViewById(ResourceUtils.getIdByName(
				getApplicationContext(), "id", "xysdk_user_register_password"));

		resendButton = (TextView) findViewById(ResourceUtils.getIdByName(
				getApplicationContext(), "id", "xysdk_resend_btn"));

		resendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reading the field here fixes phone for the rest of the flow, including the later
				// reset request.
				phone = phoneInput.getText().toString();

				if (!SdkUtils.isPhoneNumber(phone)) {
					errorDialog = new HintDialog(ForgetPassWordActivity.this,"XYSDKHintDialog");
					errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "手机号格式输入错误", 1500, new TipsFinishedListener() {
						
						@Override
						public void onTipsFinished() {
							
						}
					});					
					return;
				}

				// The loading dialog stays up through the whole chain, because responseHandler
				// dismisses it in every branch except -2, which goes straight on to the SMS
				// request.
				loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
				checkAccount();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsReporter.clickStatistics(
						ForgetPassWordActivity.this, parentSource+"-forgetpassword", "20", "");
				
				// An empty code is reported before any password problem is checked.
				if (TextUtils.isEmpty(codeInput.getText()) ) {
					errorDialog = new HintDialog(ForgetPassWordActivity.this,"XYSDKHintDialog");
					errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "请输入手机验证码", 1500, new TipsFinishedListener() {
						
						@Override
						public void onTipsFinished() {
							
						}
					});
					return;
				}
				
				passwordMatcher = passwordPattern.matcher(passwordInput
						.getText().toString());
				
				// The isEmpty test adds nothing beyond the pattern, which already needs at least 6
				// characters.
				if (TextUtils.isEmpty(passwordInput.getText())
						|| !passwordMatcher.matches()) {
					errorDialog = new HintDialog(ForgetPassWordActivity.this,"XYSDKHintDialog");
					errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "密码必须由6~18位字母、数字组成", 1500, new TipsFinishedListener() {
						
						@Override
						public void onTipsFinished() {
							
						}
					});					
					return;
				}

				loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
				resetPwd();
			}
		});

		registerOutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * Returns to the user center (type 0) when opened from the change-password flow, otherwise to
	 * the login dialog; both targets are told the parent was "forgetpassword", and the click is
	 * reported as "98".
	 */
	private void back() {
		Intent intent;
		if (parentSource != null && parentSource.contains("changepassword")) {
			// 修改密码在用户中心
			intent = new Intent(this, SdkCenterActivity.class);
			intent.putExtra("type", 0);
		} else {
			intent = new Intent(this, LoginDialog.class);
		}
		intent.putExtra("parent", "forgetpassword");
		StatisticsReporter.clickStatistics(
				this, parentSource+"-forgetpassword", "98", "");
		startActivity(intent);
		finish();
	}

	/**
	 * Created during construction on the main thread, so messages are handled on the UI thread. It
	 * receives both the account check and the SMS send results: -2 triggers sendSmsRequest, whose
	 * result is posted back here, 153 is treated as a successful send, and every other code
	 * dismisses the loading dialog and shows an error tip.
	 */
	private Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				sendSmsRequest();
				break;

			case 153:
				loadingDialog.dismiss();
				// Moving focus to the code field sends the user on to the next input.
				phoneInput.clearFocus();
				codeInput.requestFocus();				
				
				tipsDialog = new HintDialog(ForgetPassWordActivity.this,"XYSDKHintDialog");
				tipsDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS,"短信发送成功", 1500, new TipsFinishedListener() {
					
					@Override
					public void onTipsFinished() {
						
					}
				});
				
				//60秒后才能重新发送
				resendTimer = new ResendCountdown(60000, 1000).start();
				break;

			default:
				loadingDialog.dismiss();
				// 0 and 404 get their own messages; every other code falls back to the
				// unknown-error text.
				String errorMsg = "";
				switch (msg.what) {
				case 0:
					errorMsg = "此手机账户不存在";
					break;

				case 404:
					errorMsg = "网络连接失败";
					break;
					
				default:
					errorMsg = "未知错误";
					break;
				}

				errorDialog = new HintDialog(ForgetPassWordActivity.this,"XYSDKHintDialog");
				errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, errorMsg, 1500, new TipsFinishedListener() {
					
					@Override
					public void onTipsFinished() {
						
					}
				});
				break;
			}
		}
	};

	/**
	 * Dismisses the loading dialog first for every result. On 0 the new password is saved locally
	 * and a success tip is shown; when the tip ends the activity finishes, and it reopens the
	 * login dialog unless it was entered from the change-password flow.
	 */
	private Handler resetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			loadingDialog.dismiss();
			switch (msg.what) {
			case 0:
				// Saves the captured phone with the result of get32MD5Str on the new password
				// rather than the raw text.
				AccountStorage.setAccountOrder(phone, SdkUtils
						.get32MD5Str(passwordInput.getText().toString()));

				tipsDialog = new HintDialog(ForgetPassWordActivity.this,"XYSDKHintDialog");
				tipsDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "修改成功", 1500, new TipsFinishedListener() {
					
					@Override
					public void onTipsFinished() {
						// When entered from change-password, finish alone returns to the screen
						// below instead of opening login.
						if (parentSource == null || !parentSource.contains("changepassword")) {
							Intent intent = new Intent(
									ForgetPassWordActivity.this,
									LoginDialog.class);
							intent.putExtra("parent", "forgetpassword");
							startActivity(intent);
						}
						finish();
					}
				});							
				break;

			default:				
				String errorMsg = "";
				// Codes -8, -3, 404 and -100 have their own messages here.
				switch (msg.what) {
				case -8:
					errorMsg = "短信验证错误";
					break;

				case -3:
					errorMsg = "注册失败";
					break;

				case 404:
					errorMsg = "网络连接失败";
					break;
					
				case -100:
					errorMsg = "未知错误";
					break;
				}

				errorDialog = new HintDialog(ForgetPassWordActivity.this,"XYSDKHintDialog");
				errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, errorMsg, 1500, new TipsFinishedListener() {
					
					@Override
					public void onTipsFinished() {
						
					}
				});
				break;
			}
		}
	};

	private void checkAccount() {
		// Sends the "check_account" tag and 1 with the captured phone; the reply arrives on
		// responseHandler.
		ServerApi.checkAccount(responseHandler, "check_account", phone, 1);
	}

	private void resetPwd() {
		ServerApi.resetPwd(resetHandler, passwordInput.getText().toString(),
				phone, codeInput.getText().toString());
	}

	private void sendSmsRequest() {
		// Requests an SMS of type "2" for the captured phone; the result goes to responseHandler,
		// where 153 starts the 60-second countdown.
		ServerApi.sendSms(responseHandler, phone, "2");
	}

	/**
	 * Started from responseHandler with 60000 ms in total and 1000 ms steps. Each tick disables
	 * the resend button and shows whole seconds left by integer division, so 59500 ms reads
	 * 已发送(59s); onFinish re-enables it in the accent colour.
	 */
	class ResendCountdown extends CountDownTimer {

		public ResendCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resendButton.setTextColor(Color.parseColor("#0DC5A0"));
			resendButton.setText("重新发送");
			resendButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			resendButton.setClickable(false);
			resendButton.setTextColor(Color.parseColor("#A0A0A0"));
			resendButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
		}
	}
	
	/**
	 * Cancelling the timer stops it from changing resendButton after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		
		if (tipsDialog != null) {
			tipsDialog.dismiss();
		}
		
		if (resendTimer != null) {
			resendTimer.cancel();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key is handled, and it takes the same route as the back
		// button; returning true consumes it so the default finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
