/*
 * Shows a bitmap inside a scroll view, with a back image to close it. onCreateView inflates the
 * layout and sizes the scroll view from the screen. setUiBeforShow uploads $impDialog and attaches
 * the click handlers to the views found there. A tap on the image with a valid clickImageUrl
 * notifies onDialogClick with isSkip true, may start the URL, tells the active listener and
 * dismisses. The back image uploads $closeDialog, calls onDialogClose and dismisses.
 */
package com.obtaren.easdk.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.EaManagerImpl;
import com.obtaren.easdk.R;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.StartActivityUtils;
import com.flyco.dialog.widget.base.BaseDialog;

public class ImageDialog extends BaseDialog<ImageDialog> {
    private static final String TAG = "ImageDialog";
    private ImageView imageView;
    private ScrollView scrollView;
    private ImageView backView;
    private Bitmap bitmap;
    private Context context;
    private String clickImageUrl;
    private String activityId;
    private DialogManager.DialogClickListener listener;

    public ImageDialog(Context context, String activityId, Bitmap bitmap, String clickImageUrl, DialogManager.DialogClickListener listener) {
        super(context);
        this.context = context;
        this.bitmap = bitmap;
        this.clickImageUrl = clickImageUrl;
        this.activityId = activityId;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        LogUtils.d(TAG, "onCreateView");
        widthScale(0.85f);
        View view = View.inflate(context, R.layout.image_view, null);
        imageView = view.findViewById(R.id.iv_ad);
        backView = view.findViewById(R.id.ad_back);
        scrollView = view.findViewById(R.id.scroll_view);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // The scroll view is 80% of the screen width with fixed side margins passed through
        // px2dip.
        ViewGroup.MarginLayoutParams pm = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        pm.width = (int) (screenWidth * 0.8);
        // On a 2000-pixel-high screen the cap is 1400. A 1600-high bitmap makes the scroll view
        // 1400 high so the image scrolls, while a 1200-high bitmap keeps the layout's own height.
        if(bitmap.getHeight() > (screenHeight * 0.7)) {
            pm.height = (int) (screenHeight * 0.7);
        }
        pm.leftMargin = CommonUtils.px2dip(context,40);
        pm.rightMargin = CommonUtils.px2dip(context,40);
        scrollView.setLayoutParams(pm);

        LogUtils.i(TAG,"width = " + screenWidth + "; height = " + screenHeight);
        imageView.setImageBitmap(bitmap);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        LogUtils.d(TAG, "setUiBeforShow");
        // $impDialog
        CommonUtils.uploadEvent("$impDialog", 1, activityId, null);
        // Reports code 2. If checkStrValid rejects clickImageUrl, a tap only reports and the
        // dialog stays open.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // $clickDialog
                CommonUtils.uploadEvent("$clickDialog", 2, activityId, null);
                if (CommonUtils.checkStrValid(clickImageUrl)) {
                    clickEvent(false, true);
                    // autoHandleClick only decides whether the URL is started here. The active
                    // listener is notified either way.
                    if (ConfigManager.getInstance().getObtarenEaConfig().getAutoHandleClick())
                        StartActivityUtils.startActivity(context, clickImageUrl);
                    if (EaManagerImpl.getInstance().getActiveListener() != null) {
                        boolean isH5 = false;
                        // Any URL containing "://" counts as H5, so a custom-scheme link does too,
                        // while a plain path does not.
                        if (clickImageUrl.startsWith("http://") || clickImageUrl.startsWith("https://") || clickImageUrl.indexOf("://") != -1)
                            isH5 = true;
                        EaManagerImpl.getInstance().getActiveListener().onDialogClicked(clickImageUrl, isH5);
                    }
                    ImageDialog.this.dismiss();
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "backView dismiss");
                // $closeDialog
                CommonUtils.uploadEvent("$closeDialog", 3, activityId, null);
                // The close callback fires before the dialog is dismissed.
                clickEvent(true, false);
                ImageDialog.this.dismiss();
            }
        });
    }

    /**
     * When isClose is true, onDialogClose is called. Otherwise onDialogClick receives isSkip.
     * Nothing happens when listener is null.
     */
    private void clickEvent(boolean isClose, boolean isSkip) {
        if (listener != null && isClose) {
            listener.onDialogClose(activityId);
        } else if (listener != null) {
            listener.onDialogClick(activityId, isSkip);
        }
    }
}
