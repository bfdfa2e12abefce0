/*
 * Shows a web page in a dialog built on BaseDialog, with a back view that closes it. onCreateView
 * inflates the layout, configures the WebView, sizes it against the screen and starts loading
 * h5Url. setUiBeforShow then attaches the close handler to backView. backView is assigned only in
 * onCreateView, so that method has to run before setUiBeforShow. Closing uploads a close event,
 * dismisses the dialog and passes activityId back to the listener.
 */
package com.obtaren.easdk.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obtaren.easdk.R;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.flyco.dialog.widget.base.BaseDialog;

public class WebDialog extends BaseDialog<WebDialog> {

    private static final String TAG = "WebDialog";

    private Context context;

    private WebView webView;

    private ImageView backView;

    /**
     * Passed back to the listener and attached to the close event, so both can identify which
     * dialog was closed.
     */
    private String activityId;

    private String h5Url;

    private DialogManager.DialogClickListener listener;

    public WebDialog(Context context, String activityId, String h5Url, DialogManager.DialogClickListener listener) {
        super(context);
        this.context = context;
        this.h5Url = h5Url;
        this.activityId = activityId;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        LogUtils.d(TAG, "onCreateView");
        // Scale for the dialog handed to BaseDialog. The WebView inside gets its own size further
        // down.
        widthScale(0.85f);
        View view = View.inflate(context, R.layout.web_view, null);
        webView = view.findViewById(R.id.webview_h5);
        backView = view.findViewById(R.id.ad_back);
        WebSettings webSettings = webView.getSettings();
        //设置webview是否可以打开js脚本
        webSettings.setJavaScriptEnabled(true);
        //屏蔽掉Android WebView本身的缩放控件
        webSettings.setDisplayZoomControls(false);
        //设置是否允许访问文件数据
        webSettings.setAllowFileAccess(true);
        //启用内置缩放
        webSettings.setBuiltInZoomControls(true);
        //setUseWideViewPort方法设置webview推荐使用的窗口，使html界面自适应屏幕
        webSettings.setUseWideViewPort(true);
        //setLoadWithOverviewMode方法是设置webview加载的页面的模式，也设置为true
        webSettings.setLoadWithOverviewMode(true);
        //是否允许屏幕适配/缩放
        webSettings.setUseWideViewPort(true);
        //支持通过js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //webview设置可以打开js
        webSettings.setJavaScriptEnabled(true);
        //HTML重排Html
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        // Screen size in pixels from the window's default display. The WebView's width and height
        // are fractions of it.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow()
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        //取得webview布局属性
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        /*
         *设置webview的大小
         * 宽：占整个屏幕的0.8
         * 高：占整个屏幕的0.5
         */
        layoutParams.width = (int) (screenWidth * 0.8);
        // On a 1080 x 1920 display this gives a WebView of 864 x 960 pixels.
        layoutParams.height = (int) (screenHeight * 0.5);
        // The changed width and height only apply once the params are set back on the view.
        webView.setLayoutParams(layoutParams);
        LogUtils.i(TAG, "width = " + screenWidth + "; height = " + screenHeight);
        // Loading starts while the view is still being built, before the dialog is shown.
        webView.loadUrl(h5Url);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        LogUtils.d(TAG, "setUiBeforShow");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.i(TAG, "backView dismiss");
                // The close event is uploaded before dismiss, and it carries the same activityId
                // that the listener gets.
                CommonUtils.uploadEvent("$closeDialog", 3, activityId, null);
                dismiss();
                // listener is called with no null check, so the constructor has to receive a
                // non-null listener.
                listener.onDialogClose(activityId);
            }
        });
    }
}
