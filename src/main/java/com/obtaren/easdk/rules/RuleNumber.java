package com.obtaren.easdk.rules;

import java.math.BigDecimal;
import java.util.List;

public class RuleNumber extends BaseRule<Number> {

    public RuleNumber() {
    }

    /**
     * Values compare as decimals, so 5, 5L and 5.0 are equal. EQ matches any rule value and
     * NOT_EQ none of them; GT, GTE, LT and LTE use the first rule value. A rule value that is not
     * a number throws NumberFormatException, which matchRule catches.
     */
    @Override
    public boolean compare(final String rule, final List<String> ruleValue, final Number value) {
        //NOT_NULL
        if (rule.equals(RuleNumber.COMPARE_RULE_NOT_NULL)) {
            return compareNotEmpty(value);
        }
        //NULL
        else if (rule.equals(RuleNumber.COMPARE_RULE_NULL)) {
            return !compareNotEmpty(value);
        } else if (null == ruleValue) {
            return false;
        }
        //EQ
        else if (rule.equals(RuleNumber.COMPARE_RULE_EQ)) {
            return compareEQ(ruleValue, value);
        }
        //NOT_EQ
        else if (rule.equals(RuleNumber.COMPARE_RULE_NOT_EQ)) {
            return !compareEQ(ruleValue, value);
        } else if (ruleValue.isEmpty()) {
            return false;
        }
        int result = toDecimal(value).compareTo(new BigDecimal(ruleValue.get(0).trim()));
        //GT
        if (rule.equals(RuleNumber.COMPARE_RULE_GT)) {
            return result > 0;
        }
        //GTE
        else if (rule.equals(RuleNumber.COMPARE_RULE_GTE)) {
            return result >= 0;
        }
        //LT
        else if (rule.equals(RuleNumber.COMPARE_RULE_LT)) {
            return result < 0;
        }
        //LTE
        else if (rule.equals(RuleNumber.COMPARE_RULE_LTE)) {
            return result <= 0;
        }
        return false;
    }

    /**
     * True if the value equals any rule value; an empty rule list gives false.
     */
    private boolean compareEQ(List<String> rule, Number value) {
        BigDecimal real = toDecimal(value);
        for (String s : rule) {
            if (real.compareTo(new BigDecimal(s.trim())) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * RulesManager calls matchRule only with non-null data, so NOT_NULL matches whenever a value
     * is there.
     */
    private boolean compareNotEmpty(Number value) {
        return value != null;
    }

    private BigDecimal toDecimal(Number value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }
}
