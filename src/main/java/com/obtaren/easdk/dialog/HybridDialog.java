/*
 * Builds a dialog from an inflated layout with an image, a title, scrollable content text, one
 * action button and a close image. setUiBeforShow sizes and fills the views that onCreateView
 * found, so it depends on that method running first. Title and content fall back to their
 * defaultText when the text still contains "${event.". The button uploads $clickDialog and
 * dismisses, then either starts the button's clickEvent target with isSkip true or reports isSkip
 * false. The close image uploads $closeDialog and calls onDialogClose.
 */
package com.obtaren.easdk.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtaren.easdk.R;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.StartActivityUtils;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.Map;

public class HybridDialog extends BaseDialog<HybridDialog> {
    private static final String TAG = "HybridDialog";
    private ImageView imageView;
    private TextView buttonTextView;
    private Bitmap mBitmap;
    private Context context;
    /**
     * Both maps need String "text" and "alignmentType" entries, because setUiBeforShow
     * dereferences both without null checks.
     */
    private Map<String, Object> title;
    private Map<String, Object> content;
    /**
     * Needs a "text" entry for the button label and may hold a "clickEvent" target.
     */
    private Map<String, Object> middleButton;
    private ImageView imageViewBack;
    private TextView titleTextView;
    private TextView contentTextView;
    private String activityId;
    private DialogManager.DialogClickListener listener;

    public HybridDialog(Context context, String activityId, Bitmap bitmap, Map<String, Object> title,
                        Map<String, Object> content, Map<String, Object> middleButton, DialogManager.DialogClickListener listener) {
        super(context);

        this.context = context;
        this.mBitmap = bitmap;
        this.middleButton = middleButton;
        this.content = content;
        this.title = title;
        this.activityId = activityId;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        LogUtils.d(TAG, "title = " + title.get("text") + "; content = " + content.get("text"));
        View view = View.inflate(context, R.layout.hybrid_view, null);
        imageView = view.findViewById(R.id.iv_ad);
        buttonTextView = view.findViewById(R.id.ad_button);
        titleTextView = view.findViewById(R.id.ad_title);
        contentTextView = view.findViewById(R.id.ad_content);
        imageViewBack = view.findViewById(R.id.ad_close);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        String showTitle = (String) title.get("text");
        String defaultTitleText = (String) title.get("defaultText");
        // If text is "Welcome ${event.user}" and defaultText is "Welcome", the title shows
        // "Welcome". If defaultText is null or empty, the raw text is shown, token included.
        showTitle = (showTitle.indexOf("${event.") != -1 && defaultTitleText != null && !defaultTitleText.isEmpty()) ? defaultTitleText : showTitle;

        String showContent = (String) content.get("text");
        String defaultContentText = (String) content.get("defaultText");
        showContent = (showContent.indexOf("${event.") != -1 && defaultContentText != null && !defaultContentText.isEmpty()) ? defaultContentText : showContent;
        int screenWidth = dm.widthPixels;

        LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The image takes 80% of the screen width, so 864 px on a 1080-wide screen, and its height
        // follows the bitmap.
        pm.width = (int) (screenWidth * 0.8);
        pm.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(pm);
        imageView.setImageBitmap(mBitmap);
        LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) buttonTextView.getLayoutParams();
        buttonLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        buttonLayoutParams.height = dp2px(48);
        // The margin and text-size constants pass through CommonUtils.px2dip before use.
        buttonLayoutParams.rightMargin = CommonUtils.px2dip(context, 40);
        buttonLayoutParams.leftMargin = CommonUtils.px2dip(context, 40);
        buttonLayoutParams.topMargin = CommonUtils.px2dip(context, 80);
        buttonLayoutParams.bottomMargin = CommonUtils.px2dip(context, 40);

        buttonTextView.setLayoutParams(buttonLayoutParams);

        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
        titleLayoutParams.width = (int) (screenWidth * 0.8);
        titleLayoutParams.topMargin = CommonUtils.px2dip(context, 40);

        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
        contentLayoutParams.width = (int) (screenWidth * 0.8);
        contentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayoutParams.topMargin = CommonUtils.px2dip(context, 40);

        contentTextView.setLayoutParams(contentLayoutParams);

        titleTextView.setLayoutParams(titleLayoutParams);
        titleTextView.setText(showTitle);
        contentTextView.setText(showContent);
        buttonTextView.setText((String) middleButton.get("text"));
        // Centered is the default. Only the alignment values "left" and "right" change it, so any
        // other value stays centered.
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setPadding(dp2px(15), dp2px(5), dp2px(15), dp2px(5));
        contentTextView.setPadding(dp2px(15), dp2px(5), dp2px(15), dp2px(5));
        titleTextView.setTextColor(Color.parseColor("#333333"));
        titleTextView.setTextSize(CommonUtils.px2dip(context, 56));

        if (((String) title.get("alignmentType")).equals("left")) {
            titleTextView.setGravity(Gravity.LEFT);
        } else if (((String) title.get("alignmentType")).equals("right")) {
            titleTextView.setGravity(Gravity.RIGHT);
        }
        contentTextView.setTextColor(Color.parseColor("#333333"));
        contentTextView.setTextSize(CommonUtils.px2dip(context, 48));
        titleTextView.setBackgroundColor(Color.parseColor("#ffffff"));
        contentTextView.setBackgroundColor(Color.parseColor("#ffffff"));
        // ScrollingMovementMethod lets long content scroll inside the TextView.
        contentTextView.setMovementMethod(new ScrollingMovementMethod());
        contentTextView.setGravity(Gravity.CENTER);
        if (((String) content.get("alignmentType")).equals("left")) {
            contentTextView.setGravity(Gravity.LEFT);
        } else if (((String) content.get("alignmentType")).equals("right")) {
            contentTextView.setGravity(Gravity.RIGHT);
        }
        buttonTextView.setTextColor(Color.parseColor("#3A3A3A"));
        buttonTextView.setTextSize(CommonUtils.px2dip(context, 56));
        buttonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // $clickDialog
                CommonUtils.uploadEvent("$clickDialog", 6, activityId, null);
                // The dialog is dismissed before the listener runs and the target starts.
                HybridDialog.this.dismiss();
                if (CommonUtils.checkStrValid((String) middleButton.get("clickEvent"))) {
                    clickEvent(false, true);
                    // The target is started here with no autoHandleClick check and without
                    // notifying the active listener.
                    StartActivityUtils.startActivity(mContext, (String) middleButton.get("clickEvent"));
                } else
                    clickEvent(false, false);
            }
        });
        // $impDialog
        CommonUtils.uploadEvent("$impDialog", 1, activityId, null);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // $closeDialog
                CommonUtils.uploadEvent("$closeDialog", 3, activityId, null);
                HybridDialog.this.dismiss();
                clickEvent(true, false);
            }
        });
    }

    /**
     * Returns bm unchanged when newHeight is larger than its height, so it only ever scales down
     * by height. Width and height scale independently, so the aspect ratio can change. For
     * example, 1000x500 to 400x200 uses scales of 0.4 and 0.4. 1000x500 to 400x600 returns the
     * original bitmap.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        if (newHeight > bm.getHeight())
            return bm;
        // 获取这个图片的宽和高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * When isClose is true, onDialogClose is called and isSkip is ignored. Otherwise onDialogClick
     * receives isSkip. A null listener does nothing.
     */
    private void clickEvent(boolean isClose, boolean isSkip) {
        if (listener != null && isClose) {
            listener.onDialogClose(activityId);
        } else if (listener != null) {
            listener.onDialogClick(activityId, isSkip);
        }
    }
}
