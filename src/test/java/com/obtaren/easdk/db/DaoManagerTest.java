/*
 * Drives DaoManager against a Robolectric SQLite database. One test walks each table in turn:
 * dialog rules replaced as a list, dialog statistics keyed by id and updated in place, banners
 * saved and partly updated, default banners and trigger rules replaced whole, and cached upload
 * events deleted. Round trips are compared as fastjson strings, so every stored column counts. The
 * other test builds a version 1 database by hand without the h5view column. It checks that init
 * opens that file, keeps its rows and can store h5view.
 */
package com.obtaren.easdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The SDK's stored rules and statistics, written and read through DaoManager and its table adapters. */
@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {
    /**
     * DaoManager is a singleton, so both tests share this instance; each test calls init before
     * using it.
     */
    private final DaoManager dao = DaoManager.getInstance();

    /**
     * queryDialogLists hands its result to a callback, and the checks read the collected list at
     * once, so they rely on the callback having run by the time the call returns.
     */
    private static List<TableDialogBean> dialogs(DaoManager dao) {
        List<TableDialogBean> out = new ArrayList<>();
        dao.queryDialogLists(out::addAll);
        return out;
    }

    @Test
    public void writesUpdatesQueriesDeletes() {
        dao.init(RuntimeEnvironment.getApplication());
        // dialog rules: a new list replaces the old one; every column comes back
        dao.insertDialogLists(JSON.parseArray("[{'id':'a'},{'id':'b'}]", TableDialogBean.class));
        List<TableDialogBean> list = JSON.parseArray("[{'id':'c','style':3,'type':1,'count':2,'preEvents':[{'xwhat':'buy'}],"
                + "'picture':'p','h5Url':'u','startTime':'s','endTime':'e','clickEvent':'ce','title':'{}','content':'{}',"
                + "'buttonLeft':'l','buttonMiddle':'m','buttonRight':'r','closeDialogType':2,'dialogRule':[{'type':1}],'h5view':'<p>'}]",
                TableDialogBean.class);
        // Only c is read back after this second insert, so insertDialogLists drops a and b instead
        // of adding to them.
        dao.insertDialogLists(list);
        // Matching JSON strings show that every field survives storage, including the preEvents
        // and dialogRule lists.
        assertEquals(JSON.toJSONString(list), JSON.toJSONString(dialogs(dao)));
        dao.deleteDialogItem(dao.queryDialogItem("c").get(0));
        assertTrue(dialogs(dao).isEmpty());

        // show statistics: one row per dialog id, updated in place
        assertNull(dao.getImpDialogCount("a"));
        TableDialogAnalyBean a = JSON.parseObject("{'id':'a','impTime':'t1','count':1,'closeImpTime':'','closeCount':0}", TableDialogAnalyBean.class);
        TableDialogAnalyBean b = JSON.parseObject("{'id':'b','impTime':'t0','count':7,'closeImpTime':'t0','closeCount':7}", TableDialogAnalyBean.class);
        dao.insertTableDialogAnaly(a);
        dao.insertTableDialogAnaly(b);
        a.setCount(2);
        a.setImpTime("t2");
        a.setCloseImpTime("t3");
        a.setCloseCount(1);
        // Only a is updated; comparing b's row as well shows that the update is keyed by id and
        // leaves other rows alone.
        dao.updateImpDialogCount(a);
        assertEquals(JSON.toJSONString(a), JSON.toJSONString(dao.getImpDialogCount("a")));
        assertEquals(JSON.toJSONString(b), JSON.toJSONString(dao.getImpDialogCount("b")));
        // deleteDialogAnalyLists removes every row, so b, untouched by the update, is gone too.
        dao.deleteDialogAnalyLists();
        assertNull(dao.getImpDialogCount("b"));

        // banners: saving an id again updates it; the partial updates leave the other columns
        List<TableBannerBean> banners = JSON.parseArray("[{'id':'x','style':1,'locationId':'home','startTime':'s','endTime':'e',"
                + "'events':'[1]','eventsMD5':'m','clickEvent':'c','content':'t','resource':'r'},{'id':'y','locationId':'cart'}]",
                TableBannerBean.class);
        dao.insertBannerList(banners);
        TableBannerBean x = banners.get(0);
        x.setEvents("[2]");
        // x is changed in memory and saved again under the same id; the query still returns
        // exactly the two-row list, so the save replaced x instead of adding a row.
        dao.insertBannerItem(x);
        assertEquals(JSON.toJSONString(banners), JSON.toJSONString(dao.queryBannerList()));
        TableBannerBean changed = JSON.parseObject("{'id':'x','style':5,'locationId':'me','startTime':'s2','endTime':'e2',"
                + "'events':'[3]','eventsMD5':'m2','clickEvent':'c2','content':'t2','resource':'r2'}", TableBannerBean.class);
        // updateBannerItem writes the other columns but not events or eventsMD5: the check after
        // it shows the new values with events still [2] and eventsMD5 still m.
        dao.updateBannerItem(changed);
        x = dao.queryBannerItem("x").get(0);
        assertEquals("[5, me, s2, e2, c2, t2, r2, [2], m]", Arrays.asList(x.getStyle(), x.getLocationId(), x.getStartTime(),
                x.getEndTime(), x.getClickEvent(), x.getContent(), x.getResource(), x.getEvents(), x.getEventsMD5()).toString());
        // updateBannerEventItem is the call that writes the events column, turning [2] into [3].
        dao.updateBannerEventItem(changed);
        assertEquals("[3]", dao.queryBannerItem("x").get(0).getEvents());
        // Deleting x leaves y as the first remaining banner.
        dao.deleteBannerItem(x);
        assertEquals("y", dao.queryBannerList().get(0).getId());

        // default banners and trigger rules: replaced whole, every column comes back
        List<TableDefaultBannerBean> defaults = JSON.parseArray(
                "[{'locationId':'home','style':2,'clickEvent':'c','content':'t','resource':'r'}]", TableDefaultBannerBean.class);
        dao.insertDefaultBannerList(defaults);
        assertEquals(JSON.toJSONString(defaults), JSON.toJSONString(dao.queryDefaultBannerList()));
        List<TableTriggerEventBean> triggers = JSON.parseArray("[{'id':'t','event':'{}','startTime':'s','endTime':'e'}]", TableTriggerEventBean.class);
        dao.insertTriggerEventLists(triggers);
        assertEquals(JSON.toJSONString(triggers), JSON.toJSONString(dao.queryTriggerEventLists()));
        // deleteTriggerEventLists empties the trigger table that was just read back.
        dao.deleteTriggerEventLists();
        assertTrue(dao.queryTriggerEventLists().isEmpty());

        // cached push events: deleted by id alone
        JSON.parseObject("{'id':'u1','event':'e1'}", TableUploadEventBean.class).save();
        JSON.parseObject("{'id':'u2','event':'e2'}", TableUploadEventBean.class).save();
        // The bean passed in has no event value, yet u1 is removed while u2 stays.
        dao.deleteUploadEventItem(JSON.parseObject("{'id':'u1'}", TableUploadEventBean.class));
        assertEquals("[{\"event\":\"e2\",\"id\":\"u2\"}]", JSON.toJSONString(SQLite.select().from(TableUploadEventBean.class).queryList()));
    }

    @Test
    public void version1DatabaseGainsH5view() {
        Application app = RuntimeEnvironment.getApplication();
        // Removes any database already in this sandbox, then creates the file by hand at the path
        // the SDK opens.
        app.deleteDatabase(DateBaseBean.DB_NAME + ".db");
        File file = app.getDatabasePath(DateBaseBean.DB_NAME + ".db");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The TableDialogBean table with every column the other test round-trips except h5view.
        v1.execSQL("CREATE TABLE `TableDialogBean`(`id` TEXT, `style` INTEGER, `type` INTEGER, `count` INTEGER, `preEvents` TEXT,"
                + " `picture` TEXT, `h5Url` TEXT, `startTime` TEXT, `endTime` TEXT, `clickEvent` TEXT, `title` TEXT, `content` TEXT,"
                + " `buttonLeft` TEXT, `buttonMiddle` TEXT, `buttonRight` TEXT, `closeDialogType` INTEGER, `dialogRule` TEXT, PRIMARY KEY(`id`))");
        v1.execSQL("INSERT INTO `TableDialogBean`(`id`, `style`, `title`) VALUES ('old', 3, '{}')");
        // Setting the SQLite user version to 1 is what marks this file as an old database when
        // init opens it.
        v1.setVersion(1);
        v1.close();

        dao.init(app);
        TableDialogBean old = dao.queryDialogItem("old").get(0);
        // Values written under version 1 survive the open, and the new h5view column reads null
        // until it is written.
        assertEquals(3, old.getStyle());
        assertEquals("{}", old.getTitle());
        assertNull(old.getH5view());
        old.setH5view("<p>");
        // Writing the row back with h5view set and reading it again shows that the added column
        // stores values.
        dao.insertDialogLists(Collections.singletonList(old));
        assertEquals("<p>", dao.queryDialogItem("old").get(0).getH5view());
    }
}
