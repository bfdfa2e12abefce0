/*
 * Evaluates a Boolean event field. TRUE and FALSE test the value, NOT_NULL and NULL give fixed
 * answers, and the operands are ignored throughout.
 */
package com.obtaren.easdk.rules;

import com.obtaren.easdk.util.LogUtils;

import java.util.List;

public class RuleBoolean extends BaseRule<Boolean> {
    private static final String TAG = "RuleBoolean";

    public RuleBoolean() {

    }

    @Override
    public boolean compare(final String rule, final List<String> ruleValue, final Boolean value) {

        LogUtils.i(TAG, "RuleBoolean start");

        //TRUE
        if (rule.equals(RuleBoolean.COMPARE_RULE_TRUE)) {
            return compareTrue(value);
        }
        //FALSE
        else if (rule.equals(RuleBoolean.COMPARE_RULE_FALSE)) {
            return compareFalse(value);
        }
        //是否为空 NOT_NULL
        else if (rule.equals(RuleString.COMPARE_RULE_NOT_NULL)) {
            return compareNotEmpty();
        }
        //是否为空 NULL
        else if (rule.equals(RuleString.COMPARE_RULE_NULL)) {
            return compareEmpty();
        }
        // Any other operator, EQ included, yields false.
        return false;
    }

    private boolean compareTrue(boolean value) {
        if (!value) {
            return false;
        }
        return true;
    }

    private boolean compareFalse(boolean value) {
        if (value) {
            return false;
        }
        return true;
    }

    /**
     * matchEvent passes a field to matchRule only when its value is non-null. On that path
     * NOT_NULL is always met and NULL, below, never is.
     */
    private boolean compareNotEmpty() {
        return true;
    }

    private boolean compareEmpty() {
        return false;
    }
}
