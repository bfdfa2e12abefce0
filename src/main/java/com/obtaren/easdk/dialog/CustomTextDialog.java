/*
 * Shows a text dialog whose title, content and buttons come from maps, and reports its impression
 * and each button click through CommonUtils.uploadEvent. onCreateView inflates the layout and
 * keeps the title, content and two button views. setUiBeforShow then fills them, picks alignment,
 * and wires either a single middle button or a left and right pair. A click uploads its event,
 * dismisses the dialog, then either opens and forwards the button's clickEvent target or reports
 * an unhandled click to the DialogClickListener.
 */
package com.obtaren.easdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.EaManagerImpl;
import com.obtaren.easdk.R;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.StartActivityUtils;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.Map;

/**
 * 文字弹窗
 */
public class CustomTextDialog extends BaseDialog<CustomTextDialog> {

    private static final String TAG = "CustomTextDialog";

    /**
     * Used for inflation and every px2dip conversion; only the eight-argument constructor sets it.
     */
    private Context context;

    /**
     * Each button map is read for "text" and "clickEvent"; the middle button is used alone, while
     * left and right are used as a pair.
     */
    private Map<String, Object> leftButtonBean;
    private Map<String, Object> middleButtonBean;
    private Map<String, Object> rightButtonBean;
    /**
     * Both maps are read for "text" and "defaultText", and the content map also for
     * "alignmentType".
     */
    private Map<String, Object> title;
    private Map<String, Object> content;

    /**
     * Assigned in onCreateView, so that must run before setUiBeforShow or buttonStyle touch them.
     */
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView leftButtonTextView;
    private TextView rightButtonTextView;

    /**
     * Passed with every uploaded event and every listener callback.
     */
    private String activityId;
    private DialogManager.DialogClickListener listener;

    public CustomTextDialog(Context context, String activityId, Map<String, Object> title, Map<String, Object> content,
                            Map<String, Object> leftButtonBean, Map<String, Object> middleButtonBean,
                            Map<String, Object> rightButtonBean, DialogManager.DialogClickListener listener) {
        super(context);
        this.context = context;
        this.content = content;
        this.title = title;
        this.leftButtonBean = leftButtonBean;
        this.middleButtonBean = middleButtonBean;
        this.rightButtonBean = rightButtonBean;
        this.activityId = activityId;
        this.listener = listener;
    }

    public CustomTextDialog(Context context, boolean isPopupStyle) {
        super(context, isPopupStyle);
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(context, R.layout.ea_dialog_text_view, null);
        titleTextView = view.findViewById(R.id.ad_title);
        contentTextView = view.findViewById(R.id.ad_content);
        leftButtonTextView = view.findViewById(R.id.left_button);
        rightButtonTextView = view.findViewById(R.id.right_button);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        LogUtils.d(TAG, "title = " + title.get("text") + "; content = " + content.get("text"));
        // A missing "text" entry throws NullPointerException at indexOf below. For example, "Hi
        // ${event.name}" with defaultText "Hi" shows "Hi", and with an empty defaultText the raw
        // template stays.
        String text = (String) title.get("text");
        // 默认配置
        String defaultText = (String) title.get("defaultText");
        // 如果text带有${event.属性}并且设置了默认值，显示默认值
        if (text.indexOf("${event.") != -1
                && defaultText != null && !defaultText.isEmpty()) {
            text = defaultText;
        }

        String contentText = (String) content.get("text");
        // 默认配置
        String defaultContentText = (String) content.get("defaultText");
        // 如果text带有${event.属性}并且设置了默认值，显示默认值
        if (contentText.indexOf("${event.") != -1
                && defaultContentText != null && !defaultContentText.isEmpty()) {
            contentText = defaultContentText;
        }

        // Impression code 1 is uploaded each time this method runs, before any text is set.
        CommonUtils.uploadEvent("$impDialog", 1, activityId, null);
        titleTextView.setText(text);
        titleTextView.setTextColor(Color.parseColor("#333333"));
        // The sizes are px2dip conversions of fixed pixel values, here 58 for the title.
        titleTextView.setTextSize(CommonUtils.px2dip(context, 58));

        LinearLayout.LayoutParams contentLP = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
        contentLP.rightMargin = CommonUtils.px2dip(context, 30);
        contentLP.leftMargin = CommonUtils.px2dip(context, 40);
        contentLP.topMargin = CommonUtils.px2dip(context, 20);
        contentTextView.setLayoutParams(contentLP);
        contentTextView.setText(contentText);
        contentTextView.setTextColor(Color.parseColor("#333333"));
        contentTextView.setTextSize(CommonUtils.px2dip(context, 48));
        // Centered unless alignmentType is "left" or "right"; any other value keeps center, and a
        // missing one throws NullPointerException.
        contentTextView.setGravity(Gravity.CENTER);
        if (((String) content.get("alignmentType")).equals("left")) {
            contentTextView.setGravity(Gravity.LEFT);
        } else if (((String) content.get("alignmentType")).equals("right")) {
            contentTextView.setGravity(Gravity.RIGHT);
        }

        // 单个按钮
        if (middleButtonBean != null && leftButtonBean == null && rightButtonBean == null) {
            rightButtonTextView.setVisibility(View.GONE);
            buttonStyle(leftButtonTextView, 40, 40);
            final String btnText = (String) middleButtonBean.get("text");
            leftButtonTextView.setText(btnText);
            leftButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.i(TAG, "click event");
                    clickButtonMiddle(btnText);
                }
            });
        } else if (middleButtonBean == null && leftButtonBean != null && rightButtonBean != null) {
            buttonStyle(leftButtonTextView, 20, 40);
            buttonStyle(rightButtonTextView, 40, 20);
            final String btnText = (String) rightButtonBean.get("text");
            rightButtonTextView.setText(btnText);
            rightButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickButtonRight(btnText);
                }
            });

            final String leftBtnText = (String) leftButtonBean.get("text");
            leftButtonTextView.setText(leftBtnText);
            leftButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickButtonLeft(leftBtnText);
                }
            });
        }
    }

    /**
     * Arguments run right margin then left margin, so 20, 40 on the left button and 40, 20 on the
     * right keep the gap between them narrower than the outer edges. Height uses dp2px(48), and
     * the other margins use px2dip.
     */
    private void buttonStyle(TextView button, int right, int left) {
        button.setTextSize(CommonUtils.px2dip(context, 56));
        button.setTextColor(Color.parseColor("#3A3A3A"));
        LinearLayout.LayoutParams buttonLP = (LinearLayout.LayoutParams) button.getLayoutParams();
        buttonLP.height = dp2px(48);
        buttonLP.rightMargin = CommonUtils.px2dip(context, right);
        buttonLP.leftMargin = CommonUtils.px2dip(context, left);
        buttonLP.topMargin = CommonUtils.px2dip(context, 80);
        buttonLP.bottomMargin = CommonUtils.px2dip(context, 40);
        button.setLayoutParams(buttonLP);
    }

    /**
     * The left button uploads click code 4 and dismisses the dialog before any follow-up.
     */
    private void clickButtonLeft(String text) {
        CommonUtils.uploadEvent("$clickDialog", 4, activityId, text);
        dismiss();
        // When checkStrValid is true for "clickEvent", the click is reported with click=true,
        // the target may be opened, and the active listener receives it; otherwise only
        // click=false is reported.
        if (CommonUtils.checkStrValid((String) leftButtonBean.get("clickEvent"))) {
            clickEvent(false, true);

            // The config flag decides whether the dialog opens the target itself; the active
            // listener is notified whether or not it does.
            if (ConfigManager.getInstance().getObtarenEaConfig().getAutoHandleClick()) {
                StartActivityUtils.startActivity(context, (String) leftButtonBean.get("clickEvent"));
            }

            if (EaManagerImpl.getInstance().getActiveListener() != null) {
                String str = (String) leftButtonBean.get("clickEvent");
                // checkIsH5 classifies the target, and the listener receives it alongside the raw
                // string.
                boolean isH5 = CommonUtils.checkIsH5(str);
                EaManagerImpl.getInstance().getActiveListener().onDialogClicked(str, isH5);
            }
        } else {
            clickEvent(false, false);
        }
    }

    /**
     * Same flow as the left button, but with code 6 and the middle button's map.
     */
    private void clickButtonMiddle(String text) {
        CommonUtils.uploadEvent("$clickDialog", 6, activityId, text);
        dismiss();
        if (CommonUtils.checkStrValid((String) middleButtonBean.get("clickEvent"))) {
            clickEvent(false, true);

            if (ConfigManager.getInstance().getObtarenEaConfig().getAutoHandleClick()) {
                StartActivityUtils.startActivity(context, (String) middleButtonBean.get("clickEvent"));
            }

            if (EaManagerImpl.getInstance().getActiveListener() != null) {
                String str = (String) middleButtonBean.get("clickEvent");
                boolean isH5 = CommonUtils.checkIsH5(str);
                EaManagerImpl.getInstance().getActiveListener().onDialogClicked(str, isH5);
            }
        } else {
            clickEvent(false, false);
        }
    }

    /**
     * Same flow as the left button, but with code 5 and the right button's map.
     */
    private void clickButtonRight(String text) {
        CommonUtils.uploadEvent("$clickDialog", 5, activityId, text);
        dismiss();
        if (CommonUtils.checkStrValid((String) rightButtonBean.get("clickEvent"))) {
            clickEvent(false, true);

            if (ConfigManager.getInstance().getObtarenEaConfig().getAutoHandleClick()) {
                StartActivityUtils.startActivity(context, (String) rightButtonBean.get("clickEvent"));
            }
            if (EaManagerImpl.getInstance().getActiveListener() != null) {
                String str = (String) rightButtonBean.get("clickEvent");
                boolean isH5 = CommonUtils.checkIsH5(str);
                EaManagerImpl.getInstance().getActiveListener().onDialogClicked(str, isH5);
            }
        } else {
            clickEvent(false, false);
        }
    }

    /**
     * Every call in this class passes close as false, so only onDialogClick is reached here, and
     * nothing happens when listener is null.
     */
    private void clickEvent(boolean close, boolean click) {
        if (listener != null && close) {
            listener.onDialogClose(activityId);
        } else if (listener != null) {
            listener.onDialogClick(activityId, click);
        }
    }
}
