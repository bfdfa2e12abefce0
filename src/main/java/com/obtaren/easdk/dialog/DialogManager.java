/*
 * Decides when server-configured in-app dialogs appear and counts how often each one was clicked
 * or closed. Rules are fetched over HTTP and stored through DaoManager. They are then read back
 * into an in-memory list with their pre-event JSON parsed and their images loaded, and each event
 * passed to notifyEvent is checked against that list. A rule fires once its time window, its
 * trigger (a first page view or an ordered list of pre-events) and its frequency limits all pass.
 * At most one dialog opens per check, and that rule leaves the list. A click or close updates the
 * per-dialog and per-day counters and re-checks the same event against the rules that were not yet
 * tried.
 */
package com.obtaren.easdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.BaseManager;
import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.EaManagerImpl;
import com.obtaren.easdk.db.DaoManager;
import com.obtaren.easdk.db.TableDialogAnalyBean;
import com.obtaren.easdk.db.TableDialogBean;
import com.obtaren.easdk.event.EventBean;
import com.obtaren.easdk.event.EventRuleBean;
import com.obtaren.easdk.event.UploadEventManager;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.rules.RulesManager;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.MainHandler;
import com.obtaren.easdk.util.NetworkCommUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.obtaren.easdk.util.ThreadUtils;
import com.obtaren.easdk.view.collect.ActivityLifeManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogManager extends BaseManager {

    private static final String TAG = "DialogManager";
    private static final String IN_APP_URL = "/push/sdk/in_app";
    //弹窗样式
    public static final int DIALOG_STYLE_IMAGE = 1;
    public static final int DIALOG_STYLE_HYBRID = 2;
    public static final int DIALOG_STYLE_TEXT = 3;
    public static final int DIALOG_STYLE_H5 = 4;
    //弹窗过滤条件
    public static final String APP_DIALOG_COUNT = "ea_project_dialog_count"; // 存储项目总的弹窗次数
    /**
     * Result codes of checkShowDialog. Only IMP_DIALOG (0) lets a dialog through.
     */
    public static final int IMP_DIALOG = 0; // 弹窗未展示
    public static final int OVER_PROJECT_MAX = 1; // 已超过项目单日最大弹窗次数
    public static final int OVER_ACTIVITY_MAX = 2; // 已超过活动最大弹窗次数
    public static final int OVER_ACTIVITY_DAY_MAX = 3; // 已超过活动当天弹窗次数
    public static final int INVALID_CONTEXT = 4; // Context无效
    //对齐方式
    public static final String TEXT_DIALOG_ALIGNMENT_LEFT = "left";
    public static final String TEXT_DIALOG_ALIGNMENT_MIDDLE = "middle";
    public static final String TEXT_DIALOG_ALIGNMENT_RIGHT = "right";
    //是否继续展示弹窗（一天、一次活动）
    private static final int CLOSE_DIALOG_DAY = 1; //下次还接着弹
    private static final int CLOSE_DIALOG_ACTIVITY = 2; //不再继续弹
    //展示弹窗规则
    private static final int FIRST_PAGE_VIEW_IMP_DIALOG = 0; // 首次的pageview弹窗
    private static final int IMP_DIALOG_ONLY_ONE = 1; // 弹窗只弹一次
    private static final int IMP_DIALOG_LIMIT_COUNT = 2;// 每天弹窗最多n次
    private static final int IMP_DIALOG_EVERYTIME = 3;// 只要有后续事件，则一直弹窗
    // 弹窗周期类型
    private static final String DIALOG_RULE_EVENT_TYPE_CLICK = "click";
    private static final String DIALOG_RULE_EVENT_TYPE_CLOSE = "close";
    //替换字符串
    public static final String textSubstr = "${event.";
    public static final String KEY_TEXT = "text";
    public static final String KEY_DEFAULT_TEXT = "defaultText";
    public static final String KEY_ALIGNMENT_TYPE = "alignmentType";
    public static final String KEY_CLICK_EVENT = "clickEvent";
    /**
     * Rules currently eligible to fire; verifyEvent removes a rule when its dialog is shown, and
     * reloadActivity or queryDialogList put rules back.
     */
    private ArrayList<TableDialogBean> dialogRulesLists = new ArrayList<TableDialogBean>();
    /**
     * Ids of shown rules whose rows are re-read from the database at the next notifyEvent, so
     * their pre-event lists start over.
     */
    private ArrayList<String> reloadActivityID = new ArrayList<String>();
    /**
     * Last event passed to notifyEvent; queryDialogList replays it once a fresh download has been
     * loaded.
     */
    private EventBean bean;
    /**
     * Event that opened the current dialog, replayed by continueCheckEvent after that dialog is
     * clicked or closed.
     */
    private EventBean dialogBeanTmp;
    /**
     * Copy of the rules left after the shown one, so a replay continues over the same candidates
     * instead of the whole list.
     */
    private ArrayList<TableDialogBean> dialogRulesListsTmp = new ArrayList<TableDialogBean>();
    /**
     * Set by insertRules and cleared by queryDialogList; while true, the reload replays the last
     * event against the new rules.
     */
    private boolean downloadState = false;// 下载状态（true:表示已强制一次）
    /**
     * Paired with impDialogDate and persisted under APP_DIALOG_COUNT; it is compared with
     * LoginManager's daily maximum in checkShowDialog.
     */
    private int impDialogTotalCountForDate = 0;// 记录当天弹窗总次数
    private String impDialogDate = "";// 记录弹窗日期
    /**
     * Static switch shared by all instances; when false, verifyEvent returns before any rule is
     * checked.
     */
    private static boolean sDialogVisible = true;  //当前弹窗是否显示
    //起跳事件配置的的pageview，加载则显示,仅限一次
    private Map<String, Integer> mPageDialogCache = new HashMap<String, Integer>();

    /**
     * The rule query reports through a callback, and the daily counter is restored from
     * preferences right after the query is issued.
     */
    public void init() {
        DaoManager.getInstance().queryDialogLists(new DaoManager.IDialogListener() {
            @Override
            public void onResponse(List<TableDialogBean> lists) {
                queryDialogList(lists);
            }
        });
        loadDialogTotalStatistics();
    }

    public void downloadDialogList() {
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        // 当前进程不为主进程时,则不做弹窗拉取操作
        if (!CommonUtils.isMainProcess(context)) {
            LogUtils.d(TAG, "process is not Main, not download dialog list");
            return;
        }
        // An empty body is only logged; the request is still sent.
        String postData = getPostData();
        if ((postData == null) || (postData.isEmpty())) {
            LogUtils.e(TAG, "userID or token is empty");
        }
        LogUtils.i(TAG, "url = " + ConfigManager.getInstance().getHttpUrl() + IN_APP_URL + "; POST  = " + postData);
        NetworkCommUtils.httpPostRequest(ConfigManager.getInstance().getHttpUrl() + IN_APP_URL, postData, new NetworkCommUtils.httpRequestListener() {
            @Override
            public void onFailure(int code, String message) {
                LogUtils.d(TAG, IN_APP_URL + " onFailure = " + message);
                // The counter rises on each failure, so failures one to three schedule a retry and
                // the fourth stops, giving at most four attempts in total; each retry waits a
                // randomised delay based on the attempt count.
                setTryCount(getTryCount() + 1);
                if (getTryCount() > 3) { // 重试
                    return;
                }
                ThreadUtils.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadDialogList();
                    }
                }, CommonUtils.getRandom(NetworkCommUtils.getRetryDelay(getTryCount())));
            }

            @Override
            public void onSuccess(String message) {
                LogUtils.i(TAG, IN_APP_URL + " response = " + message);
                try {
                    final DialogResponseBean bean = JSON.parseObject(message, DialogResponseBean.class);
                    // 处理结果
                    if (bean.getCode().equals("0")) { //服务器返回报文
                        // Code "0" marks success; the rule list is then stored through
                        // insertRules, posted through ThreadUtils, and any other code is only
                        // logged.
                        final List<TableDialogBean> dialogList = bean.getData();
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                insertRules(dialogList);
                            }
                        });
                    } else {
                        LogUtils.e(TAG, "errorCode = " + bean.getCode() + "; errorMessage = " + bean.getMessage());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "downloadDialogList:", e);
                }
            }
        });
    }

    // 查询是否有事件触发弹窗
    public void notifyEvent(String event) {
        try {
            // The parsed event is kept in a field for later replay, and rules shown earlier are
            // re-read from the database before verification so they can match this event again.
            bean = JSON.parseObject(event, EventBean.class);
            //有下载事件就刷新一下页面，是否要弹窗，事件传过来
            checkReloadActivity();
            verifyEvent(bean, dialogRulesLists);
        } catch (Exception e) {
            LogUtils.e(TAG, "notifyEvent:", e);
        }
    }

    /**
     * Unlike release, this also deletes the stored rules and the per-dialog show and close
     * statistics.
     */
    public void clearDialogList() {
        dialogRulesLists.clear();
        DaoManager.getInstance().deleteDialogLists();//删除表格数据
        DaoManager.getInstance().deleteDialogAnalyLists();
    }

    /**
     * Clears only the in-memory rules; database rows stay and can be loaded again.
     */
    public void release() {
        dialogRulesLists.clear();
    }

    /**
     * 当前活动可以展示并且数据符合添加，則显示相应的弹窗
     *
     * @param realBean        实时事件
     * @param dlgRulesLists  本地数据库弹窗列表
     */
    private void verifyEvent(EventBean realBean, ArrayList<TableDialogBean> dlgRulesLists) {
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        if (!isDialogVisible()) {
            LogUtils.i(TAG, "dialog visible: false");
            return;
        }
        LogUtils.i(TAG, "verifyEvent start");
        // Rules are tried in list order, and the first one that passes every check is the only one
        // shown for this event.
        Iterator<TableDialogBean> iterator = dlgRulesLists.iterator();
        Activity activity = ActivityLifeManager.getInstance().getActivity();
        while (iterator.hasNext()) {
            TableDialogBean item = iterator.next();
            if (item == null) {
                continue;
            }
            LogUtils.i(TAG, "item title: " + item.getTitle());
            //pageview 事件
            Integer hashcode = mPageDialogCache.get(item.getId());
            // A rule that already fired on a $pageview is skipped while the same activity instance
            // is in front.
            if ((hashcode != null) && (activity != null) && (hashcode.intValue() == activity.hashCode())) {
                continue;
            }
            // Rules outside their start and end time are skipped without touching their pre-event
            // progress.
            if ( !checkActivityTime(item.getStartTime(), item.getEndTime())) {
                LogUtils.i(TAG, "checkActivityTime  is invalid");
                continue; //直接判断下一个
            }
            // Type 0 rules fire on the app's first or main page view; every other type must first
            // consume its full pre-event list.
            if (item.getType() == FIRST_PAGE_VIEW_IMP_DIALOG) {
                if (!immediatelyDialog(realBean)) {
                    LogUtils.i(TAG, "dialog rule is invalid");
                    continue;
                }
            } else {
                if (!eventDialog(item, realBean)) {
                    LogUtils.i(TAG, "dialog rule is invalid");
                    continue;
                }
            }
            int state = checkShowDialog(item); //检查弹框次数
            // Any result other than IMP_DIALOG means a project, activity or daily limit was
            // reached, so the next rule is tried.
            if (state != IMP_DIALOG) {
                LogUtils.e(TAG, "state = " + state);
                continue;
            } else {
                //有有效弹窗界面，就进行绘图
                //图片类弹窗需已下载好图片
                if (item.getStyle() == DialogManager.DIALOG_STYLE_IMAGE || item.getStyle() == DialogManager.DIALOG_STYLE_HYBRID) {
                    // A missing bitmap means the image load failed in queryDialogList or
                    // reloadActivity, so image-based dialogs are not shown without it.
                    if (item.getBitmap() == null) {
                        LogUtils.e(TAG, "bitmap is null");
                        continue;
                    }
                }
                // 替换字符串
                if ((item.getStyle() == DialogManager.DIALOG_STYLE_TEXT) || (item.getStyle() == DialogManager.DIALOG_STYLE_HYBRID)) {
                    // Placeholders are filled from the event's context; button text also has any
                    // leftover ${...} tokens stripped, while title and content keep them.
                    item.setTitle(replaceText(realBean, item.getTitle(), false));
                    item.setContent(replaceText(realBean, item.getContent(), false));
                    item.setButtonLeft(deleteReplaceText(replaceText(realBean, item.getButtonLeft(), false)));//key:text
                    item.setButtonMiddle(deleteReplaceText(replaceText(realBean, item.getButtonMiddle(), false)));//key:text
                    item.setButtonRight(deleteReplaceText(replaceText(realBean, item.getButtonRight(), false)));//key:text
                    //H5界面转utf-8
                    try {
                        // The H5 markup is stored URL-encoded, so it is decoded before
                        // substitution, and quotes in substituted values are dropped rather than
                        // escaped.
                        item.setH5view(replaceText(realBean, URLDecoder.decode(item.getH5view(), "UTF-8"), true));
                    } catch (Throwable e1) {
                        LogUtils.e(TAG, "verifyEvent:", e1);
                    }
                }
                LogUtils.i(TAG, "start open dialog");
                //可以弹窗就更新事件
                UploadEventManager.getInstance().setContext(realBean.getAppid(), realBean.getXcontext()); //上下文信息
                // Shown rules are re-read from the database at the next event unless their only
                // pre-event is a single $pageview.
                boolean reloadActivity = true; // 默认加载
                try {
                    //设置是否继续弹框校验
                    if (item.getPreEvents() != null) {
                        List<EventRuleBean> list = JSON.parseArray(item.getPreEvents(), EventRuleBean.class);
                        if ((list != null) && (list.size() == 1)) {
                            EventRuleBean erb = list.get(0);
                            if (erb.getXwhat().equals("$pageview")) { // 单个pageview事件不刷新
                                reloadActivity = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "adjust reload:", e);
                }
                if (reloadActivity) {
                    reloadActivityID.add(item.getId());// 符合事件规则后，刷新活动,校验后移除。
                }
                // With no foreground activity nothing is shown, yet the rule is still removed
                // below and the event is still saved for replay.
                if (activity != null) {
                    if ((realBean.getXwhat()).equals("$pageview")) {
                        mPageDialogCache.put(item.getId(), activity.hashCode());
                    }
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The global popup flag is raised before the listener's
                                // onDialogWillShow and before the dialog opens; DialogEvent lowers
                                // it on close.
                                EaManagerImpl.getInstance().isPopWindowShow = true;
                                if (EaManagerImpl.getInstance().getActiveListener() != null) {
                                    EaManagerImpl.getInstance().getActiveListener().onDialogWillShow();
                                }
                                LogUtils.e(TAG,"willShowDialog:");
                                showDialog(activity, item);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "showDialog:", e);
                            }
                        }
                    });
                }
                // The rule leaves both the list being walked and the main list, which differ when
                // the call comes from continueCheckEvent.
                iterator.remove();
                dialogRulesLists.remove(item);
                // Saving the event and the rules not yet tried lets continueCheckEvent resume here
                // once this dialog is dismissed.
                dialogBeanTmp = realBean;
                dialogRulesListsTmp = new ArrayList<TableDialogBean>(dlgRulesLists);
                return;
            }
        }
    }

    /**
     * 是否是立即弹窗
     *
     * @param realBean 实时事件
     */
    private boolean immediatelyDialog(EventBean realBean) {
        LogUtils.i(TAG, "immediatelyDialog start");
        // Only $pageview events can trigger a first-page dialog.
        if (!realBean.getXwhat().equals("$pageview")) {
            return false;
        }
        String mainPage = ConfigManager.getInstance().getObtarenEaConfig().getMainPage().trim();
        LogUtils.i(TAG, "immediatelyDialog mainPage=" + mainPage);
        // With no main page configured, only the very first page view in the count kept by
        // ActivityLifeManager qualifies.
        if (((mainPage == null) || (mainPage.isEmpty()))
                && (ActivityLifeManager.getInstance().getPageViewCount() == 1)) {//第一页，直接显示
            return true;
        }
        // With a main page configured, the event's $url must equal it exactly.
        if ((realBean.getXcontext().get("$url")).equals(mainPage)) {
            return true;
        }
        LogUtils.i(TAG, "immediatelyDialog failed");
        return false;
    }

    /**
     * 是否是符合事件弹窗
     *
     * @param item     每次的事件bean
     * @param realBean 实时传入事件
     */
    private boolean eventDialog(TableDialogBean item, EventBean realBean) {
        LogUtils.d(TAG, "start preEventBean match");
        // Pre-events are consumed in order: each call compares the event only with the first
        // remaining rule and removes that rule when it matches.
        if (item.getPreEventsBean() != null) {
            LogUtils.d(TAG, "start preEventsBean match");
            List<EventRuleBean> events = item.getPreEventsBean();
            Iterator<EventRuleBean> iteratorEvents = events.iterator();
            boolean isMatch = false;
            while ((iteratorEvents.hasNext())) {
                EventRuleBean erb = iteratorEvents.next();
                if (RulesManager.matchEvent(realBean, erb)) {
                    LogUtils.i(TAG, "preEventsBean matched");
                    isMatch = true;
                    iteratorEvents.remove();
                }
                // The loop always stops after one element, so a match on a later rule is never
                // checked. For example, with pre-events [A, B], event B first does nothing, A then
                // removes A, and B then removes B and fires.
                break;
            }
            // True only when the match removed the last pre-event; the list is then set to null,
            // so this rule cannot fire again until it is reloaded from the database.
            if (isMatch && !iteratorEvents.hasNext()) {
                LogUtils.i(TAG, "preEventsBean set null");
                item.setPreEventsBean(null);
                return true;
            }
        }
        return false;
    }

    private void loadDialogTotalStatistics() {
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        // The stored value looks like "yyyy-MM-dd HH:mm:ss=N", the time of the last update and the
        // day's total.
        String dialogCount = PreferencesUtils.getString(context, APP_DIALOG_COUNT, "");
        LogUtils.i(TAG, "dialogCount = " + dialogCount);
        if (!dialogCount.isEmpty()) {
            // Splitting on "=" gives the timestamp in temp[0] and the count in temp[1].
            String[] temp = dialogCount.split("=");
            impDialogDate = temp[0];
            impDialogTotalCountForDate = Integer.valueOf(temp[1]);
            LogUtils.i(TAG, "impDialogDate = " + impDialogDate + "; impDialogTotalCountForDate = " + impDialogTotalCountForDate);
        }
    }

    /**
     * 检查是否可以弹窗
     */
    private int checkShowDialog(TableDialogBean item) {
        // 检查弹窗总次数
        String currentTime = getCurrentTime();
        int maxCount = LoginManager.getImpDialogMaxCount();
        LogUtils.i(TAG, "maxCount = " + maxCount + "; countTmp = " + impDialogTotalCountForDate);
        // A maximum of 0 means no project-wide daily limit.
        if (maxCount != 0) {
            // The stored date-time is compared with today's "yyyy-MM-dd" prefix; a count saved on
            // an earlier day never blocks. For example, with a maximum of 5 and 5 shown today the
            // result is OVER_PROJECT_MAX.
            if (impDialogDate.startsWith(currentTime.substring(0, currentTime.indexOf(" ")))) {
                if (impDialogTotalCountForDate >= maxCount) { // 超过弹窗总次数上限
                    return OVER_PROJECT_MAX;
                }
            }
        }

        TableDialogAnalyBean bean = DaoManager.getInstance().getImpDialogCount(item.getId());//本地查询
        // A dialog with no statistics row has never been clicked or closed, so it may be shown.
        if (bean == null) {
            return IMP_DIALOG;
        }
        //更新事件信息
        LogUtils.i(TAG, "TableDialogAnalyBean = " + bean.toString());
        // Rules without dialogRule JSON use the legacy count and closeDialogType fields.
        if ((item.getDialogRule() == null) || (item.getDialogRule().isEmpty())) { // @兼容老版本
            // A count of 0 means no limit; otherwise, for example, a limit of 3 is reached after 3
            // clicks.
            if ((item.getCount() != 0) && (bean.getCount() >= item.getCount())) {//弹框次数 0为不限次数
                return OVER_ACTIVITY_MAX; // 超过活动弹窗总次数
            }
            if (item.getCloseDialogType() == CLOSE_DIALOG_DAY) { // 活动当天不再弹窗
                String today = currentTime.substring(0, currentTime.indexOf(" "));
                // Either a click or a close recorded today blocks the dialog for the rest of the
                // day.
                if (bean.getImpTime().startsWith(today) || bean.getCloseImpTime().startsWith(today)) { // 同一天弹窗
                    return OVER_ACTIVITY_DAY_MAX; // 超过活动单日最大弹窗次数
                }
            }
            if (item.getCloseDialogType() == CLOSE_DIALOG_ACTIVITY) {
                if (bean.getCount() >= 1 || bean.getCloseCount() >= 1) {
                    return OVER_ACTIVITY_MAX; // 超过活动总弹窗次数
                }
            }
            return IMP_DIALOG;
        } else { // item.getDialogRule()不为空，则说明是更高版本。
            // Entries with eventType "click" become the click rule, and any other entry becomes
            // the close rule; if a type appears twice, the later entry wins.
            List<DialogRuleBean> dialogRuleBeans = JSON.parseArray(item.getDialogRule(), DialogRuleBean.class);
            DialogRuleBean dialogRuleClick = null;
            DialogRuleBean dialogRuleClose = null;
            // A missing rule for one type makes checkActivityRule allow the dialog when the latest
            // action was of that type.
            for (DialogRuleBean dialogItem : dialogRuleBeans) {
                if (dialogItem.getEventType().equals(DIALOG_RULE_EVENT_TYPE_CLICK)) { // 点击规则
                    dialogRuleClick = dialogItem;
                } else {
                    dialogRuleClose = dialogItem;
                }
            }
            // The rule for whichever action came last applies, click or close, together with that
            // action's own counter.
            if (((bean.getCloseImpTime() == null) || (bean.getCloseImpTime().isEmpty()))
                    && ((bean.getImpTime() == null) || (bean.getImpTime().isEmpty()))) {
                return IMP_DIALOG;
            } else if ((bean.getImpTime() != null) && (!bean.getImpTime().isEmpty())
                    && ((bean.getCloseImpTime() == null) || (bean.getCloseImpTime().isEmpty()))) {
                return checkActivityRule(dialogRuleClick, bean.getImpTime(), bean.getCount());
            } else if ((bean.getCloseImpTime() != null) && (!bean.getCloseImpTime().isEmpty())
                    && ((bean.getImpTime() == null) || (bean.getImpTime().isEmpty()))) {
                return checkActivityRule(dialogRuleClose, bean.getCloseImpTime(), bean.getCloseCount());
            } else if ((getLongCurrentTime(bean.getImpTime())) > (getLongCurrentTime(bean.getCloseImpTime()))) {
                return checkActivityRule(dialogRuleClick, bean.getImpTime(), bean.getCount());
            } else {
                return checkActivityRule(dialogRuleClose, bean.getCloseImpTime(), bean.getCloseCount());
            }
        }
    }

    /**
     * 活动按照最新规则弹窗规则：1 仅弹一次 2 限制次数 3 不限次数
     *
     * @param bean     单条活动
     * @param impTime  弹窗时间
     * @param count    弹窗次数
     * @return 错误码
     */
    public int checkActivityRule(DialogRuleBean bean, String impTime, int count) {
        // Checks run in order: show-once, then the count cap, then the repeat interval; the first
        // to block wins.
        if (bean == null) {
            return IMP_DIALOG;
        }
        // Show-once blocks after any recorded action of this type.
        if ((bean.getType() == IMP_DIALOG_ONLY_ONE) && (count > 0)) {
            return OVER_ACTIVITY_MAX; // 超过活动总弹窗次数
        } else if ((bean.getType() != IMP_DIALOG_EVERYTIME) && (bean.getCount() != 0) && (count >= bean.getCount())) {
            return OVER_ACTIVITY_MAX; // 超过活动总弹窗次数
        } else if ((bean.getIntervalType() != null) && (!bean.getIntervalType().isEmpty()) && (bean.getIntervalValue() != 0)) {
            if ((bean.getIntervalType().equals("day")) && (bean.getIntervalValue() > 0)) {
                // For example, with an interval of 1 day the dialog returns only once more than
                // 86,400,000 ms have passed since the time this rule was chosen by.
                if ((System.currentTimeMillis() - getLongCurrentTime(impTime)) > bean.getIntervalValue() * 24 * 3600 * 1000) {
                    return IMP_DIALOG;
                } else {
                    return OVER_ACTIVITY_MAX;
                }
            } else if ((bean.getIntervalType().equals("hour")) && (bean.getIntervalValue() > 0)) {
                if ((System.currentTimeMillis() - getLongCurrentTime(impTime)) > bean.getIntervalValue() * 60 * 60 * 1000) {
                    return IMP_DIALOG;
                } else {
                    return OVER_ACTIVITY_MAX;
                }
            }
            return IMP_DIALOG;
        }
        return IMP_DIALOG;
    }


    private void updateDialogStatistics(String id, String eventType) {
        // Called for each click or close; each call both updates the per-dialog row and raises the
        // project daily total.
        String currentTime = getCurrentTime();
        // A new row starts with empty times so checkShowDialog's startsWith and isEmpty checks
        // work on it.
        TableDialogAnalyBean bean = DaoManager.getInstance().getImpDialogCount(id);
        boolean isInsert = false;
        if (bean == null) {
            bean = new TableDialogAnalyBean();
            bean.setImpTime("");
            bean.setCloseImpTime("");
            bean.setId(id);
            isInsert = true;
        }
        // Clicks update impTime and count, and closes update closeImpTime and closeCount, matching
        // the click and close rules in checkShowDialog.
        if (eventType.equals(DIALOG_RULE_EVENT_TYPE_CLICK)) {
            bean.setImpTime(currentTime);
            bean.setCount(isInsert ? 1 : bean.getCount() + 1);
        } else {
            bean.setCloseImpTime(currentTime);
            bean.setCloseCount(isInsert ? 1 : bean.getCloseCount() + 1);
        }
        LogUtils.i(TAG, "update TableDialogAnalyBean = " + bean.toString());
        if (isInsert) {
            DaoManager.getInstance().insertTableDialogAnaly(bean);
        } else {
            DaoManager.getInstance().updateImpDialogCount(bean);
        }
        //更新弹窗累计时间，跨天则重新计数
        if (!impDialogDate.startsWith(currentTime.substring(0, currentTime.indexOf(" ")))) {
            impDialogTotalCountForDate = 0;
        }
        impDialogTotalCountForDate++;
        // The full timestamp is stored, but only its date prefix is compared later.
        impDialogDate = currentTime;
        String temp = currentTime + "=" + impDialogTotalCountForDate;
        LogUtils.i(TAG, "update dialogCount = " + temp);
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        PreferencesUtils.putString(context, APP_DIALOG_COUNT, temp);
    }

    /**
     * SQL查询Dialog列表回调
     * Dialog查询新数据
     *
     * @param rulesLists
     */
    private void queryDialogList(List<TableDialogBean> rulesLists) {
        LogUtils.i(TAG, "queryDialogList start");
        // An empty query result leaves the in-memory list as it was and does not replay the
        // pending event.
        if ((rulesLists == null) || (rulesLists.size() == 0)) {
            LogUtils.i(TAG, "queryDialogList size = 0");
            return;
        }
        //解析数据
        Iterator<TableDialogBean> iterator = rulesLists.iterator();
        while (iterator.hasNext()) {
            TableDialogBean bean = iterator.next();
            // Each reload parses pre-events afresh, which restores the progress that eventDialog
            // consumed.
            if (bean.getPreEvents() !=null){
                bean.setPreEventsBean(JSON.parseArray(bean.getPreEvents(),EventRuleBean.class));
            }
            if (bean.getStyle() != DIALOG_STYLE_IMAGE && bean.getStyle() != DIALOG_STYLE_HYBRID) {
                continue;
            }
            //下载图片：图文混合和图片
            LogUtils.d(TAG, "download bitmap start");
            // Without a context the whole method returns, so the new rules never reach the
            // in-memory list.
            try {
                Context context = ContextManager.getContext();
                if (context == null) {
                    return;
                }
                // Picasso's get() blocks until the image is loaded and throws on the main thread,
                // so this method must run off it; a failed load leaves the bitmap null.
                Bitmap bitmap = Picasso.with(context)
                        .load(bean.getPicture())
                        .get();
                bean.setBitmap(bitmap);
            } catch (Exception e) {
                LogUtils.e(TAG, "Picasso.download", e);
            }
            LogUtils.d(TAG, "download bitmap end");
        }
        //保存在内存中以方便使用
        dialogRulesLists.clear();
        dialogRulesLists.addAll(rulesLists);
        LogUtils.i(TAG, "queryDialogList end, list size:" + dialogRulesLists.size());
        //如果有等待的事件，继续执行：网络->页面事件
        if (downloadState == true) {
            downloadState = false;
            if (bean == null) {
                return;
            }
            verifyEvent(bean, dialogRulesLists);
        }
    }

    private void deleteRule() {
        dialogRulesLists.clear();
        DaoManager.getInstance().deleteDialogLists();
        DaoManager.getInstance().deleteDialogAnalyLists();
    }

    private void insertRules(final List<TableDialogBean> list) {
        // The flag is set before the empty check, so an empty download also clears the rules and
        // statistics.
        downloadState = true;
        //强制更新一次，如果还没有事件就不更新
        if ((list == null) || (list.size() == 0)) {
            LogUtils.w(TAG, "clean all rules");
            deleteRule();
            return;
        }
        DaoManager.getInstance().insertDialogLists(list);
        for (TableDialogBean item : list) {
            if (item.getStyle() == DialogManager.DIALOG_STYLE_IMAGE || item.getStyle() == DialogManager.DIALOG_STYLE_HYBRID) { //图片和图文混合
                LogUtils.d(TAG, "pre download bitmap start");
                try {
                    Context context = ContextManager.getContext();
                    if (context == null) {
                        return;
                    }
                    // fetch() only warms Picasso's cache; the bitmaps actually used are loaded by
                    // queryDialogList after the re-query.
                    Picasso.with(context)
                            .load(item.getPicture())
                            .fetch(new Callback() {
                                @Override
                                public void onSuccess() {
                                    LogUtils.d(TAG, "pre download bitmap end");
                                }

                                @Override
                                public void onError() {

                                }
                            });
                } catch (Exception e) {
                    LogUtils.e(TAG, "Picasso.download", e);
                }
            }
            // Each rule received is reported as a $pullDialog event with its id and type.
            Map<String, Object> uploadItem = new HashMap<String, Object>();
            uploadItem.put("activityId", item.getId());
            uploadItem.put("$dialog_type", item.getType());
            UploadEventManager.getInstance().track("$pullDialog", uploadItem);
            //上传
        }
        // Rules are re-read from the database rather than taken from the response, so the
        // in-memory copies match the stored rows.
        DaoManager.getInstance().queryDialogLists(new DaoManager.IDialogListener() {
            @Override
            public void onResponse(List<TableDialogBean> lists) {
                queryDialogList(lists);
            }
        });
    }

    /**
     * 4种样式弹窗
     * @param activity
     * @param bean 弹窗bean
     */
    private void showDialog(final Activity activity, TableDialogBean bean) {
        LogUtils.i(TAG, "style = " + bean.getStyle() + "; activityID = " + bean.getId());
        // Text and hybrid rules that carry H5 markup are shown as H5Dialog and skip the style
        // branches below.
        if ((!TextUtils.isEmpty(bean.getH5view())) && ((bean.getStyle() == DialogManager.DIALOG_STYLE_TEXT) || (bean.getStyle() == DialogManager.DIALOG_STYLE_HYBRID))) {
            String title = bean.getTitle();
            String content = bean.getContent();
            LogUtils.d(TAG, "title = " + title + "; content = " + content);
            // Title and content are JSON objects with keys such as text, defaultText and
            // alignmentType; a missing one aborts without showing.
            if ((title == null) || (content == null)) {
                LogUtils.e(TAG, "title or content is null");
                return;
            }
            String buttonLeft = bean.getButtonLeft();
            String buttonMiddle = bean.getButtonMiddle();
            String buttonRight = bean.getButtonRight();
            Map<String, Object> leftButtonBean = null;
            Map<String, Object> middleButtonBean = null;
            Map<String, Object> rightButtonBean = null;
            // A JSON parse failure here throws out of showDialog into the catch in verifyEvent,
            // after the rule was already removed.
            Map<String, Object> titleMap = JSON.parseObject(title, Map.class);
            Map<String, Object> contentMap = JSON.parseObject(content, Map.class);
            //提取关键字
            if (buttonLeft != null) {
                leftButtonBean = JSON.parseObject(buttonLeft, Map.class);
            }
            if (buttonMiddle != null) {
                middleButtonBean = JSON.parseObject(buttonMiddle, Map.class);
            }
            if (buttonRight != null) {
                rightButtonBean = JSON.parseObject(buttonRight, Map.class);
            }
            H5Dialog dialog = new H5Dialog(activity, bean.getId(), titleMap, contentMap, bean.getH5view(), leftButtonBean, middleButtonBean, rightButtonBean, new DialogEvent());
            // Every dialog is non-cancellable, so it can only be dismissed through its own
            // controls, which report through DialogEvent.
            dialog.setCanceledOnTouchOutside(false);// 不可以点击外部关闭
            dialog.setCancelable(false); // 不能按返回键关闭
            dialog.show();
            return;
        }
        //没有查询到URL的地址、按照其他操作
        if (bean.getStyle() == DialogManager.DIALOG_STYLE_IMAGE) {
            ImageDialog dialog = new ImageDialog(activity, bean.getId(), bean.getBitmap(), bean.getClickEvent(), new DialogEvent());
            dialog.setCanceledOnTouchOutside(false);// 不可以点击外部关闭
            dialog.setCancelable(false); // 不能按返回键关闭
            dialog.show();
        } else if (bean.getStyle() ==DIALOG_STYLE_TEXT) {
            String title = bean.getTitle();
            String content = bean.getContent();
            String buttonLeft = bean.getButtonLeft();
            String buttonMiddle = bean.getButtonMiddle();
            String buttonRight = bean.getButtonRight();
            LogUtils.d(TAG, "title = " + title + "; content = " + content + "; buttonMiddle = " + buttonLeft);
            if ((title == null) || (content == null)) {
                LogUtils.e(TAG, "title or content, buttonMiddle, buttonRight is null");
                return;
            }
            Map<String, Object> titleMap = JSON.parseObject(title, Map.class);
            Map<String, Object> contentMap = JSON.parseObject(content, Map.class);
            Map<String, Object> leftButtonBean = null;
            Map<String, Object> middleButtonBean = null;
            Map<String, Object> rightButtonBean = null;
            //提取字典
            if (buttonLeft != null) {
                leftButtonBean = JSON.parseObject(buttonLeft, Map.class);
            }
            if (buttonMiddle != null) {
                middleButtonBean = JSON.parseObject(buttonMiddle, Map.class);
            }
            if (buttonRight != null) {
                rightButtonBean = JSON.parseObject(buttonRight, Map.class);
            }
            CustomTextDialog customTextDialog = new CustomTextDialog(activity, bean.getId(), titleMap, contentMap, leftButtonBean,middleButtonBean, rightButtonBean, new DialogEvent());
            customTextDialog.setCanceledOnTouchOutside(false);// 不可以点击外部关闭
            customTextDialog.setCancelable(false); // 不能按返回键关闭
            customTextDialog.show();
        } else if (bean.getStyle() == DIALOG_STYLE_HYBRID) {
            String title = bean.getTitle();
            String content = bean.getContent();
            String buttonMiddle = bean.getButtonMiddle();
            LogUtils.d(TAG, "title = " + title + "; content = " + content + "; buttonMiddle = " + buttonMiddle);
            // The hybrid style also needs a middle button; the left and right buttons are not
            // used.
            if ((title == null) || (content == null) || (buttonMiddle == null)) {
                LogUtils.e(TAG, "title or content, buttonMiddle is null");
                return;
            }
            Map<String, Object> titleMap = JSON.parseObject(title, Map.class);
            Map<String, Object> contentMap = JSON.parseObject(content, Map.class);
            Map<String, Object> middleButtonBean = JSON.parseObject(buttonMiddle, Map.class);
            HybridDialog hybridDialog = new HybridDialog(activity, bean.getId(), bean.getBitmap(), titleMap, contentMap, middleButtonBean, new DialogEvent());
            hybridDialog.setCanceledOnTouchOutside(false);// 不可以点击外部关闭
            hybridDialog.setCancelable(false); // 不能按返回键关闭
            hybridDialog.show();
        }else if (bean.getStyle() == DIALOG_STYLE_H5) {
            // Style 4 loads the page from the rule's H5 URL instead of inline markup.
            WebDialog dialog = new WebDialog(activity, bean.getId(), bean.getH5Url(), new DialogEvent());
            dialog.setCanceledOnTouchOutside(false);// 不可以点击外部关闭
            dialog.setCancelable(false); // 不能按返回键关闭
            dialog.show();
        }
    }

    /**
     * 截取  ${event.事件.变量名}
     *
     * @param bean   规则命中的事件
     * @param text   原始文本
     * @param isH5view 是否是H5网页事件
     * @return String;
     */
    private String replaceText(EventBean bean, String text, boolean isH5view) {
        // Text without "${event." is returned unchanged.
        if ((text == null) || (text.length() == 0) || ((text.indexOf(textSubstr)) == -1)) {
            return text;
        }
        Map<String, Object> beanXcontext = bean.getXcontext();
        if (beanXcontext == null) {
            return text;
        }
        LogUtils.d(TAG, "text:" + text);
        String replaceText = text;
        // Each context key builds its own placeholder from the event name. For example, with event
        // "$pageview" and key "$url" set to "home", "${event.$pageview.$url}" becomes "home";
        // placeholders for other events stay as written.
        for (String key : beanXcontext.keySet()) {
            String temp = "${event." + bean.getXwhat() + "." + key + "}";
            LogUtils.d(TAG, "temp:" + temp);
            String value = (beanXcontext.get(key) == null) ? null : (beanXcontext.get(key).toString());
            if (value != null) {
                // Quotes are escaped as \" so the result still parses as JSON in showDialog, and
                // are removed in H5 markup.
                replaceText = replaceText.replace(temp,(value.replace("\"",isH5view? "" : "\\\"")));
            }
        }
        return replaceText;
    }

    /**
     * 删除除了符合事件 字符
     * @param text  字符串
     * @return 替换的字符
     */
    public static String deleteReplaceText(String text){
        // The regex runs only when "${event." is present, but it then removes every ${...} span,
        // for example "Buy ${event.x.y} now" becomes "Buy  now".
        if ((text == null) || (text.length() == 0) || ((text.indexOf(textSubstr)) == -1)) {
            return text;
        }
        String pattern = "\\$\\{([^}])*\\}";
        Pattern r = Pattern.compile(pattern);
        // 现在创建 matcher 对象
        Matcher m = r.matcher(text);
        return m.replaceAll("") ;
    }
    private String getCurrentTime() {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //date 化为固定格式的字符串
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 在弹窗关闭后，继续验证事件
     */
    private void continueCheckEvent() {
        // Nothing is replayed before a dialog has been shown.
        if (dialogBeanTmp == null) {
            return;
        }
        LogUtils.i(TAG, "continueCheckEvent");
        // The saved event is checked against the rules that came after the one just shown.
        verifyEvent(dialogBeanTmp, dialogRulesListsTmp);
    }

    private void checkReloadActivity() {
        // Every queued id is reloaded, then the queue is emptied so each id is reloaded only once.
        for (String id : reloadActivityID) {
            reloadActivity(id);
        }
        reloadActivityID.clear();
    }

    /**
     * 重新加载
     *
     * @param id 弹窗ID
     */
    private void reloadActivity(String id) {
        // Rows are appended to the in-memory list, so a rule already there, or queued twice, can
        // appear more than once.
        List<TableDialogBean> tempList = DaoManager.getInstance().queryDialogItem(id);
        if (tempList == null) {
            return;
        }
        for (TableDialogBean item : tempList) {
            if (item.getPreEvents() !=null){
                item.setPreEventsBean(JSON.parseArray(item.getPreEvents(),EventRuleBean.class));
            }
            // Only image and hybrid rules need a bitmap; the others are added as they are.
            if (item.getStyle() != DIALOG_STYLE_IMAGE && item.getStyle() != DIALOG_STYLE_HYBRID) {
                continue;
            }
            //下载图片：图文混合和图片
            LogUtils.d(TAG, "download bitmap start");
            try {
                Context context = ContextManager.getContext();
                if (context == null) {
                    // Without a context the method returns and none of the rows are added back.
                    return;
                }
                Bitmap bitmap = Picasso.with(context)
                        .load(item.getPicture())
                        .get();
                item.setBitmap(bitmap);
            } catch (Exception e) {
                LogUtils.e(TAG, "Picasso.download", e);
            }
            LogUtils.d(TAG, "download bitmap end");
        }
        dialogRulesLists.addAll(tempList);
        LogUtils.i(TAG, "mDialogRulesLists size: " + dialogRulesLists.size());
    }

    /**
     * Static, so one switch covers every DialogManager instance.
     */
    public static boolean isDialogVisible() {
        return sDialogVisible;
    }

    public static void setDialogVisible(boolean visible) {
        sDialogVisible = visible;
    }

    /**
     * Passed to every dialog built in showDialog; it records the click or close and decides
     * whether checking continues.
     */
    private class DialogEvent implements DialogClickListener {
        @Override
        public void onDialogClose(final String id) {
            LogUtils.i(TAG, "onDialogClose");
            // The popup flag is lowered right away, while the statistics update and replay are
            // posted through ThreadUtils.
            EaManagerImpl.getInstance().isPopWindowShow = false;
            ThreadUtils.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateDialogStatistics(id, DIALOG_RULE_EVENT_TYPE_CLOSE);
                    continueCheckEvent();
                }
            });
        }

        @Override
        public void onDialogClick(final String id, final boolean isSkip) {
            LogUtils.i(TAG, "onDialogClick");
            ThreadUtils.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Clicks are recorded as "click" actions; when isSkip is true a web view opens
                    // and the replay is left out.
                    updateDialogStatistics(id, DIALOG_RULE_EVENT_TYPE_CLICK);
                    if (!isSkip) { // 此处的isSkip为true表示会弹出webView，不验证eventList
                        continueCheckEvent();
                    }
                }
            });
        }
    }

    /**
     * Callbacks the dialog classes use to report a close or a button click for a dialog id.
     */
    interface DialogClickListener {
        void onDialogClose(String id);

        void onDialogClick(String id, boolean isSkip);
    }
}
