/*
 * Evaluates list-valued event fields against a list of rule strings. NULL and NOT_NULL inspect
 * only the event list and need no operands. NOT_EQ, CONTAIN and NOT_CONTAIN need a non-null
 * operand list, and any other operator, EQ included, returns false.
 */
package com.obtaren.easdk.rules;

import java.util.Collections;
import java.util.List;

public class RuleArray extends BaseRule<List<String>> {
    public RuleArray() {
    }

    @Override
    public boolean compare(final String rule, final List<String> ruleValue, final List<String> value) {
        //NOT_NULL
        if (rule.equals(RuleArray.COMPARE_RULE_NOT_NULL)) {
            return compareNotEmpty(value);
        }
        //NULL
        else if (rule.equals(RuleArray.COMPARE_RULE_NULL)) {
            return compareEmpty(value);
        }else if (null == ruleValue) {
            return false;
        }
        //NOT_EQ
        else if (rule.equals(RuleArray.COMPARE_RULE_NOT_EQ)) {
            return compareNotEQ(ruleValue,value);
        }
        //CONTAIN
        else if (rule.equals(RuleArray.COMPARE_RULE_CONTAIN)) {
            return compareContain(ruleValue,value);
        }
        //NOT_CONTAIN
        else if (rule.equals(RuleArray.COMPARE_RULE_NOT_CONTAIN)) {
            return compareNotContain(ruleValue,value);
        }
        return false;
    }

    private boolean compareNotEQ(List<String> rule, List<String> value) {
        // Both lists are sorted in place, so the caller's lists come back reordered and the
        // comparison ignores order. Duplicates still count: operands [a, a, b] against [b, a] give
        // true.
        Collections.sort(rule);
        Collections.sort(value);
        if (rule.equals(value)){
            return false;
        }
        return true;
    }

    private boolean compareContain(List<String> rule, List<String> value) {
        // Returns true at the first operand found in the event list, so operands [a, b] against
        // [c, b] return true at b. An empty operand list gives false here, while NOT_CONTAIN below
        // gives true for it.
        for (String s:rule) {
            if (value.contains(s)){
                return true;
            }
        }
        return false;
    }

    private boolean compareNotContain(List<String> rule, List<String> value) {
        for (String s:rule) {
            if (value.contains(s)){
                return false;
            }
        }
        return true;
    }

    private boolean compareNotEmpty(Object value) {
        if (null == value) {
            return false;
        }
        List<String> list = (List<String>)value;

        if (list.size() == 0) {
            return false;
        }
        return true;
    }

    private boolean compareEmpty(Object value) {
        if (null == value) {
            return true;
        }
        List<String> list = (List<String>)value;
        if (list.size() == 0) {
            return true;
        }
        return false;
    }
}
