/*
 * Checks DialogManager's display caps at two levels. checkActivityRule is called directly with a
 * rule, the time of the last click or close, and a count, and its results are compared with the
 * DialogManager constants. checkShowDialog is reached by reflection on a manager built by check().
 * Before that, stats() stores per-id show statistics, so each case combines a daily project
 * maximum and counter from preferences, a stored statistics row and a dialog JSON.
 */
package com.obtaren.easdk.dialog;

import static com.obtaren.easdk.dialog.DialogManager.IMP_DIALOG;
import static com.obtaren.easdk.dialog.DialogManager.OVER_ACTIVITY_DAY_MAX;
import static com.obtaren.easdk.dialog.DialogManager.OVER_ACTIVITY_MAX;
import static com.obtaren.easdk.dialog.DialogManager.OVER_PROJECT_MAX;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.db.DaoManager;
import com.obtaren.easdk.db.TableDialogAnalyBean;
import com.obtaren.easdk.db.TableDialogBean;
import com.obtaren.easdk.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The display caps a matched dialog rule must pass before it opens (J2). */
@RunWith(RobolectricTestRunner.class)
public class DialogDisplayCapsTest {
    /**
     * One hour in milliseconds, kept as a long so that products such as 31 * 24 * HOUR =
     * 2,678,400,000 do not overflow int.
     */
    private static final long HOUR = 3600000L;
    /**
     * A click rule of type 1 and a close rule of type 2 with count 2, shared by the last group of
     * checkShowDialog cases.
     */
    private static final String NEW_RULES = "'dialogRule':[{'eventType':'click','type':1},{'eventType':'close','type':2,'count':2}]";

    /**
     * Formats now minus millis with the same pattern as the stored times; ago(0) is now and ago(24
     * * HOUR) is this time yesterday.
     */
    private static String ago(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
    }

    private static DialogRuleBean rule(String json) {
        return JSON.parseObject(json, DialogRuleBean.class);
    }

    @Test
    public void activityRuleCountsAndIntervals() {
        DialogManager dm = new DialogManager();
        // A null rule shows. Type 1 blocks once the count is 1, but an empty last time with count
        // 0 shows. Type 2 blocks at its own count (3 blocks, 2 shows). Type 3 without an interval
        // shows even at count 5.
        assertEquals(IMP_DIALOG, dm.checkActivityRule(null, ago(0), 9));
        assertEquals(OVER_ACTIVITY_MAX, dm.checkActivityRule(rule("{'type':1}"), ago(0), 1));
        assertEquals(IMP_DIALOG, dm.checkActivityRule(rule("{'type':1}"), "", 0));
        assertEquals(OVER_ACTIVITY_MAX, dm.checkActivityRule(rule("{'type':2,'count':3}"), ago(0), 3));
        assertEquals(IMP_DIALOG, dm.checkActivityRule(rule("{'type':2,'count':3}"), ago(0), 2));
        assertEquals(IMP_DIALOG, dm.checkActivityRule(rule("{'type':3,'count':3}"), ago(0), 5));
        // intervals since the last click/close; 30 days of milliseconds does not fit in an int
        DialogRuleBean month = rule("{'type':3,'intervalType':'day','intervalValue':30}");
        // Thirty days is 2,592,000,000 ms, above the int maximum of 2,147,483,647; a last action
        // 29 days ago blocks and 31 days ago shows.
        assertEquals(OVER_ACTIVITY_MAX, dm.checkActivityRule(month, ago(29 * 24 * HOUR), 1));
        assertEquals(IMP_DIALOG, dm.checkActivityRule(month, ago(31 * 24 * HOUR), 1));
        DialogRuleBean hours = rule("{'type':2,'count':5,'intervalType':'hour','intervalValue':2}");
        // Count 1 is below the type 2 limit of 5, so the two-hour interval decides: one hour ago
        // blocks, three hours ago shows.
        assertEquals(OVER_ACTIVITY_MAX, dm.checkActivityRule(hours, ago(HOUR), 1));
        assertEquals(IMP_DIALOG, dm.checkActivityRule(hours, ago(3 * HOUR), 1));
        assertEquals(IMP_DIALOG, dm.checkActivityRule(rule("{'type':3,'intervalType':'week','intervalValue':1}"), ago(0), 1));
    }

    /**
     * checkShowDialog is private and reached by reflection: through events it would take a shown and
     * closed dialog per case, and only its result tells the project cap from an activity cap.
     */
    @Test
    public void showDialogCaps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextManager.setContext(app);
        DaoManager.getInstance().init(app);
        // Each call stores one statistics row keyed by dialog id; each row is named after the case
        // that reads it.
        stats("old-count", "", 2, "", 0);
        stats("old-day", ago(0), 1, "", 0);
        stats("old-yesterday", ago(24 * HOUR), 1, "", 0);
        stats("old-closed", "", 0, ago(0), 1);
        stats("none", "", 0, "", 0);
        stats("clicked", ago(0), 1, "", 0);
        stats("closed-once", "", 0, ago(0), 1);
        stats("closed-twice", "", 0, ago(0), 2);
        stats("click-last", ago(0), 1, ago(HOUR), 1);
        stats("close-last", ago(2 * HOUR), 1, ago(0), 1);

        // project daily cap: today's count against the login's maximum (0 = none)
        assertEquals(OVER_PROJECT_MAX, check(2, ago(0) + "=2", "{'id':'fresh'}"));
        assertEquals(IMP_DIALOG, check(2, ago(0) + "=1", "{'id':'fresh'}"));
        assertEquals(IMP_DIALOG, check(2, ago(24 * HOUR) + "=5", "{'id':'fresh'}"));
        assertEquals(IMP_DIALOG, check(0, ago(0) + "=5", "{'id':'fresh'}"));

        // old versions: total count (0 = unlimited) and close type 1 (not again today) / 2 (never again),
        // after a click or a close
        assertEquals(OVER_ACTIVITY_MAX, check(0, "", "{'id':'old-count','count':2}"));
        assertEquals(IMP_DIALOG, check(0, "", "{'id':'old-count','count':0}"));
        // old-day was shown earlier today, so close type 1 gives the day cap; the same count on
        // the row dated yesterday shows; close type 2 blocks for good.
        assertEquals(OVER_ACTIVITY_DAY_MAX, check(0, "", "{'id':'old-day','count':5,'closeDialogType':1}"));
        assertEquals(IMP_DIALOG, check(0, "", "{'id':'old-yesterday','count':5,'closeDialogType':1}"));
        assertEquals(OVER_ACTIVITY_MAX, check(0, "", "{'id':'old-day','closeDialogType':2}"));
        // A close counts like a show: old-closed, closed today, gets the day cap under type 1 and
        // the activity cap under type 2.
        assertEquals(OVER_ACTIVITY_DAY_MAX, check(0, "", "{'id':'old-closed','closeDialogType':1}"));
        assertEquals(OVER_ACTIVITY_MAX, check(0, "", "{'id':'old-closed','closeDialogType':2}"));

        // click rule "once", close rule "at most twice": the latest of click and close decides
        assertEquals(IMP_DIALOG, check(0, "", "{'id':'none'," + NEW_RULES + "}"));
        assertEquals(OVER_ACTIVITY_MAX, check(0, "", "{'id':'clicked'," + NEW_RULES + "}"));
        assertEquals(IMP_DIALOG, check(0, "", "{'id':'closed-once'," + NEW_RULES + "}"));
        assertEquals(OVER_ACTIVITY_MAX, check(0, "", "{'id':'closed-twice'," + NEW_RULES + "}"));
        // When both happened, the more recent decides. click-last, clicked now and closed an hour
        // ago, is blocked by the click rule. close-last, closed now after a click two hours ago,
        // shows as a single close.
        assertEquals(OVER_ACTIVITY_MAX, check(0, "", "{'id':'click-last'," + NEW_RULES + "}"));
        assertEquals(IMP_DIALOG, check(0, "", "{'id':'close-last'," + NEW_RULES + "}"));
    }

    /**
     * Stores one row through insertTableDialogAnaly; an empty time string marks no click or close
     * of that kind.
     */
    private static void stats(String id, String impTime, int count, String closeImpTime, int closeCount) {
        TableDialogAnalyBean bean = new TableDialogAnalyBean();
        bean.setId(id);
        bean.setImpTime(impTime);
        bean.setCount(count);
        bean.setCloseImpTime(closeImpTime);
        bean.setCloseCount(closeCount);
        DaoManager.getInstance().insertTableDialogAnaly(bean);
    }

    /** A DialogManager started as init does: daily maximum and today's counter from preferences. */
    private static int check(int dayMax, String dayCounter, String dialog) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both preferences are written before the DialogManager is built, so init reads these
        // values for this case.
        PreferencesUtils.putInt(app, "ea_max_count", dayMax);
        PreferencesUtils.putString(app, DialogManager.APP_DIALOG_COUNT, dayCounter);
        DialogManager dm = new DialogManager();
        dm.init();
        // Looks up the private method by its single TableDialogBean parameter; the boxed Integer
        // result is unboxed for comparison with the constants.
        Method m = DialogManager.class.getDeclaredMethod("checkShowDialog", TableDialogBean.class);
        m.setAccessible(true);
        return (Integer) m.invoke(dm, JSON.parseObject(dialog, TableDialogBean.class));
    }
}
