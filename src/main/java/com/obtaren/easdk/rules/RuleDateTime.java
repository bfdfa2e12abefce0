/*
 * Evaluates date-time event fields given as strings. NULL and NOT_NULL look only at the string and
 * treat both an empty string and the literal text "null" as absent. ABSOLUTE_TIME parses the value
 * and the operand dates with CommonUtils.dateStringToLong and tests an inclusive range.
 * RELATIVE_TIME_RANGE_CURRENT turns two day counts into instants that many days back from now and
 * tests an exclusive range. Other operators return false.
 */
package com.obtaren.easdk.rules;

import com.obtaren.easdk.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RuleDateTime extends BaseRule<String> {

    public RuleDateTime() {
    }

    @Override
    public boolean compare(final String rule, final List<String> ruleValue, final String value) {

        //是否为null NULL
        if (rule.equals(RuleDateTime.COMPARE_RULE_NULL)) {
            return compareEmpty(value);
        }
        //是否为null NOT_NULL
        else if (rule.equals(RuleDateTime.COMPARE_RULE_NOT_NULL)) {
            return compareNotEmpty(value);
        }else if (null == ruleValue) {
            return false;
        }
        //绝对时间 ABSOLUTE_TIME
        else if (rule.equals(RuleDateTime.COMPARE_RULE_ABSOLUTE_TIME)) {
            //yyyy-MM-dd HH:mm:ss
            long realValue = CommonUtils.dateStringToLong(value);
            // Every operand is parsed, but only the first two are used, as start and end.
            List<Long> rValue = new ArrayList<>();
            for (int i = 0; i < ruleValue.size(); i++) {
                rValue.add(CommonUtils.dateStringToLong(ruleValue.get(i)));
            }
            return compareAbsoluteTime(rValue,realValue);
        }
        //相对于当前时间的区间，单位是天
        else if (rule.equals(RuleDateTime.COMPARE_RULE_RELATIVE_TIME_RANGE_CURRENT)) {
            return compareRelativeTimeRangeCurrent(ruleValue,value);
        }
        return false;
    }

    private boolean compareAbsoluteTime(List<Long> ruleValue, long value) {
        if (ruleValue.size() < 2) {
            return false;
        }
        long startTime = ruleValue.get(0);
        long endTime = ruleValue.get(1);

        if (value >= startTime && value <= endTime) {
            return true;
        }
        return false;
    }

    private boolean compareRelativeTimeRangeCurrent(List<String> ruleValue,String realValue) {
        // This needs exactly two operands. A non-numeric day count throws NumberFormatException,
        // which matchRule turns into false.
        if (ruleValue.size() != 2) {
            return false;
        }
        // The first operand must be the larger day count. ["7", "0"] gives start = now minus 7
        // days and end = now, while ["0", "7"] leaves no value strictly between the bounds.
        long startTime = getTimeDay(Integer.valueOf(ruleValue.get(0)));
        long endTime = getTimeDay(Integer.valueOf(ruleValue.get(1)));
        long value = CommonUtils.dateStringToLong(realValue);
    
        if (value > startTime && value < endTime) {
            return true;
        }
        return false;
    }

    private boolean compareRelativeTimeOfCurrent() {
        return false;
    }

    private boolean compareRelativeTimeOfEvent() {
        return false;
    }

    private boolean compareNotEmpty(String value) {
        if (value.isEmpty() || value.equals("null")) {
            return false;
        }
        return true;
    }

    private boolean compareEmpty(String value) {
        if (value.isEmpty() || value.equals("null")) {
            return true;
        }
        return false;
    }

    /**
     * 获取 xx天之前的时间
     */
    private long getTimeDay(int time) {
        // Subtracts whole calendar days from the current local time, so the bounds move with each
        // call; an argument of 0 returns now.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -time);
        return calendar.getTimeInMillis();
    }
}
