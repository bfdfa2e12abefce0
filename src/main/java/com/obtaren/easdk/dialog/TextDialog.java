/*
 * Shows a plain text dialog whose title, body and buttons come from string-keyed maps. The
 * constructor only stores its arguments, and nothing appears until showDialog is called.
 * showDialog picks the title and body text, reports an impression, then chooses a one-, two- or
 * three-button layout from which button maps are non-null. Each button handler reports a click and
 * dismisses the dialog. It then either starts an activity from the button's "clickEvent" string or
 * does not, and tells the listener through clickEvent which of the two happened.
 */
package com.obtaren.easdk.dialog;

import android.content.Context;
import android.graphics.Color;

import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.StartActivityUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.util.Map;

public class TextDialog {

    private static final String TAG = "TextDialog";
    private Context context;
    /**
     * Title and content maps are read by the keys "text" and "defaultText"; the button maps below
     * are read by "text" and "clickEvent".
     */
    private Map<String, Object> content;
    private Map<String, Object> title;
    private Map<String, Object> leftButtonBean;
    /**
     * A null button map means that button is absent, and showDialog's layout choice depends on
     * which of these three are null.
     */
    private Map<String, Object> middleButtonBean;
    private Map<String, Object> rightButtonBean;
    private DialogManager.DialogClickListener listener;
    private String activityId;

    /**
     * 纯文本弹窗
     *
     * @param activityId        活动ID
     * @param title             标题
     * @param content           内容
     * @param leftButtonBean    左侧按钮
     * @param middleButtonBean  中间按钮
     * @param rightButtonBean   右侧按钮
     * @param listener          回调监听
     */
    public TextDialog(Context context, String activityId, Map<String, Object> title, Map<String, Object> content,
                      Map<String, Object> leftButtonBean, Map<String, Object> middleButtonBean,
                      Map<String, Object> rightButtonBean, DialogManager.DialogClickListener listener) {
        this.context = context;
        this.content = content;
        this.title = title;
        this.leftButtonBean = leftButtonBean;
        this.middleButtonBean = middleButtonBean;
        this.rightButtonBean = rightButtonBean;
        this.activityId = activityId;
        this.listener = listener;
    }

    /**
     * 展示弹窗
     */
    public void showDialog() {
        LogUtils.d(TAG, "title = " + title.get("text") + "; content = " + content.get("text"));
        String strTitle = (String) title.get("text");
        String strDefaultTitle = (String) title.get("defaultText");
        // The fallback applies only when the text still holds a "${event." placeholder and a
        // non-empty default exists. For example, text "Hi ${event.name}" with defaultText "Hi
        // there" shows "Hi there", while an empty or null default keeps the raw text.
        strTitle = (strTitle.indexOf("${event.") != -1
                && strDefaultTitle != null && !strDefaultTitle.isEmpty()) ? strDefaultTitle : strTitle;

        String strContent = (String) content.get("text");
        String strDefaultContent = (String) content.get("defaultText");
        strContent = (strContent.indexOf("${event.") != -1
                && strDefaultContent != null && !strDefaultContent.isEmpty()) ? strDefaultContent : strContent;


        // The impression is reported before the dialog is even constructed, so it is sent once per
        // showDialog call.
        CommonUtils.uploadEvent("$impDialog",1,activityId);
        NormalDialog dialog = new NormalDialog(context);
        // A tap outside cannot close the dialog, so that tap never bypasses the button handlers
        // and the click events they report.
        dialog.setCanceledOnTouchOutside(false);
        // Fixed pixel sizes are passed through px2dip, and the title and button text share the
        // same 56 source value, so they stay the same size.
        dialog.content(strContent)
                .contentTextColor(Color.parseColor("#333333"))
                .contentTextSize(CommonUtils.px2dip(context, 48))
                .title(strTitle)
                .titleTextSize(CommonUtils.px2dip(context, 56))
                .titleTextColor(Color.parseColor("#333333"))
                .btnTextColor(Color.parseColor("#3A3A3A"))
                .btnTextSize(CommonUtils.px2dip(context, 56));
        // A single button, or left and right without middle, get their own layout. Every other
        // combination falls through to the three-button branch, which reads middleButtonBean.
        if(middleButtonBean != null && leftButtonBean == null && rightButtonBean == null){
            // The middle button alone is shown as a one-button dialog, and its single callback
            // goes to the middle handler.
            dialog.btnNum(1).style(NormalDialog.STYLE_TWO)
                    .btnText((String)middleButtonBean.get("text"))
                    .show();
            dialog.setOnBtnClickL(new OnBtnClickL() {
                public void onBtnClick() {
                    clickButtonMiddle(dialog);
                }
            });
        }else if(middleButtonBean == null && (leftButtonBean == null) != (rightButtonBean == null)){
            // The inequality of the two null checks holds when exactly one side button is set. For
            // left set and right null, that is true != false, so this branch runs. isLeft is final
            // so the anonymous listener can read it.
            final boolean isLeft = leftButtonBean != null;
            dialog.btnNum(1).style(NormalDialog.STYLE_TWO)
                    .btnText((String)(isLeft ? leftButtonBean : rightButtonBean).get("text"))
                    .show();
            dialog.setOnBtnClickL(new OnBtnClickL() {
                public void onBtnClick() {
                    if(isLeft){
                        clickButtonLeft(dialog);
                    }else{
                        clickButtonRight(dialog);
                    }
                }
            });
        }else if(middleButtonBean == null && leftButtonBean != null && rightButtonBean != null){
            // No btnNum call here, so the dialog's own default count is relied on for this
            // two-label layout.
            dialog.style(NormalDialog.STYLE_TWO)
                    .btnText((String)leftButtonBean.get("text"), (String)rightButtonBean.get("text"))
                    .show();
            // The two callbacks are given in the same left-then-right order as the labels above.
            dialog.setOnBtnClickL(
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            clickButtonLeft(dialog);
                        }
                    },
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            clickButtonRight(dialog);
                        }
                    });
        }else{
            // Absent side buttons get an empty label so the three slots still line up with the
            // left, middle and right callbacks below.
            dialog.btnNum(3).style(NormalDialog.STYLE_TWO)
                    .btnText(leftButtonBean == null ? "" : (String)leftButtonBean.get("text"),
                            (String)middleButtonBean.get("text"),
                            rightButtonBean == null ? "" : (String)rightButtonBean.get("text"))
                    .show();
            dialog.setOnBtnClickL(new OnBtnClickL() {
                public void onBtnClick() {
                    clickButtonLeft(dialog);
                }
            }, new OnBtnClickL() {
                public void onBtnClick() {
                    clickButtonMiddle(dialog);
                }
            }, new OnBtnClickL() {
                public void onBtnClick() {
                    clickButtonRight(dialog);
                }
            });
        }

    }

    /**
     * 点击事件的处理
     *
     * @param isClose 是否关闭弹窗
     * @param isSkip  是否点击跳转事件
     */
    private void clickEvent(boolean isClose, boolean isSkip){
        // onDialogClose fires only when isClose is true, and then onDialogClick is skipped.
        // Every call in this class passes false, so only onDialogClick is reached from here.
        if(listener != null && isClose){
            listener.onDialogClose(activityId);
        } else {
            if(listener != null){
                listener.onDialogClick(activityId, isSkip);
            }
        }
    }

    /**
     * 点击左按钮
     */
    private void clickButtonLeft(NormalDialog dialog){
        // Each side reports "$clickDialog" with its own number passed as-is: left 4, middle 6,
        // right 5. Dismissing first means the dialog is gone before the listener runs or any
        // activity starts.
        CommonUtils.uploadEvent("$clickDialog",4,activityId);
        dialog.dismiss();
        // When checkStrValid returns true for clickEvent, the listener is told a jump happens
        // before the activity is started with that string. Otherwise the listener gets false and
        // nothing is started.
        if(CommonUtils.checkStrValid((String)leftButtonBean.get("clickEvent"))){
            clickEvent(false, true);
            StartActivityUtils.startActivity(context, (String)leftButtonBean.get("clickEvent"));
        }else{
            clickEvent(false, false);
        }
    }

    /**
     * 点击中间按钮
     */
    private void clickButtonMiddle(NormalDialog dialog){
        CommonUtils.uploadEvent("$clickDialog",6,activityId);
        dialog.dismiss();
        // Same order as the left handler: listener first with true, then the activity start, or
        // the listener alone with false.
        if(CommonUtils.checkStrValid((String)middleButtonBean.get("clickEvent"))){
            clickEvent(false, true);
            StartActivityUtils.startActivity(context, (String)middleButtonBean.get("clickEvent"));
        }else{
            clickEvent(false, false);
        }
    }

    /**
     * 点击右按钮
     */
    private void clickButtonRight(NormalDialog dialog){
        CommonUtils.uploadEvent("$clickDialog",5,activityId);
        dialog.dismiss();
        // Mirrors the other handlers, reading this button's own "clickEvent" string both for the
        // check and for the start.
        if(CommonUtils.checkStrValid((String)rightButtonBean.get("clickEvent"))){
            clickEvent(false, true);
            StartActivityUtils.startActivity(context, (String)rightButtonBean.get("clickEvent"));
        }else{
            clickEvent(false, false);
        }
    }
}
