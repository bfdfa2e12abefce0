/*
 * Checks RulesManager's event and rule matching in two ways. Through match, an event and a rule
 * are parsed from JSON into EventBean and EventRuleBean and passed to matchEvent, which compares
 * the event name, the xcontext map and the field rules. Through matchRule, each data type and
 * function pair is tested directly against one value. The tests share no state, but the
 * relative-time cases depend on the clock at run time.
 */
package com.obtaren.easdk.rules;

import static com.obtaren.easdk.rules.RulesManager.matchRule;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.event.EventBean;
import com.obtaren.easdk.event.EventRuleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Event/rule matching as the dialog, trigger and banner jobs use it, on JSON parsed as they parse it. */
@RunWith(RobolectricTestRunner.class)
public class RulesManagerTest {

    private static boolean match(String event, String rule) {
        // Both strings are parsed by fastjson, so the single-quoted JSON used by every test goes
        // through the same bean mapping the event and rule data get.
        return RulesManager.matchEvent(JSON.parseObject(event, EventBean.class), JSON.parseObject(rule, EventRuleBean.class));
    }

    /**
     * Builds the rule's value list; several values let one test check any-of and none-of
     * behaviour.
     */
    private static List<String> v(String... values) {
        return Arrays.asList(values);
    }

    private static String daysAgo(int days) {
        // The long literal keeps days times milliseconds-per-day from overflowing int. The time is
        // formatted in the default time zone, in the same pattern the datetime rules read.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void eventNameAndXcontext() {
        assertFalse(RulesManager.matchEvent(null, new EventRuleBean()));
        // A rule with an empty xwhat matches no event, not even one with a name.
        assertFalse(match("{'xwhat':'buy'}", "{'xwhat':''}"));
        assertFalse(match("{'xcontext':{}}", "{'xwhat':'buy'}"));
        // The event name is trimmed before comparing, but unlike context values its case must
        // match, as the next line shows.
        assertTrue(match("{'xwhat':' buy '}", "{'xwhat':'buy'}"));
        assertFalse(match("{'xwhat':'Buy'}", "{'xwhat':'buy'}"));
        // event keys lowercased, event value trimmed, values compared ignoring case
        String page = "{'xwhat':'$pageview','xcontext':{'$URL':' Home '}}";
        assertTrue(match(page, "{'xwhat':'$pageview','xcontext':{'$url':'home'}}"));
        assertFalse(match(page, "{'xwhat':'$pageview','xcontext':{'$url':'cart'}}"));
        assertFalse(match(page, "{'xwhat':'$pageview','xcontext':{'$title':'home'}}"));
        // an event without xcontext, or a rule value of null, matches no rule that asks for a context
        assertFalse(match("{'xwhat':'buy'}", "{'xwhat':'buy','xcontext':{'a':'1'}}"));
        assertFalse(match("{'xwhat':'buy','xcontext':{'a':'1'}}", "{'xwhat':'buy','xcontext':{'a':null}}"));
        // a non-empty xcontext decides; the field list is not looked at
        assertTrue(match(page, "{'xwhat':'$pageview','xcontext':{'$url':'home'},"
                + "'rule':[{'field':'$URL','function':'EQ','dataType':'string','value':['x']}]}"));
    }

    @Test
    public void fieldRulesOnEvents() {
        String event = "{'xwhat':'buy','xcontext':{'price':12,'name':'tea','vip':true,'tags':['a','b']}}";
        // The rule list is left unclosed so each assertion can close it with "]}" or append one
        // more rule first.
        String rules = "{'xwhat':'buy','rule':[{'field':'price','function':'GTE','dataType':'number','value':['12']},"
                + "{'field':'name','function':'CONTAIN','dataType':'string','value':['ea']},"
                + "{'field':'vip','function':'TRUE','dataType':'boolean'},"
                + "{'field':'tags','function':'CONTAIN','dataType':'array<string>','value':['b']}";
        assertTrue(match(event, rules + "]}"));
        // every field must hold
        assertFalse(match(event, rules + ",{'field':'price','function':'LT','dataType':'number','value':['12']}]}"));
        // a missing field (names are case-sensitive) passes only for NULL
        assertFalse(match(event, "{'xwhat':'buy','rule':[{'field':'Price','function':'NOT_NULL','dataType':'number'}]}"));
        assertTrue(match(event, "{'xwhat':'buy','rule':[{'field':'coupon','function':'NULL','dataType':'string'}]}"));
        // a value of the wrong type or an unknown data type matches nothing
        assertFalse(match(event, "{'xwhat':'buy','rule':[{'field':'name','function':'EQ','dataType':'number','value':['1']}]}"));
        // Price holds the number 12, so a string rule on it fails instead of comparing its text.
        assertFalse(match(event, "{'xwhat':'buy','rule':[{'field':'price','function':'EQ','dataType':'string','value':['12']}]}"));
        assertFalse(match(event, "{'xwhat':'buy','rule':[{'field':'vip','function':'TRUE','dataType':'bool'}]}"));
    }

    @Test
    public void stringAndNumber() {
        // EQ passes when any listed value is equal. NOT_EQ passes only when none is, so the "tea"
        // in the list on the following line makes it fail.
        assertTrue(matchRule("string", "EQ", v("x", "tea"), "tea"));
        assertFalse(matchRule("string", "EQ", v("Tea"), "tea"));
        assertTrue(matchRule("string", "NOT_EQ", v("x", "y"), "tea"));
        assertFalse(matchRule("string", "NOT_EQ", v("x", "tea"), "tea"));
        // "tea" contains "e", so NOT_CONTAIN fails even though "q" is absent.
        assertFalse(matchRule("string", "NOT_CONTAIN", v("q", "e"), "tea"));
        // For strings, the text "null" counts as null, and an empty string does not pass NOT_NULL.
        assertTrue(matchRule("string", "NULL", null, "null"));
        assertFalse(matchRule("string", "NOT_NULL", null, ""));
        assertFalse(matchRule("string", "EQ", null, "tea"));
        // GT has no meaning for strings and gives false rather than an error.
        assertFalse(matchRule("string", "GT", v("a"), "tea"));

        // Numbers are compared by value across types: "5.0" equals the int 5.
        assertTrue(matchRule("number", "EQ", v("3", "5.0"), 5));
        assertTrue(matchRule("number", "NOT_EQ", v("3", "4"), 5L));
        assertFalse(matchRule("number", "NOT_EQ", v("5"), 5));
        assertTrue(matchRule("number", "GT", v("2.4"), new BigDecimal("2.5")));
        // 2.5 and 2.50 are equal by value whatever their scale, so GT fails here and LTE passes on
        // the following line.
        assertFalse(matchRule("number", "GT", v("2.5"), new BigDecimal("2.50")));
        assertTrue(matchRule("number", "LTE", v("2.5"), new BigDecimal("2.50")));
        // The event value is on the left: 0 < -1 is false.
        assertFalse(matchRule("number", "LT", v("-1"), 0));
        // A value that cannot be parsed, or an empty value list, gives false instead of throwing.
        assertFalse(matchRule("number", "GT", v("abc"), 5));
        assertFalse(matchRule("number", "GT", Collections.<String>emptyList(), 5));
        // Zero is a value, not null.
        assertTrue(matchRule("number", "NOT_NULL", null, 0));
        assertFalse(matchRule("number", "NULL", null, 0));
    }

    @Test
    public void booleanArrayDatetime() {
        assertTrue(matchRule("boolean", "FALSE", null, false));
        assertFalse(matchRule("boolean", "TRUE", null, false));
        assertTrue(matchRule("boolean", "NOT_NULL", null, false));
        assertFalse(matchRule("boolean", "NULL", null, true));

        List<String> tags = JSON.parseArray("['b','a']", String.class);
        // Array equality ignores order, so ['b','a'] equals a,b and NOT_EQ fails.
        assertFalse(matchRule("array<string>", "NOT_EQ", v("a", "b"), tags));
        assertTrue(matchRule("array<string>", "NOT_EQ", v("a"), tags));
        assertFalse(matchRule("array<string>", "CONTAIN", v("c"), tags));
        assertTrue(matchRule("array<string>", "NOT_CONTAIN", v("c", "d"), tags));
        // NOT_CONTAIN passes only when none of the listed values is in the array.
        assertFalse(matchRule("array<string>", "NOT_CONTAIN", v("c", "a"), tags));
        // An empty array counts as null.
        assertTrue(matchRule("array<string>", "NULL", null, Collections.emptyList()));
        assertFalse(matchRule("array<string>", "NOT_NULL", null, Collections.emptyList()));

        List<String> range = v("2024-01-01 00:00:00", "2024-01-31 23:59:59");
        // Both ends of the ABSOLUTE_TIME range are inclusive, and a list with only one bound
        // matches nothing.
        assertTrue(matchRule("datetime", "ABSOLUTE_TIME", range, "2024-01-01 00:00:00"));
        assertTrue(matchRule("datetime", "ABSOLUTE_TIME", range, "2024-01-31 23:59:59"));
        assertFalse(matchRule("datetime", "ABSOLUTE_TIME", range, "2024-02-01 00:00:00"));
        assertFalse(matchRule("datetime", "ABSOLUTE_TIME", v("2024-01-01 00:00:00"), "2024-01-01 00:00:00"));
        // A time three days back falls inside the window given by "7","0", and eight days back
        // falls outside it. A value that is not a number fails.
        assertTrue(matchRule("datetime", "RELATIVE_TIME_RANGE_CUURENT", v("7", "0"), daysAgo(3)));
        assertFalse(matchRule("datetime", "RELATIVE_TIME_RANGE_CUURENT", v("7", "0"), daysAgo(8)));
        assertFalse(matchRule("datetime", "RELATIVE_TIME_RANGE_CUURENT", v("x", "0"), daysAgo(3)));
        assertTrue(matchRule("datetime", "NULL", null, "null"));
        assertTrue(matchRule("datetime", "NOT_NULL", null, daysAgo(0)));
    }
}
