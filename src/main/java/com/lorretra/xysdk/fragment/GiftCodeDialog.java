/*
 * Shows a dialog for claiming a gift code. newInstance packs the gift fields into the arguments
 * and shows the dialog at once. getParameter reads the arguments back, initView finds the views
 * and initData fills them and wires the clicks; initData uses the views from initView, so initView
 * must have run first. The action button works in two modes, told apart by its current label. With
 * the get-gift label it checks login and the typed captcha, disables itself and calls
 * requestGiftCode; a returned code collapses the form to the code row and switches the label, so
 * the next click copies the code to the clipboard. captchaCode is the token behind the captcha
 * image on screen and goes with every request.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.bean.GameGiftEntity;
import com.lorretra.xysdk.bean.GiftResultCode;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.Random;

public class GiftCodeDialog extends BaseDialogFragment {

    private TextView titleView;
    private TextView closeButton;

    private LinearLayout giftNameContainer;
    private TextView giftNameText;

    private LinearLayout giftContentContainer;
    private TextView giftContentText;

    private LinearLayout giftDateContainer;
    private TextView giftDateText;

    private LinearLayout giftCodeContainer;
    private TextView giftCodeText;

    private TextView giftMethodText;

    private LinearLayout captchaContainer;
    private EditText captchaInput;
    private ImageView captchaImage;
    private TextView actionButton;

    private String giftName;
    private String giftId;
    private String gameName;
    private String giftDate;
    private String giftContent;
    private String giftMethod;

    /**
     * Only used by initModule, which joins it with a fixed suffix to form this dialog's module
     * name.
     */
    private String openFromModule;

    private ImageLoaderManager imageLoader;
    /**
     * Each resetCaptcha replaces this token. The same value builds the image URL and is sent with
     * the typed text, so the request always pairs the input with the image currently shown.
     */
    private String captchaCode;

    public interface OnBtnClickListener {
        void onBtnClick(String cdkey);
    }

    /**
     * Told the claimed code on success, or an empty string on failure; it stays null unless
     * setOnBtnClickListener is called.
     */
    private OnBtnClickListener clickListener;

    /**
     * Undoes the setClickable(false) done before the request. Each callback path that still has a
     * context calls this, so the button is usable again once a response arrives.
     */
    private void enableBtnAndTips(final String tips) {
        actionButton.setClickable(true);
        TipsHelper.showCenterTips(getContext(), tips);
    }

    /**
     * Each character is chosen by nextInt(62), an index from 0 to 61 into the 62-character
     * alphabet, so length 8 gives 62^8 possible tokens.
     */
    private String getRandomString(int length) {
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random=new Random();
        StringBuilder sb=new StringBuilder();
        for(int i=0 ;i<length;i++){
            int number=random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Convenience overload. The bean's gift id is passed as giftId, and that value is what
     * requestGiftCode later receives.
     */
    public static GiftCodeDialog newInstance(FragmentActivity activity, GameGiftEntity.NameBean giftBean, String openFromModule) {
        return GiftCodeDialog.newInstance(activity,
                giftBean.getName(),
                giftBean.getGiftId(),
                giftBean.getGame_name(),
                giftBean.getDate(),
                giftBean.getContent(),
                giftBean.getMethod(),
                openFromModule);
    }

    public static GiftCodeDialog newInstance(FragmentActivity activity,
                                             String giftName,
                                             String giftId,
                                             String gameName,
                                             String giftDate,
                                             String giftContent,
                                             String giftMethod,
                                             String openFromModule) {
        // The gift id goes in under the key "game_id", and getParameter reads that same key back
        // into giftId, so the two keys must change together.
        Bundle args = new Bundle();
        args.putString("name", giftName);
        args.putString("game_id", giftId);
        args.putString("game_name", gameName);
        args.putString("date", giftDate);
        args.putString("content", giftContent);
        args.putString("method", giftMethod);
        args.putString("open_from_module", openFromModule);
        GiftCodeDialog dialog = new GiftCodeDialog();
        dialog.setArguments(args);
        // The dialog is already shown when it is returned, so a listener set on the result only
        // hears responses that arrive after it is set; the callbacks check for null.
        dialog.show(activity.getSupportFragmentManager(), "gift_code");
        return dialog;
    }

    private void resetCaptcha() {
        // Returns early while the captcha view is not yet found; otherwise a fresh token and image
        // replace the old pair.
        if (captchaImage == null) {
            return;
        }

        captchaCode = getRandomString(8);
        imageLoader.displayImage(captchaImage, ServerApi.getImageCaptcha(captchaCode));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resetCaptcha relies on this loader, so it must be set before initData runs.
        imageLoader = ImageLoaderManager.getInstance(getContext());
    }

    @Override
    protected void getParameter(Bundle arg) {
        giftName = arg.getString("name");
        giftId = arg.getString("game_id");
        gameName = arg.getString("game_name");
        giftDate = arg.getString("date");
        giftContent = arg.getString("content");
        giftMethod = arg.getString("method");
        openFromModule = arg.getString("open_from_module");
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // For example, "Game" and "Gift" show as "Game — Gift"; a null field prints as "null".
        giftNameText.setText(gameName + " — " + giftName);
        giftContentText.setText(giftContent);
        giftDateText.setText(giftDate);
        giftMethodText.setText(giftMethod);
        // Loads the first captcha image and token before the user can submit.
        resetCaptcha();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btnName = TextFormatter.getString(GiftCodeDialog.this.getContext(), "xy_btn_copy_gift_code");
                // The mode is decided by comparing the button text with string resources. Changing
                // those labels or the text set on success changes which branch runs.
                if (btnName.equals(actionButton.getText().toString())) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(giftCodeText.getText().toString());

                    TipsHelper.showCenterTips(getContext(), TextFormatter.getString(GiftCodeDialog.this.getContext(), "xy_tips_copy_success"));
                } else if (TextFormatter.getString(GiftCodeDialog.this.getContext(), "xy_btn_get_gift").equals(actionButton.getText().toString())) {
                    // Login is checked before the captcha, so a logged-out user only sees the
                    // login tip.
                    if (!XYSDK.checkLoginStatus()) {
                        TipsHelper.showCenterTips(getContext(), TextFormatter.getString(GiftCodeDialog.this.getContext(), "xy_tips_pls_login"));
                        return;
                    } else if (captchaInput.getText().toString().isEmpty()) {
                        TipsHelper.showCenterTips(getContext(), TextFormatter.getString(GiftCodeDialog.this.getContext(), "xy_input_hint_captcha"));
                        return;
                    }

                    // Blocks repeated taps while the request is in flight; enableBtnAndTips
                    // re-enables the button from the response.
                    actionButton.setClickable(false);
                    ServerApi.requestGiftCode(giftId, captchaInput.getText().toString(),
                            captchaCode, "", new ResultCallback<GiftResultCode.CodeBean>() {
                                @Override
                                public void onFailure(int code, String msg) {
                                    // Callbacks may arrive off the main thread, so the view
                                    // changes are posted to the UI thread; a dialog closed
                                    // meanwhile is left alone.
                                    SdkState.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getContext() == null) {
                                                return;
                                            }
                                            // A failed request makes the old captcha useless, so a
                                            // new one is fetched before the user retries.
                                            resetCaptcha();
                                            enableBtnAndTips(TextFormatter.getString(GiftCodeDialog.this.getContext(), "xy_tips_captcha_error"));
                                            // Failure reaches the listener as an empty code, the
                                            // same value callers get when no code was claimed.
                                            if (clickListener != null) {
                                                clickListener.onBtnClick("");
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(final GiftResultCode.CodeBean result) {
                                    SdkState.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getContext() == null) {
                                                return;
                                            }
                                            // The captcha-error text is the default tip. It is
                                            // kept when the result is null, or when the code is
                                            // empty and the server sends no message.
                                            String tips = TextFormatter.getString(GiftCodeDialog.this.getContext(), "xy_tips_captcha_error");
                                            if (result != null) {
                                                // An empty code shows the server message (or the
                                                // default tip when it is empty too) and keeps the
                                                // form for another try.
                                                if (TextUtils.isEmpty(result.getCode())) {
                                                    resetCaptcha();
                                                    if (!TextUtils.isEmpty(result.getMsg())) {
                                                        tips = result.getMsg();
                                                    }
                                                    enableBtnAndTips(tips);
                                                    return;
                                                }
                                                // A non-empty code counts as a successful claim, and
                                                // the tip switches to the success text.
                                                tips = TextFormatter.getString(GiftCodeDialog.this.getContext(), "xy_tips_captcha_success");

                                                enableBtnAndTips(tips);

                                                titleView.setText(TextFormatter.getString(GiftCodeDialog.this.getContext(), "xy_tips_receive_success"));

                                                // Hides the name, content, date and captcha rows and
                                                // shows only the code row.
                                                giftNameContainer.setVisibility(View.GONE);
                                                giftContentContainer.setVisibility(View.GONE);
                                                giftDateContainer.setVisibility(View.GONE);
                                                captchaContainer.setVisibility(View.GONE);
                                                giftCodeContainer.setVisibility(View.VISIBLE);

                                                giftCodeText.setText(result.getCode());

                                                // Setting the copy label flips the click handler
                                                // into copy mode, so the button cannot send a second
                                                // claim.
                                                actionButton.setText(TextFormatter.getString(getContext(), "xy_btn_copy_gift_code"));
                                                if (clickListener != null) {
                                                    clickListener.onBtnClick(result.getCode());
                                                }
                                            } else {
                                                // A null result is handled like a failure: new
                                                // captcha, default tip, button re-enabled, but the
                                                // listener is not called.
                                                resetCaptcha();
                                                enableBtnAndTips(tips);
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        });
        // Tapping the image fetches a new token and image, in case the current one is hard to
        // read.
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCaptcha();
            }
        });
    }

    @Override
    protected String initModule() {
        // For example, "gift_list" gives "gift_list-gift_detail_code"; a null module gives
        // "null-gift_detail_code".
        return openFromModule + "-" + "gift_detail_code";
    }

    @Override
    protected View initView() {
        // Each view is looked up by its resource name at run time through ResourceUtils. A name
        // missing from the layout gives null, which initData would then dereference.
        titleView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_title"));
        closeButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        giftNameContainer = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_gift_name"));
        giftNameText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_gift_name"));
        giftContentContainer = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_gift_content"));
        giftContentText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_gift_content"));
        giftDateContainer = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_gift_date"));
        giftDateText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_gift_date"));
        giftCodeContainer = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_gift_code"));
        giftCodeText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_gift_code"));
        giftMethodText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_gift_method"));
        captchaContainer = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_gift_captcha"));
        captchaInput = (EditText) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "et_captcha"));
        captchaImage = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "iv_captcha"));
        actionButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "btn"));
        return rootView;
    }

    @Override
    protected int initWindowHeight() {
        // The height wraps its content, so collapsing rows on success shrinks the dialog.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int initWindowWidth() {
        // The width comes from a named dimension resource, not a fixed number.
        return getPx("xy_frg_gift_code_width");
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(getContext(), "xy_fragment_gift_code");
    }

    /**
     * Set this after newInstance returns; responses before then are not reported.
     */
    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.clickListener = listener;
    }
}
