/*
 * Defines the operator codes that the rule evaluators share, and a base compare that answers false
 * for every input. Each subclass overrides compare for one value type and picks which operators it
 * handles. RulesManager keeps one instance per data type and calls compare with the operator
 * string, the rule's operand strings and the event value.
 */
package com.obtaren.easdk.rules;

import java.util.List;

public abstract class BaseRule<T>  implements IRule<T>{
    protected static final String COMPARE_RULE_EQ = "EQ";       //等于
    

    protected static final String COMPARE_RULE_NOT_EQ = "NOT_EQ";       //不等于
    protected static final String COMPARE_RULE_GTE = "GTE";     //大于等于
    protected static final String COMPARE_RULE_LTE = "LTE";       //小于等于
    protected static final String COMPARE_RULE_GT = "GT";   //大于
    protected static final String COMPARE_RULE_LT = "LT";   //小于
    protected static final String COMPARE_RULE_NOT_NULL = "NOT_NULL";   //不为null
    protected static final String COMPARE_RULE_NULL = "NULL";   //为null
    protected static final String COMPARE_RULE_CONTAIN = "CONTAIN";         //包含
    protected static final String COMPARE_RULE_NOT_CONTAIN = "NOT_CONTAIN";             //不包含
    protected static final String COMPARE_RULE_TRUE = "TRUE";             //是
    protected static final String COMPARE_RULE_FALSE = "FALSE";             //否
    protected static final String COMPARE_RULE_ABSOLUTE_TIME = "ABSOLUTE_TIME";             //具体时间
    protected static final String COMPARE_RULE_RELATIVE_TIME_OF_CURRENT = "RELATIVE_TIME_OF_CUURENT";             //前
    protected static final String COMPARE_RULE_RELATIVE_TIME_RANGE_CURRENT = "RELATIVE_TIME_RANGE_CUURENT";             //相对时间区间 单位:天

    public BaseRule() {

    }

    /**
     * A subclass that does not override this matches no operator. The subclasses shown compare
     * operator strings with equals, so the match is case-sensitive.
     */
    @Override
    public boolean compare(final String rule, final List<String> ruleValue, final T realValue) {
        return false;
    }
}
