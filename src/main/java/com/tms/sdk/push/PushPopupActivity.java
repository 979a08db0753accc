/*
 * Shows an incoming push message as a popup activity, either built in code from PopupConfig
 * settings or inflated from a configured XML layout. onCreate loads the settings, sizes the popup
 * to 80% of the screen's shorter side, registers a content-update receiver and calls showPopup.
 * showPopup runs again from onNewIntent. It rebuilds the view as a TextView for text messages or a
 * WebView for types H and L, and restarts a countdown that finishes the activity. Buttons run
 * PopupConfig click actions by index. Touching the web content resets the countdown and routes
 * later link navigation to PopupConfig's link action.
 */
package com.tms.sdk.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tms.sdk.core.common.util.DisplayUtils;
import tms.sdk.core.common.util.PopupConfig;
import tms.sdk.core.common.util.PrefReader;
import tms.sdk.core.common.util.StringUtils;
import tms.sdk.core.common.util.TmsLogBridge;
import tms.sdk.core.common.util.TmsUtils;
import tms.sdk.core.model.PushMessage;

import java.util.Timer;
import java.util.TimerTask;

public class PushPopupActivity extends Activity {
    /**
     * Points at the live activity from onCreate until onDestroy clears it.
     */
    private static Activity instance;

    private LayoutInflater inflater = null;
    private Context context = null;

    /**
     * Labels for code-built buttons, indexed like buttonResIds; filled by loadPopupSettings only
     * on the code-built path.
     */
    private String[] buttonTexts = null;

    private RelativeLayout rootLayout = null;
    /**
     * Scratch LayoutParams shared by every builder method. Each method replaces it before use, so
     * no method may rely on the value another one left behind.
     */
    private LayoutParams layoutParams = null;
    private WebView webView = null;
    private TextView textView = null;
    private PushMessage pushData = null;
    private Timer timer = null;

    private int[] buttonResIds = null;

    /**
     * Number of buttons createButtonBar makes for text messages; richButtonCount is used instead
     * for H and L messages.
     */
    private int textButtonCount = 0;
    private int richButtonCount = 0;
    /**
     * Popup width in pixels, 80% of the shorter screen side; also the base for fixed button
     * widths.
     */
    private int popupWidth = 0;
    /**
     * Display time in milliseconds read from the push_popup_showing_time preference, 0 when the
     * preference is empty.
     */
    private int showingTime = 0;
    /**
     * Counts down by 1000 on the Timer thread and is reset by touches on the UI thread, so it is
     * volatile to keep both threads seeing the latest value.
     */
    private volatile int remainingTime = 0;

    private PopupConfig popupConfig = null;

    /**
     * Label placed inside an image-backed button when PopupConfig asks for button text. Colour and
     * size come from the button settings, so the colour string must be parseable by
     * Color.parseColor.
     */
    private View createTextView(String str) {

        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        textView.setText(str);
        textView.setTextColor(Color.parseColor(popupConfig.getButtonTextColor()));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(popupConfig.getButtonTextSize());

        return textView;
    }

    /**
     * Builds the horizontal bottom bar. A background colour key takes precedence over a background
     * resource key when both exist. With a button count of 0 the bar is still returned, empty, and
     * the callers still add it.
     */
    private View createButtonBar() {
        final LinearLayout buttonBarLayout = new LinearLayout(context);

        layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        buttonBarLayout.setLayoutParams(layoutParams);
        buttonBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonBarLayout.setGravity(Gravity.CENTER);

        if (popupConfig.settings.containsKey("bottom_Background_color")) {
            buttonBarLayout.setBackgroundColor(Color.parseColor(popupConfig.getBottomBackgroundColor()));
        } else if (popupConfig.settings.containsKey("bottom_Background_res_id")) {
            buttonBarLayout.setBackgroundResource(popupConfig.getBottomBackgroundResId());
        }

        int buttonCount = 0;
        if ("H".equals(pushData.msgType) || "L".equals(pushData.msgType)) {
            buttonCount = richButtonCount;
        } else {
            buttonCount = textButtonCount;
        }

        final LinearLayout buttons[] = new LinearLayout[buttonCount];

        if (buttonCount != 0) {
            for (int i = 0; i < buttonCount; i++) {
                String buttonText = "";
                try {
                    // A null label array or one shorter than the button count gives an empty label
                    // instead of aborting the whole bar.
                    buttonText = buttonTexts[i];
                } catch (NullPointerException e) {
                    TmsLogBridge.debug(e.getMessage());
                } catch (IndexOutOfBoundsException e) {
                    TmsLogBridge.debug(e.getMessage());
                }
                buttons[i] = (LinearLayout) createButton(buttonText, i, buttonCount);
                buttonBarLayout.addView(buttons[i]);
            }
        }

        return buttonBarLayout;
    }

    /**
     * Builds one button container for position index. With exactly two buttons, both share the row
     * by equal weight. With any other count, each gets a fixed width of half the popup, e.g. 432
     * px for an 864 px popup.
     */
    private View createButton(String buttonText, final int index, int buttonCount) {

        LinearLayout button = new LinearLayout(context);

        if (buttonCount == 2) {
            layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 50;
        } else {
            layoutParams = new LayoutParams(popupWidth / 2, LayoutParams.WRAP_CONTENT);
        }

        layoutParams.setMargins(15, 15, 15, 15);
        button.setLayoutParams(layoutParams);

        // the click listener goes on the container when it carries the button image, otherwise on the Button
        View view;
        // With bottom_btn_res_id configured, buttonResIds must hold an entry for every index up to
        // buttonCount - 1.
        if (popupConfig.settings.containsKey("bottom_btn_res_id")) {
            button.setBackgroundResource(buttonResIds[index]);

            if (popupConfig.isButtonTextShown()) {
                button.addView(createTextView(buttonText));
            }
            view = button;
        } else {
            Button textButton = new Button(context);
            view = textButton;
            textButton.setText(buttonText);
            button.addView(textButton, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // index is captured by the listener, so a click runs the configured action at the same
        // position: the rich list for H and L, the text list otherwise.
        if ("H".equals(pushData.msgType) || "L".equals(pushData.msgType)) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupConfig.getRichButtonClick(index).execute();
                }
            });
        } else {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupConfig.getTextButtonClick(index).execute();
                }
            });
        }

        return button;
    }

    /**
     * On API levels above JELLY_BEAN, removes the exact substring ", target-densitydpi=device-dpi"
     * from the HTML; other spellings are left untouched. Example: "width=device-width,
     * target-densitydpi=device-dpi" becomes "width=device-width". On older levels the content is
     * returned unchanged.
     */
    private String stripTargetDensity(String curContent) {

        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (curContent.indexOf("target-densitydpi") != -1) {
                curContent = curContent.replace(", target-densitydpi=device-dpi", "");
            }
        }

        return curContent;
    }

    /**
     * Copies button counts, resources and labels from PopupConfig. It must run before
     * createButtonBar and createButton read these fields, which showPopup ensures on the
     * code-built path.
     */
    private void loadPopupSettings() {

        this.textButtonCount = popupConfig.getTextButtonCount();
        this.richButtonCount = popupConfig.getRichButtonCount();
        this.buttonResIds = popupConfig.getButtonResIds();
        this.buttonTexts = popupConfig.getButtonTexts();
    }

    /**
     * Stacks an optional top view, the WebView, a progress bar and the button bar vertically. The
     * WebView and the progress bar share the same weight-1 LayoutParams instance.
     */
    private View getRichPopup(String data) {

        TmsLogBridge.info("getRichPopup");

        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        LinearLayout popupRootLayout = new LinearLayout(this.context);

        popupRootLayout.setOrientation(LinearLayout.VERTICAL);
        popupRootLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        if (popupConfig.settings.containsKey("content_background_color")) {
            popupRootLayout.setBackgroundColor(Color.parseColor(popupConfig.getContentBackgroundColor()));
        } else if (popupConfig.settings.containsKey("content_background_res_id")) {
            popupRootLayout.setBackgroundResource(popupConfig.getContentBackgroundResId());
        }

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // this.webView is assigned before setupWebView, which configures the field rather than
        // taking the view as a parameter.
        this.webView = new WebView(this.context);
        this.webView.setLayoutParams(layoutParams);

        final ProgressBar progressbar = new ProgressBar(this.context, null,
                android.R.attr.progressBarStyleHorizontal);

        // The bar shows half progress until the first WebChromeClient callback replaces it.
        progressbar.setProgress(50);
        progressbar.setLayoutParams(layoutParams);

        setupWebView(progressbar, data);

        if (popupConfig.isTopShown()) {
            popupRootLayout.addView(createTopView());
        }

        popupRootLayout.addView(this.webView);
        popupRootLayout.addView(progressbar);
        popupRootLayout.addView(createButtonBar());

        return popupRootLayout;
    }

    /**
     * Builds a text popup with an optional top view, the message text and the button bar. Content
     * text defaults to black when no colour is configured, and a null isTopShown counts as false.
     */
    private View getTextPopup(String message) {
        TmsLogBridge.info("getTextPopup");

        LinearLayout popupRootLayout = new LinearLayout(this.context);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        popupRootLayout.setOrientation(LinearLayout.VERTICAL);
        popupRootLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        if (popupConfig.settings.containsKey("content_background_color")) {
            popupRootLayout.setBackgroundColor(Color.parseColor(popupConfig.getContentBackgroundColor()));
        } else if (popupConfig.settings.containsKey("content_background_res_id")) {
            popupRootLayout.setBackgroundResource(popupConfig.getContentBackgroundResId());
        }

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, 15, 15, 15);
        this.textView = new TextView(this.context);
        this.textView.setLayoutParams(layoutParams);

        int textContentThemeColor = Color.BLACK;
        if (popupConfig.getContentTextColor() != null) {
            textContentThemeColor = Color.parseColor(popupConfig.getContentTextColor());
        }
        this.textView.setTextColor(textContentThemeColor);
        this.textView.setTextSize(popupConfig.getContentTextSize());
        this.textView.setText(message);

        Boolean showTopFlag = popupConfig.isTopShown();
        if (showTopFlag == null) {
            showTopFlag = false;
        }

        if (showTopFlag) {
            popupRootLayout.addView(createTopView());
        }

        popupRootLayout.addView(this.textView);
        popupRootLayout.addView(createButtonBar());

        return popupRootLayout;
    }

    /**
     * Returns a padded container holding a text header or an image header, chosen by getTopType.
     * Any other type, including null, returns the empty but still styled container.
     */
    private View createTopView() {
        LinearLayout topLayout = new LinearLayout(this.context);
        layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setLayoutParams(layoutParams);
        topLayout.setPadding(15, 15, 15, 15);

        if (popupConfig.settings.containsKey("top_background_color")) {
            topLayout.setBackgroundColor(Color.parseColor(popupConfig.getTopBackgroundColor()));
        } else if (popupConfig.settings.containsKey("top_background_res_id")) {
            topLayout.setBackgroundResource(popupConfig.getTopBackgroundResId());
        }

        layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        View topView = null;
        if ("text".equals(popupConfig.getTopType())) {
            topView = new TextView(this.context);
            topView.setLayoutParams(layoutParams);
            ((TextView) topView).setGravity(Gravity.CENTER);
            ((TextView) topView).setTextColor(Color.parseColor(popupConfig.getTopTextColor()));
            ((TextView) topView).setTextSize(popupConfig.getTopTextSize());
            ((TextView) topView).setText(popupConfig.getTopText());

        } else if ("image".equals(popupConfig.getTopType())) {
            topView = new ImageView(this.context);
            topView.setLayoutParams(layoutParams);
            ((ImageView) topView).setScaleType(ImageView.ScaleType.FIT_CENTER);
            ((ImageView) topView).setImageResource(popupConfig.getTopImageResId());
        } else {
            return topLayout;
        }

        topLayout.addView(topView);

        return topLayout;
    }

    /**
     * Looks up the progress bar and WebView by the ids ContentProgressBar and ContentWebView in
     * the inflated layout, then wires every configured rich button. The types and ids arrays are
     * read in parallel, so the ids array needs at least as many entries as the types array. The
     * view found for entry i runs rich action i on click.
     */
    private void getXMLRichPopup(View popupView, String data) {

        TmsLogBridge.info("getXMLRichPopup");

        final ProgressBar progressbar = (ProgressBar) this.popupConfig.findCustomView(popupView,
                4, "ContentProgressBar");

        this.webView = (WebView) this.popupConfig.findCustomView(popupView,
                3, "ContentWebView");

        setupWebView(progressbar, data);

        String[] customButtonTypes = popupConfig.getRichButtonTypes();
        String[] buttonIds = popupConfig.getRichButtonIds();

        for (int i = 0; i < customButtonTypes.length; i++) {
            final int buttonIndex = i;
            String buttonTypeId = customButtonTypes[i];
            String buttonId = buttonIds[i];

            View view = this.popupConfig.findCustomView(popupView,
                    this.popupConfig.getViewType(buttonTypeId), buttonId);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupConfig.getRichButtonClick(buttonIndex).execute();
                }
            });
        }
    }

    /**
     * Text counterpart of getXMLRichPopup: fills ContentTextView with the message and wires each
     * configured text button to text action i.
     */
    private void getXMLTextPopup(View popupView, String message) {

        TmsLogBridge.info("getXMLTextPopup");

        this.textView = (TextView) this.popupConfig.findCustomView(popupView,
                1, "ContentTextView");
        this.textView.setText(message);

        String[] customButtonTypes = popupConfig.getTextButtonTypes();
        String[] buttonIds = popupConfig.getTextButtonIds();

        for (int i = 0; i < customButtonTypes.length; i++) {
            final int buttonIndex = i;
            String buttonTypeId = customButtonTypes[i];
            String buttonId = buttonIds[i];

            View view = this.popupConfig.findCustomView(popupView,
                    this.popupConfig.getViewType(buttonTypeId), buttonId);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupConfig.getTextButtonClick(buttonIndex).execute();
                }
            });
        }
    }

    /**
     * Configures this.webView, which must already be assigned, and posts the content load to the
     * UI thread. The progress bar passed in tracks loading.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(final ProgressBar progressbar, final String curContent) {

        // Clears cache, history and form data so nothing from a previous load remains in this
        // WebView.
        this.webView.clearCache(true);
        this.webView.clearHistory();
        this.webView.clearFormData();
        this.webView.setBackgroundColor(android.R.style.Theme_Translucent);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = this.webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(PluginState.ON);

        // Initial client: URLs starting with tms: are consumed (returning true stops the load),
        // while all others load inside the WebView.
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TmsLogBridge.debug("webViewClient:url=" + url);

                if (url.startsWith("tms:")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        this.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressbar.setProgress(newProgress);
                // The bar is hidden once loading reaches 100 and is never shown again for this
                // WebView.
                if (newProgress >= 100) {
                    progressbar.setVisibility(View.GONE);
                }
            }
        });

        TmsScriptInterface tmsInterface = new TmsScriptInterface(this.context);
        // Exposes TmsScriptInterface to page scripts as the global object tms.
        this.webView.addJavascriptInterface(tmsInterface, "tms");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only an L message whose content starts with http loads as a URL. Everything else
                // is treated as HTML: the TmsUtils suffix is appended, the density key is
                // stripped, and the result loads with the fixed tms: base URL so relative
                // references resolve against it.
                if ("L".equals(pushData.msgType) && curContent.startsWith("http")) {
                    PushPopupActivity.this.webView.loadUrl(curContent);
                } else {
                    String param = TmsUtils.getContentSuffix(context);

                    PushPopupActivity.this.webView.loadDataWithBaseURL("tms://sdk.example/",
                            stripTargetDensity(curContent + param), "text/html", "utf-8", null);
                }
            }
        });

        this.webView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch pushes the countdown back to the full showingTime, extending the popup
                // while the user interacts.
                if (remainingTime < showingTime) {
                    remainingTime = showingTime;
                }

                int action = event.getAction();
                // On every action except MOVE, the client is replaced so later navigations, tms:
                // links included, go to PopupConfig's link action and never load in the WebView.
                // Returning false still lets the WebView handle the touch itself.
                if (action != MotionEvent.ACTION_MOVE) {
                    ((WebView) v).setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            TmsLogBridge.debug("webViewClient:url=" + url);
                            popupConfig.setLinkUrl(url);
                            popupConfig.getLinkAction().open();
                            return true;
                        }
                    });
                }
                return false;
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Lets the popup appear above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = this;
        this.popupConfig = new PopupConfig();
        this.popupConfig.setContext(this.context);
        // Settings must be loaded before showPopup, because every builder checks settings keys.
        this.popupConfig.settings = this.popupConfig.loadSettings();

        instance = this;

        this.popupConfig.setActivity(this);

        int[] displayMetrics = DisplayUtils.getScreenSize(this);
        int displayWidth = displayMetrics[0];
        int displayHeight = displayMetrics[1];

        // Using the shorter side keeps the width the same in both orientations: 1080x1920 gives
        // round(1080 * 0.8) = 864.
        double shortSide = displayWidth < displayHeight ? displayWidth : displayHeight;
        this.popupWidth = (int) Math.round(shortSide * 0.8);

        /* rootLayout */
        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT));
        this.rootLayout.setGravity(Gravity.CENTER);
        this.rootLayout.setPadding(50, 50, 50, 50);

        timer = new Timer();

        /*
         * 푸시 팝업의 유지시간 셋팅
         */
        if (!StringUtils.isEmpty(PrefReader.read(this.context,
                "push_popup_showing_time"))) {
            // The stored preference string is parsed as the display time in milliseconds.
            showingTime =
                    Integer.valueOf(PrefReader.read(this.context,
                            "push_popup_showing_time"));
        }

        /*
         * 다른 푸시가 들어와 메세지나 html이 변경되면 메세지 변경
         */
        ContextCompat.registerReceiver(context, this.popupChangeReceiver,
                new IntentFilter("receiver_popup_change"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // showPopup fills rootLayout before setContentView makes it visible.
        showPopup(getIntent());
        setContentView(this.rootLayout);
    }

    @Override
    public void onDestroy() {
        // Loads empty data to stop the page, unregisters the receiver registered in onCreate, and
        // cancels the countdown so its thread cannot call finish on a destroyed activity.
        super.onDestroy();
        if (this.webView != null) {
            this.webView.loadData("", "Text/html", "UTF8");
        }
        context.unregisterReceiver(this.popupChangeReceiver);
        timer.cancel();
        instance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity is reused for a new push. setIntent keeps getIntent current, and showPopup
        // rebuilds the view and restarts the countdown.
        super.onNewIntent(intent);
        setIntent(intent);
        showPopup(intent);
    }

    @Override
    protected void onResume() {
        // WebView.onResume is invoked by reflection. Any exception, including one from a null
        // webView, is swallowed so the activity still resumes.
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume")
                    .invoke(this.webView);
            this.webView.resumeTimers();
        } catch (Exception e) {
        }

        super.onResume();

        // Zero resources disable the enter and exit animation.
        this.overridePendingTransition(0, 0);
    }

    public void showPopup(Intent intent) {
        if (intent == null) {
            TmsLogBridge.debug("PushPopupActivity : getIntent is null!");
            return;
        }

        // pushData is replaced first because every builder below reads msgType from it.
        this.pushData = new PushMessage(intent.getExtras());
        TmsLogBridge.info(this.pushData + "");
        popupConfig.setMsgId(this.pushData.msgId);
        // A null setting falls back to the code-built popup.
        Boolean useXMLPopupFlag = popupConfig.isXmlLayout();

        if (useXMLPopupFlag == null) {
            useXMLPopupFlag = false;
        }

        View popupView;
        if (useXMLPopupFlag) {
            int popupLayoutId;
            // Get XML Popup Layout
            if ("H".equals(this.pushData.msgType)
                    || "L".equals(this.pushData.msgType)) {
                popupLayoutId = this.popupConfig.getRichLayoutId();
                popupView = this.inflater.inflate(popupLayoutId, null);
                getXMLRichPopup(popupView, this.pushData.content);
            } else {
                popupLayoutId = this.popupConfig.getTextLayoutId();
                popupView = this.inflater.inflate(popupLayoutId, null);
                getXMLTextPopup(popupView, this.pushData.message);
            }
        } else {
            loadPopupSettings();
            LinearLayout linearLayout = new LinearLayout(this.context);
            popupView = linearLayout;
            layoutParams = new LayoutParams(this.popupWidth, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            if (popupConfig.settings.containsKey("popup_background_color")) {
                linearLayout.setBackgroundColor(Color.parseColor(popupConfig.getPopupBackgroundColor()));
            } else if (popupConfig.settings.containsKey("popup_background_res_id")) {
                linearLayout.setBackgroundResource(popupConfig.getPopupBackgroundResId());
            }

            if ("H".equals(this.pushData.msgType)
                    || "L".equals(this.pushData.msgType)) {
                linearLayout.addView(getRichPopup(this.pushData.content));
            } else {
                linearLayout.addView(getTextPopup(this.pushData.message));
            }
        }

        // The previous popup is removed first, so a new intent replaces the content instead of
        // stacking a second popup.
        this.rootLayout.removeAllViews();
        this.rootLayout.addView(popupView);

        // Trace with showingTime 3000: the task runs at 0, 1, 2 and 3 s, taking remainingTime to
        // 2000, 1000, 0 and -1000, then finishes at about 4 s. A showingTime of 0 finishes after
        // about 1 s.
        remainingTime = showingTime;

        // A cancelled Timer cannot schedule again, so the old one is discarded and a new one
        // created for each popup.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (remainingTime > -1) {
                    remainingTime = remainingTime - 1000;
                } else {
                    timer.cancel();
                    PushPopupActivity.this.finish();
                }
            }
        }, 0, 1000);
    }

    /**
     * Handles receiver_popup_change broadcasts. It replaces pushData and updates the existing
     * content in place, without rebuilding the layout or restarting the countdown. A T message
     * only updates an existing TextView, while H or L clears and reloads an existing WebView. When
     * the matching view was never built, nothing changes on screen.
     */
    BroadcastReceiver popupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pushData = new PushMessage(intent.getExtras());

            // new Handler() binds to the thread running onReceive, which is the main thread for a
            // receiver registered without a handler. The update therefore runs on that thread
            // after onReceive returns.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    TmsLogBridge.debug("Push Popup Receiver!!!");
                    if ("T".equals(pushData.msgType) && textView != null) {
                        textView.setText(pushData.message);
                    } else if (("H".equals(pushData.msgType) || "L".equals(pushData.msgType)) && webView != null) {
                        webView.loadData("", "Text/html", "UTF8");

                        if ("L".equals(pushData.msgType) && pushData.content.startsWith("http")) {
                            webView.loadUrl((pushData.content));
                        } else {
                            // Unlike setupWebView, HTML here loads with a null base URL and
                            // without the content suffix or density stripping.
                            webView.loadDataWithBaseURL(null, pushData.content, "text/html", "utf-8", null);
                        }
                    }
                }
            });
        }
    };
}
