package com.obtaren.easdk.rules;

import java.util.List;

public class RuleString extends BaseRule<String> {

    public RuleString() {
    }

    /**
     * NULL and NOT_NULL come before the ruleValue null check since they need no rule values. Any
     * other function with a null ruleValue gives false, as does one strings do not support.
     * Comparisons are case-sensitive.
     */
    @Override
    public boolean compare(final String rule, final List<String> ruleValue, final String value) {
        //是否为null NULL
        if (rule.equals(RuleString.COMPARE_RULE_NULL)) {
            return compareEmpty(value);
        }
        //是否为null NOT_NULL
        else if (rule.equals(RuleString.COMPARE_RULE_NOT_NULL)) {
            return compareNotEmpty(value);
        } else if (null == ruleValue) {
            return false;
        }
        //EQ
        else if (rule.equals(RuleString.COMPARE_RULE_EQ)) {
            return compareEQ(ruleValue, value);
        }
        //NOT_EQ
        else if (rule.equals(RuleString.COMPARE_RULE_NOT_EQ)) {
            return !compareEQ(ruleValue, value);
        }
        //CONTAIN
        else if (rule.equals(RuleString.COMPARE_RULE_CONTAIN)) {
            return compareContain(ruleValue, value);
        }
        //NOT_CONTAIN
        else if (rule.equals(RuleString.COMPARE_RULE_NOT_CONTAIN)) {
            return !compareContain(ruleValue, value);
        }
        return false;
    }

    /**
     * True if the value equals any rule value; an empty rule list gives false.
     */
    private boolean compareEQ(List<String> rule, String value) {
        for (String s : rule) {
            if (value.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the value contains any rule value; an empty rule list gives false.
     */
    private boolean compareContain(List<String> rule, String value) {
        for (String s : rule) {
            if (s != null && value.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The literal text "null" counts as empty, as does "".
     */
    private boolean compareNotEmpty(String value) {
        return !compareEmpty(value);
    }

    private boolean compareEmpty(String value) {
        if (value == null || value.isEmpty() || value.equals("null")) {
            return true;
        }
        return false;
    }
}
