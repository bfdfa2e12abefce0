package com.obtaren.easdk.rules;

import java.util.List;

/**
 * One data type's rule check.
 *
 * @param <T> type of the event value
 */
public interface IRule<T> {
    /**
     * @param rule      function name, one of BaseRule's constants
     * @param ruleValue values the rule compares against
     * @param realValue value taken from the event
     * @return true when the event value satisfies the rule
     */
    boolean compare(String rule, List<String> ruleValue, T realValue);
}
