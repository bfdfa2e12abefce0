/*
 * Shows an HTML snippet in a WebView inside an untitled dialog with a transparent background, and
 * lets the page call back into Java. The constructor fills the title and content placeholders in
 * the HTML. onCreate loads the page, and when loading finishes the page reports its scroll size so
 * setWebViewHeight can resize the view within bounds taken from the screen. The page calls click
 * with a JSON position. The matching button helper uploads $clickDialog and, if the button has a
 * valid clickEvent, may start that target and notify the active listener before the dialog
 * dismisses. show uploads $impDialog, and dismissing removes the JavaScript bridge and destroys
 * the WebView.
 */
package com.obtaren.easdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.EaManagerImpl;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.MainHandler;
import com.obtaren.easdk.util.StartActivityUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * h5 dialog
 */
public class H5Dialog extends Dialog {
    private static final String TAG = "H5Dialog";
    /**
     * Page scripts reach this dialog as window.EA_HybridObj. The addJavascriptInterface call, the
     * onPageFinished script and the dismiss cleanup must all use this same name.
     */
    private static final String JS_OBJ_NAME = "EA_HybridObj";
    private final Context context;
    private final String activityId;
    /**
     * Each map needs a String "text" entry and may have a "defaultText" entry. handleDefaultText
     * calls contains on text during construction, so text must not be null.
     */
    private final Map<String, Object> title;
    private final Map<String, Object> content;
    private final Map<String, Object> leftButtonBean;
    private final Map<String, Object> middleButtonBean;
    private final Map<String, Object> rightButtonBean;
    private WebView webView;
    /**
     * Holds the HTML after placeholder handling; this processed copy is what onCreate loads.
     */
    private String h5Data;
    /**
     * These bounds are fixed once from the screen size, and setWebViewHeight clamps every resize
     * between the init and max values.
     */
    private final int webViewMaxWidth, webViewMaxHeight;
    private final int webViewInitWidth, webViewInitHeight;
    private final DialogManager.DialogClickListener listener;

    public H5Dialog(Context context, String activityId,
                    Map<String, Object> title,
                    Map<String, Object> content, String h5Data,
                    Map<String, Object> leftButton,
                    Map<String, Object> middleButton,
                    Map<String, Object> rightButton,
                    DialogManager.DialogClickListener listener) {
        super(context);
        // requestWindowFeature has to run before any content is set, which happens later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.context = context;
        this.activityId = activityId;
        this.title = title;
        this.content = content;
        // handleDefaultText reads the title and content fields, so those fields must be assigned
        // before this call, as they are just above.
        this.h5Data = handleDefaultText(h5Data);
        this.leftButtonBean = leftButton;
        this.middleButtonBean = middleButton;
        this.rightButtonBean = rightButton;
        this.listener = listener;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On a 1080x1920 screen, the max size is 972x1728 and the initial size is 756x384.
        webViewMaxWidth = (int) (dm.widthPixels * 0.9);
        webViewMaxHeight = (int) (dm.heightPixels * 0.9);
        webViewInitWidth = (int) (dm.widthPixels * 0.7);
        webViewInitHeight = (int) (dm.heightPixels * 0.2);
    }

    /**
     * When a text still holds an unresolved "${event." token and a non-empty defaultText exists,
     * the first tagged span is replaced by the default. For example, "<title_replace>Hi
     * ${event.name}</title_replace>" becomes "Hi there". The .* is greedy and does not cross
     * newlines, so a span must sit on one line. quoteReplacement keeps any $ or \ in the default
     * literal.
     */
    private String handleDefaultText(String h5Data) {
        String showTitle = (String) title.get("text");
        String defaultTitleText = (String) title.get("defaultText");
        if (showTitle.contains("${event.") && !TextUtils.isEmpty(defaultTitleText))
            h5Data = h5Data.replaceFirst("<title_replace>.*</title_replace>", Matcher.quoteReplacement(defaultTitleText));
        String showContent = (String) content.get("text");
        String defaultContentText = (String) content.get("defaultText");
        if (showContent.contains("${event.") && !TextUtils.isEmpty(defaultContentText))
            h5Data = h5Data.replaceFirst("<content_replace>.*</content_replace>", Matcher.quoteReplacement(defaultContentText));
        // This step runs whether or not any default text was substituted.
        h5Data = DialogManager.deleteReplaceText(h5Data);
        return h5Data;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.i(TAG, "onCreate " + h5Data);
        // Any Throwable while building the WebView is logged rather than thrown, so showing the
        // dialog does not crash.
        try {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            // The bridge object is the dialog itself. Only its @JavascriptInterface methods,
            // setWebViewHeight and click, are callable from the page.
            webView.addJavascriptInterface(this, JS_OBJ_NAME);
            webView.setHorizontalScrollBarEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Pages in https mode may still show passive resources (such as images) in http mode, but not scripts
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // The HTML is passed Base64-encoded, so characters such as # or % in the markup are
            // not read as URL syntax.
            webView.loadData(Base64.encodeToString(h5Data.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs script in the loaded page that passes document.body's scroll width and
                    // height, in CSS pixels, to setWebViewHeight.
                    webView.loadUrl("javascript:window." + JS_OBJ_NAME + ".setWebViewHeight(document.body.scrollWidth, document.body.scrollHeight)");
                }
            });

            // The WebView starts at the initial size. setWebViewHeight later changes these same
            // layout params.
            setContentView(webView, new ViewGroup.LayoutParams(webViewInitWidth, webViewInitHeight));

            // Teardown is tied to dismiss, so every close path, including click, releases the
            // bridge and the WebView.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        webView.removeJavascriptInterface(JS_OBJ_NAME);
                        webView.destroy();
                    } catch (Throwable e) {
                        LogUtils.e(TAG, e.toString());
                    }
                }
            });
        } catch (Throwable e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    @Override
    public void show() {
        // super.show runs onCreate the first time. The impression event is uploaded on every call
        // to show.
        super.show();

        // $impDialog
        CommonUtils.uploadEvent("$impDialog", 1, activityId, null);
    }

    /**
     * Bridge calls arrive off the main thread, so the resize is posted to the main handler. CSS
     * sizes are multiplied by density and then clamped. For example, at density 3 on a 1080x1920
     * screen, a 300x150 page becomes 900x450, which is already inside 756..972 by 384..1728. A
     * 400-wide page gives 1200, which is clamped to 972.
     */
    @JavascriptInterface
    public void setWebViewHeight(final int width, final int height) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int webViewWidth = (int) (width * getContext().getResources().getDisplayMetrics().density);
                    if (webViewWidth < webViewInitWidth)
                        webViewWidth = webViewInitWidth;
                    else if(webViewWidth > webViewMaxWidth)
                        webViewWidth = webViewMaxWidth;

                    int webViewHeight = (int) (height * getContext().getResources().getDisplayMetrics().density);
                    if (webViewHeight < webViewInitHeight)
                        webViewHeight = webViewInitHeight;
                    else if(webViewHeight > webViewMaxHeight)
                        webViewHeight = webViewMaxHeight;

                    // These params are the ones setContentView attached in onCreate.
                    ViewGroup.LayoutParams lp = webView.getLayoutParams();
                    lp.width = webViewWidth;
                    lp.height = webViewHeight;
                    webView.setLayoutParams(lp);
                } catch (Throwable e) {
                    LogUtils.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * str must be JSON with a "position" field. An empty or missing position returns without
     * dismissing. Any other value dismisses, including an unknown position or a button whose bean
     * is null. The equals checks are exclusive, so at most one branch runs.
     */
    @JavascriptInterface
    public void click(String str) {
        try {
            LogUtils.i(TAG, "click position: " + str);

            JSONObject jo = JSONObject.parseObject(str);
            String position = jo.getString("position");
            if(TextUtils.isEmpty(position))
                return;

            if (position.equals("left") && leftButtonBean != null) {
                String btnLeftText = (String) leftButtonBean.get("text");
                clickButtonLeft(btnLeftText);
            }
            if (position.equals("middle") && middleButtonBean != null) {
                String btnMiddleText = (String) middleButtonBean.get("text");
                clickButtonMiddle(btnMiddleText);
            }
            if (position.equals("right") && rightButtonBean != null) {
                String btnRightText = (String) rightButtonBean.get("text");
                clickButtonRight(btnRightText);
            }

            if (position.equals("close")) {
                // $closeDialog
                CommonUtils.uploadEvent("$closeDialog", 3, activityId, null);
                // A close notifies onDialogClose; no click callback is sent.
                clickEvent(true, false);
            }

            // Dismissing triggers the listener set in onCreate, which tears down the WebView.
            dismiss();
        } catch (Throwable e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * Unlike middle and right, the left button calls clickEvent only after the activity start and
     * onDialogClicked. If checkStrValid rejects clickEvent, only onDialogClick(activityId,
     * false) runs.
     */
    private void clickButtonLeft(String btnText) {
        // $clickDialog
        CommonUtils.uploadEvent("$clickDialog", 4, activityId, btnText);
        if (CommonUtils.checkStrValid((String) leftButtonBean.get("clickEvent"))) {
            if (ConfigManager.getInstance().getObtarenEaConfig().getAutoHandleClick())
                StartActivityUtils.startActivity(context, (String) leftButtonBean.get("clickEvent"));
            if (EaManagerImpl.getInstance().getActiveListener() != null) {
                String clickEvent = (String) leftButtonBean.get("clickEvent");
                boolean isH5 = CommonUtils.checkIsH5(clickEvent);
                EaManagerImpl.getInstance().getActiveListener().onDialogClicked(clickEvent, isH5);
            }

            clickEvent(false, true);
        } else
            clickEvent(false, false);
    }

    /**
     * For a valid clickEvent, onDialogClick(activityId, true) fires before the target is started.
     * The activity is started only when autoHandleClick is on, while the active listener is told
     * either way.
     */
    private void clickButtonMiddle(String btnText) {
        // $clickDialog
        CommonUtils.uploadEvent("$clickDialog", 6, activityId, btnText);
        if (CommonUtils.checkStrValid((String) middleButtonBean.get("clickEvent"))) {
            clickEvent(false, true);
            if (ConfigManager.getInstance().getObtarenEaConfig().getAutoHandleClick())
                StartActivityUtils.startActivity(context, (String) middleButtonBean.get("clickEvent"));
            if (EaManagerImpl.getInstance().getActiveListener() != null) {
                String clickEvent = (String) middleButtonBean.get("clickEvent");
                boolean isH5 = CommonUtils.checkIsH5(clickEvent);
                EaManagerImpl.getInstance().getActiveListener().onDialogClicked(clickEvent, isH5);
            }
        } else
            clickEvent(false, false);
    }

    /**
     * Follows the same order as the middle button but reports code 5.
     */
    private void clickButtonRight(String btnText) {
        // $clickDialog
        CommonUtils.uploadEvent("$clickDialog", 5, activityId, btnText);
        if (CommonUtils.checkStrValid((String) rightButtonBean.get("clickEvent"))) {
            clickEvent(false, true);
            if (ConfigManager.getInstance().getObtarenEaConfig().getAutoHandleClick())
                StartActivityUtils.startActivity(context, (String) rightButtonBean.get("clickEvent"));
            if (EaManagerImpl.getInstance().getActiveListener() != null) {
                String clickEvent = (String) rightButtonBean.get("clickEvent");
                boolean isH5 = CommonUtils.checkIsH5(clickEvent);
                EaManagerImpl.getInstance().getActiveListener().onDialogClicked(clickEvent, isH5);
            }
        } else
            clickEvent(false, false);
    }

    /**
     * When isClose is true, onDialogClose is called and isSkip is ignored. Otherwise onDialogClick
     * receives isSkip. A null listener makes this a no-op.
     */
    private void clickEvent(boolean isClose, boolean isSkip) {
        if (listener != null && isClose) {
            listener.onDialogClose(activityId);
        } else if (listener != null) {
            listener.onDialogClick(activityId, isSkip);
        }
    }
}
