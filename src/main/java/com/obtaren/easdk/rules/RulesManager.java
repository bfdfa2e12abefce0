/*
 * Decides whether a collected event satisfies an event rule. matchEvent first requires equal
 * trimmed event names. It then checks the rule's plain key/value context, or, when that is null or
 * empty, its typed field rules, all of which must hold. matchRule sends each typed field to the
 * evaluator registered for its data type in a shared static map, and any exception there counts as
 * a non-match.
 */
package com.obtaren.easdk.rules;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.event.EventBean;
import com.obtaren.easdk.event.EventRuleBean;
import com.obtaren.easdk.util.LogUtils;
import com.raizlabs.android.dbflow.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RulesManager {

	private static final String TAG = "RulesManager";

	/**
	 * 唯一ID xwho
	 **/
	public static final String USER_PROFILE_XWHO = "xwho";

	/**
	 * 校准时间
	 **/
	public static final String CALIBRATION_TIME = "calibration_time";

	/**
	 * WEB 类型元数据URL字段
	 **/
	private static final String METADATA_KEY_URL = "$url";
	/**
	 * WEB 类型元数据title字段
	 **/
	private static final String METADATA_KEY_TITLE = "$title";

	/**
	 * 字符串
	 */
	private static final String RULE_DATA_TYPE_STRING = "string";
	/**
	 * 数值
	 */
	private static final String RULE_DATA_TYPE_NUMBER = "number";
	/**
	 * 真假
	 */
	private static final String RULE_DATA_TYPE_BOOLEAN = "boolean";
	/**
	 * 数组
	 */
	private static final String RULE_DATA_TYPE_ARRAY = "array<string>";
	/**
	 * 时间
	 */
	private static final String RULE_DATA_TYPE_DATETIME = "datetime";

	/**
	 * Holds one shared evaluator per data-type string. Keys must equal the rule's dataType
	 * exactly, so an unlisted type never matches.
	 */
	private static HashMap<String, BaseRule> ruleHashMap = new HashMap<String, BaseRule>() {
		{
			put(RULE_DATA_TYPE_STRING, new RuleString());  //String
			put(RULE_DATA_TYPE_NUMBER, new RuleNumber());  //number
			put(RULE_DATA_TYPE_BOOLEAN, new RuleBoolean());  //boolean
			put(RULE_DATA_TYPE_ARRAY, new RuleArray());  //array
			//RULE_DATA_TYPE_DATETIME
			put(RULE_DATA_TYPE_DATETIME, new RuleDateTime());
		}
	};


	/**
	 * 采集事件与规则事件match
	 * @param event     采集事件
	 * @param eventRule 规则事件
	 * @return
	 */
	public static boolean matchEvent(final EventBean event, final EventRuleBean eventRule) {
		if (null == event || null == eventRule) {
			return false;
		}

		String xwhat = event.getXwhat();
		String ruleXwhat = eventRule.getXwhat();
		// The log serialization is guarded so a JSON failure cannot abort matching.
		try {
			LogUtils.i(TAG, "bean= " + JSON.toJSONString(event) + "; ruleBean = " + JSON.toJSONString(eventRule));
		} catch (Throwable e) {
			LogUtils.e(TAG,"matchEvent:",e);
		}

		if (StringUtils.isNullOrEmpty(ruleXwhat)) {
			return false;
		}
		if (StringUtils.isNotNullOrEmpty(ruleXwhat) && StringUtils.isNullOrEmpty(xwhat)) {
			return false;
		}
		if (!xwhat.trim().equals(ruleXwhat.trim())) {
			return false;
		}

		final Map<String, Object> ruleXcontext = eventRule.getXcontext();
		Map<String, Object> tempXcontext = event.getXcontext();

		Map<String, Object> xcontext = new HashMap<>();

		// A rule with neither context nor field rules matches on the name alone, even when the
		// event has no context. Otherwise an event without context fails at the end.
		if (null == ruleXcontext && (eventRule.getRule() == null)) {
			return true;
		}

		if (null != tempXcontext) {
			// Event keys are lowercased into a copy, but rule keys are used as given. A rule key
			// "Page" never finds the event's "page", so the rule fails.
			for (String key : tempXcontext.keySet()) {
				xcontext.put(key.toLowerCase(), tempXcontext.get(key));
			}

			if (null != ruleXcontext && !ruleXcontext.isEmpty()) {
				for (String key : ruleXcontext.keySet()) {
					String ruleValue = (ruleXcontext.get(key) == null ? null : ruleXcontext.get(key).toString());
					String value = (xcontext.get(key) == null ? null : xcontext.get(key).toString().trim());
					LogUtils.d(TAG, "ruleValue = " + ruleValue + "; value = " + value);
					// Values match case-insensitively, and only the event value is trimmed. A null
					// rule value or a missing event value fails, and every rule key must match.
					if (ruleValue == null || !ruleValue.equalsIgnoreCase(value)){
						return false;
					}
				}
			} else if (eventRule.getRule() != null) {
				List<EventRuleBean.RuleField> ruleFieldList = eventRule.getRule();
				for (int i = 0; i < ruleFieldList.size(); i++) {
					String key = ruleFieldList.get(i).getField();
					// The lookup uses the original event context, so field names are
					// case-sensitive here, unlike the context keys above.
					Object data = event.getXcontext().get(key);
					// A missing value passes only under the NULL operator, and the loop then moves
					// on to the next field.
					if (null == data) {
						//还未获取到值
						if (!ruleFieldList.get(i).getFunction().equals(RuleString.COMPARE_RULE_NULL)){
							return false;
						}

					} else {
						//具体比较逻辑
						if (!RulesManager.matchRule(ruleFieldList.get(i).getDataType(), ruleFieldList.get(i).getFunction(), ruleFieldList.get(i).getValue(), data)) {
							try {
								LogUtils.d(TAG, "not match; ruleValue = " + JSON.toJSONString(ruleFieldList.get(i)) + "; value = " + data);
							} catch (Throwable e) {
								LogUtils.e(TAG,"matchEvent:",e);
							}
							return false;
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 数据类型规则具体类型
	 * @param dataType
	 * @param rule
	 * @param ruleValue
	 * @param value
	 * @return true 匹配事件规则
	 * @return false 不匹配事件规则
	 */
	public static boolean matchRule(String dataType, String rule, List<String> ruleValue, Object value) {

		try {
			// The raw call skips the generic type check, so a value of the wrong type throws
			// ClassCastException inside compare. The catch below turns that into a non-match.
			BaseRule typeRule = ruleHashMap.get(dataType);
			if(null == typeRule) {
				return false;
			}
			return typeRule.compare(rule, ruleValue, value);
		} catch (Exception e) {
			LogUtils.e(TAG,"matchRule:",e);
		}

		return false;
	}
}
