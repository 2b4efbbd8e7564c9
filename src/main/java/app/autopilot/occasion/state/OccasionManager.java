/*
 * Decides which configured actions may fire for a trigger and ranks them by score, reading three
 * JSON configs: actions and triggers, values, and constraints. The static validators check config
 * topics before use, and getOccasionActions runs the runtime pipeline. That pipeline gates the
 * trigger on time windows and minimum intervals, records the trigger, then passes a map from
 * action id to value through successive filters and a scaling step. Timing state such as last
 * trigger and last perform times comes from OccasionStateStore. Each check* method returns true
 * when the action or trigger must be blocked.
 */
package app.autopilot.occasion.state;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;
import math.expr.error.DivideByZeroException;
import math.expr.error.MathException;
import math.expr.node.Expression;
import app.info.AppVersionInfo;
import app.topic.resource.AutopilotPrefs;
import app.topic.resource.DebugHelper;
import app.etl.params.Logger;
import app.pet.config.DayUtil;
import app.topic.resource.TopicUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.vallara.autopilot.core.OccasionActionImpl;

public class OccasionManager
{
	private static final String TAG = "Autopilot-OccasionMgt";

	/**
	 * Kept for DebugHelper reports and OccasionStateStore reads; all filters depend on it.
	 */
	public Context context;
	/**
	 * Holds the "triggers", "actions" and "archived_actions" maps used to resolve ids and keys.
	 */
	public JsonObject config;
	public JsonObject valueConfig;
	public JsonObject constraintConfig;
	/**
	 * Built once from constraintConfig's variations.user_active_time start and end, so replacing
	 * constraintConfig later does not change this window.
	 */
	public ActiveTimeWindow userActiveTime;

	/**
	 * Only the active-time window is derived eagerly here; every other config lookup happens per
	 * call, so the three config fields can be read as they stand at call time.
	 */
	public OccasionManager(Context context, @Nullable JsonObject config, @Nullable JsonObject valueConfig, @Nullable JsonObject constraintConfig)
	{
		this.context = context;
		this.config = config;
		this.valueConfig = valueConfig;
		this.constraintConfig = constraintConfig;
		JsonObject constraintVariations = JsonUtils.getJsonObjectField(constraintConfig, "variations");
		JsonObject userActiveTimeData = JsonUtils.getJsonObjectField(constraintVariations, "user_active_time");
		userActiveTime = new ActiveTimeWindow(JsonUtils.getStringField(userActiveTimeData, "start"), JsonUtils.getStringField(userActiveTimeData, "end"));
	}

	@NonNull
	public static Set<String> triggerIds(@Nullable JsonObject config)
	{
		JsonObject triggersData = JsonUtils.getJsonObjectField(config, "triggers");
		Set<String> triggerIds = new HashSet<>();

		if (triggersData != null)
		{
			for (Map.Entry<String, JsonElement> entry : triggersData.entrySet())
			{
				JsonObject object = JsonUtils.toJsonObject(entry.getValue());
				String triggerId = JsonUtils.getStringField(object, "trigger_id");
				if (!TextUtils.isEmpty(triggerId))
				{
					triggerIds.add(triggerId);
				}
			}
		}

		return triggerIds;
	}

	/**
	 * Returns false only if the "exps" string fails to parse with a MathException other than
	 * DivideByZeroException, or if a "vars" value names a counter outside the three that
	 * computeSlidingValues can supply. A parse that hits division by zero still counts as valid.
	 */
	public static boolean validateExpressions(Context context, @Nullable JsonObject funData)
	{
		String expressions = JsonUtils.getStringField(funData, "exps");
		try
		{
			Expression.parse(expressions);
		}
		catch (DivideByZeroException divideByZero)
		{
			// ignore
		}
		catch (MathException e)
		{
			DebugHelper.fail(context, "err: unsupported occasion sliding strategy '" + expressions + "', please upgrade the Autopilot SDK to latest version.");
			return false;
		}

		JsonObject vars = JsonUtils.getJsonObjectField(funData, "vars");
		// With no variables declared, a parsable expression is enough.
		if (vars == null)
		{
			return true;
		}

		List<String> varSet = Arrays.asList("current_day_count", "life_time_count", "second_since_last_action");
		// Only the variable values are checked. The keys are the names used inside the expression
		// and may be anything.
		for (Map.Entry<String, JsonElement> entry : vars.entrySet())
		{
			String currentVar = JsonUtils.toStringValue(entry.getValue());
			if (!varSet.contains(currentVar))
			{
				DebugHelper.fail(context, "err: unsupported variable '" + currentVar + "' in occasion sliding strategy, " +
						"please upgrade the Autopilot SDK to latest version.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks interval units first, then requires every variation key to be one of the six
	 * supported constraint names. An empty or absent variations object passes, since containsAll
	 * on an empty set is true.
	 */
	public static boolean validateConstraintTopic(Context context, @Nullable JsonObject caseData, @Nullable JsonObject variationData)
	{
		if (!validateIntervals(context, variationData))
		{
			return false;
		}

		JsonObject topic = JsonUtils.getJsonObjectField(variationData, "variations");
		if (topic != null)
		{
			Set<String> variationSet = topic.keySet();

			Set<String> subVariationId = new HashSet<>(Arrays.asList("user_active_time",
					"min_action_value",
					"trigger_interval",
					"action_interval",
					"action_conditional_interval",
					"action_active_time"));

			if (!subVariationId.containsAll(variationSet))
			{
				DebugHelper.fail(context, "err: unsupported variation in occasion constraint management topic, " +
						"please upgrade the Autopilot SDK to the latest version.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Legacy dispatch that applies the full validation, including the whitelist of variation keys.
	 * Topic names other than the two occasion topics are accepted without checks.
	 */
	public static boolean validateTopicByName(Context context, @Nullable JsonObject configData, @Nullable JsonObject topicData, @Nullable String topicName)
	{
		if (TextUtils.equals(topicName, "occasion_value_mgt"))
		{
			return validateValueTopic(context, configData, topicData);
		}
		else if (TextUtils.equals(topicName, "occasion_constraint_mgt"))
		{
			return validateConstraintTopic(context, configData, topicData);
		}
		return true;
	}

	/**
	 * Walks the object recursively. An object with a "unit" field is a leaf and must use "s". Any
	 * other object has each child checked in turn, so interval definitions nested at any depth
	 * under per-id or per-type keys are all reached. A null object, including a child that
	 * converts to null, is accepted.
	 */
	public static boolean validateIntervalUnit(Context context, JsonObject object)
	{
		if (object == null)
		{
			return true;
		}

		if (object.has("unit"))
		{
			// Current unit is second
			String unit = JsonUtils.getStringField(object, "unit");
			if (!TextUtils.equals(unit, "s"))
			{
				DebugHelper.fail(context, "err: unsupported occasion interval unit '" + unit + "', please upgrade the Autopilot SDK to latest version.");
				return false;
			}
		}
		else
		{
			for (Map.Entry<String, JsonElement> entry : object.entrySet())
			{
				JsonObject entryObject = JsonUtils.toJsonObject(entry.getValue());
				if (!validateIntervalUnit(context, entryObject))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Runs the content checks before the key whitelist, so an unsupported state property or
	 * expression is reported ahead of an unknown variation name.
	 */
	public static boolean validateValueTopic(Context context, @Nullable JsonObject caseData, @Nullable JsonObject variationData)
	{
		if (!validateValueVariations(context, caseData, variationData))
		{
			return false;
		}

		JsonObject topicData = JsonUtils.getJsonObjectField(variationData, "variations");
		if (topicData != null)
		{
			Set<String> variationSet = topicData.keySet();

			Set<String> subVariationId = new HashSet<>(Arrays.asList("initial_value",
					"floating_fun"));

			if (!subVariationId.containsAll(variationSet))
			{
				DebugHelper.fail(context, "err: unsupported variation in occasion value management topic, " +
						"please upgrade the Autopilot SDK to the latest version.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Case ids recognised by TopicUtils.isRuleId take the newer path, which validates content but
	 * not the set of variation names. All other case ids use validateTopicByName.
	 */
	public static boolean validateTopicForVersion(Context context, @Nullable JsonObject configData, @Nullable JsonObject topicData, @Nullable String topicName)
	{
		String caseId = TopicUtils.getCaseId(topicData);
		if (TopicUtils.isRuleId(caseId))
		{
			return validateTopicNewVersion(context, configData, topicData, topicName);
		}
		else
		{
			return validateTopicByName(context, configData, topicData, topicName);
		}
	}

	/**
	 * Covers the three interval sections that checkValueInterval later reads. Short-circuiting
	 * stops at the first failing section, so only one failure is reported.
	 */
	public static boolean validateIntervals(Context context, @Nullable JsonObject topicData)
	{
		JsonObject variationData = JsonUtils.getJsonObjectField(topicData, "variations");
		JsonObject actionIntervalData = JsonUtils.getJsonObjectField(variationData, "action_interval");
		JsonObject triggerIntervalData = JsonUtils.getJsonObjectField(variationData, "trigger_interval");
		JsonObject actionConditionalIntervalData = JsonUtils.getJsonObjectField(variationData, "action_conditional_interval");
		return validateIntervalUnit(context, actionIntervalData)
				&& validateIntervalUnit(context, triggerIntervalData)
				&& validateIntervalUnit(context, actionConditionalIntervalData);
	}

	/**
	 * Rejects any non-empty initial_value.state_properties, then validates each floating function
	 * expression under floating_fun.funs and stops at the first invalid one.
	 */
	public static boolean validateValueVariations(Context context, @Nullable JsonObject case_data, @Nullable JsonObject post_data)
	{
		JsonObject variations = JsonUtils.getJsonObjectField(post_data, "variations");

		JsonObject initialValue = JsonUtils.getJsonObjectField(variations, "initial_value");
		JsonObject state_properties = JsonUtils.getJsonObjectField(initialValue, "state_properties");
		if (state_properties != null && state_properties.size() > 0)
		{
			DebugHelper.fail(context, "err: occasion trigger state is not supported in current version, " +
					"please upgrade the Autopilot SDK to latest version.");
			return false;
		}


		JsonObject floating_fun = JsonUtils.getJsonObjectField(variations, "floating_fun");
		JsonObject floatingFunObject = JsonUtils.getJsonObjectField(floating_fun, "funs");

		if (floatingFunObject != null)
		{
			for (Map.Entry<String, JsonElement> entry : floatingFunObject.entrySet())
			{
				JsonObject object = JsonUtils.toJsonObject(entry.getValue());
				if (!validateExpressions(context, object))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Unlike validateConstraintTopic, the constraint branch here checks only interval units and
	 * allows any variation names.
	 */
	public static boolean validateTopicNewVersion(Context context, @Nullable JsonObject caseData, @Nullable JsonObject variationData, @Nullable String topicName)
	{
		if (TextUtils.equals(topicName, "occasion_value_mgt"))
		{
			return validateValueVariations(context, caseData, variationData);
		}
		else if (TextUtils.equals(topicName, "occasion_constraint_mgt"))
		{
			if (!validateIntervals(context, variationData))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isOccasionTopic(String topicName)
	{
		return TextUtils.equals(topicName, "occasion_constraint_mgt") ||
				TextUtils.equals(topicName, "occasion_value_mgt");
	}

	@Nullable
	public final JsonObject findActionForTrigger(String triggerId, @Nullable JsonArray tree)
	{
		if (tree == null)
		{
			return null;
		}

		for (int i = 0; i < tree.size(); ++i)
		{
			JsonObject action = JsonUtils.getJsonObjectAt(tree, i);
			JsonArray triggers = JsonUtils.getJsonArrayField(action, "triggers");
			if (triggers != null)
			{
				for (int j = 0; j < triggers.size(); ++j)
				{
					String currentTriggerId = JsonUtils.getStringAt(triggers, j);
					if (TextUtils.equals(triggerId, currentTriggerId))
					{
						return action;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Maps the numeric occasion type to the key used in the interval configs: 1 gives "in_app" and
	 * 2 gives "background". Any other value is reported as a bug and treated as "in_app", so
	 * lookups still find in-app intervals.
	 */
	public final String occasionTypeName(int occasionType)
	{
		if (occasionType == 1)
		{
			return "in_app";
		}
		else if (occasionType == 2)
		{
			return "background";
		}
		else
		{
			DebugHelper.failBug(context, "invalid occasionType : " + occasionType);
			return "in_app";
		}
	}

	/**
	 * Active actions are searched before archived ones, so an id present in both resolves to the
	 * active entry's action_key.
	 */
	public final String getActionKey(String actionId)
	{
		JsonObject actionsData = JsonUtils.getJsonObjectField(config, "actions");
		JsonObject archivedActionsData = JsonUtils.getJsonObjectField(config, "archived_actions");
		JsonObject actionData = JsonUtils.getJsonObjectField(actionsData, actionId);
		if (actionData == null)
		{
			actionData = JsonUtils.getJsonObjectField(archivedActionsData, actionId);
		}

		if (actionData == null)
		{
			DebugHelper.failBug(context, "getActionKey using a invalid actionId, actionId = " + actionId);
		}
		return JsonUtils.getStringField(actionData, "action_key");
	}

	@NonNull
	public final List<OccasionActionImpl> buildSortedActions(int occasionType, @NonNull Map<String, Double> slidingActions)
	{
		List<OccasionActionImpl> occasionActions = new ArrayList<>();
		for (Map.Entry<String, Double> entry : slidingActions.entrySet())
		{
			OccasionActionImpl occasionAction = new OccasionActionImpl(occasionType, entry.getKey(), getActionKey(entry.getKey()), entry.getValue());
			occasionActions.add(occasionAction);
		}

		Collections.sort(occasionActions, new Comparator<OccasionActionImpl>()
		{
			@Override
			public int compare(OccasionActionImpl o1, OccasionActionImpl o2)
			{
				return Double.compare(o2.getValue(), o1.getValue());
			}
		});
		return occasionActions;
	}

	@NonNull
	public List<OccasionActionImpl> getOccasionActions(String triggerKey, int occasionType)
	{
		String occasionTypeName = occasionTypeName(occasionType);
		String triggerId = getTriggerId(triggerKey);

		// Only background occasions are limited to the user's active hours. In-app occasions are
		// never rejected here.
		if (isOutsideUserActiveTime(userActiveTime, occasionType))
		{
			Logger.debug(TAG, "trigger: " + triggerKey + " occasionType: " + occasionTypeName + " failed to match user active time.");
			return Collections.emptyList();
		}

		JsonObject constraintVariations = JsonUtils.getJsonObjectField(constraintConfig, "variations");
		JsonObject triggerIntervals = JsonUtils.getJsonObjectField(constraintVariations, "trigger_interval");
		// Reads no shared trigger state, so it runs outside the lock.
		if (checkFirstLaunchInterval(triggerIntervals, triggerId, occasionTypeName))
		{
			Logger.debug(TAG, "trigger: " + triggerKey + " occasionType: " + occasionTypeName + " failed to match minimum time interval from first app open.");
			return Collections.emptyList();
		}

		// Checking the last-trigger times and then recording this trigger must not interleave with
		// another call. Otherwise two near-simultaneous triggers could both pass the interval
		// checks. The lock is class-wide, so it also covers separate manager instances.
		synchronized (OccasionManager.class)
		{
			if (checkLastTriggerInterval(userActiveTime, occasionType, triggerIntervals, triggerId))
			{
				Logger.debug(TAG, "trigger: " + triggerKey + " occasionType: " + occasionTypeName + " failed to match minimum time interval.");
				return Collections.emptyList();
			}

			if (checkTriggerInterval(userActiveTime, occasionType, triggerIntervals, triggerId))
			{
				Logger.debug(TAG, "trigger: " + triggerKey + " occasionType: " + occasionTypeName + " failed to match minimum time interval for different triggers.");
				return Collections.emptyList();
			}

			// Recorded only after both interval checks pass, so a trigger never blocks itself by
			// its own timestamp in this call. A trigger rejected by an interval leaves the stored
			// time unchanged.
			OccasionStateStore.recordTrigger(context, triggerId);
		}

		JsonObject valueVariations = JsonUtils.getJsonObjectField(valueConfig, "variations");
		Map<String, Double> actions = getInitialValues(JsonUtils.getJsonObjectField(valueVariations, "initial_value"), triggerId);

		Logger.debug(TAG, "occasion actions initial value : " + actions);

		// Drops ids that OccasionStateStore does not list as currently in use before any
		// per-action interval lookups, which would otherwise report missing config for them.
		actions = filterByRecognizedActions(config, actions);
		Logger.debug(TAG, "occasion actions after filter by current using actionIds : " + actions);

		actions = filterByActiveTime(JsonUtils.getJsonObjectField(constraintVariations, "action_active_time"), actions);
		Logger.debug(TAG, "occasion actions after filter by action active time : " + actions);

		JsonObject actionIntervals = JsonUtils.getJsonObjectField(constraintVariations, "action_interval");
		JsonObject actionConditionalIntervals = JsonUtils.getJsonObjectField(constraintVariations, "action_conditional_interval");
		actions = filterByActionInterval(userActiveTime, occasionType, actionIntervals, actionConditionalIntervals, actions);
		Logger.debug(TAG, "occasion actions after filter by action interval : " + actions);

		JsonObject funs = JsonUtils.getJsonObjectField(JsonUtils.getJsonObjectField(valueVariations, "floating_fun"), "funs");
		// Scales each value by a factor between 0 and 1. Because this happens before
		// filterByMinValue, the minimum is compared with the reduced value.
		actions = applyFloatingFunctions(funs, actions);

		JsonObject minActionValues = JsonUtils.getJsonObjectField(constraintVariations, "min_action_value");
		actions = filterByMinValue(minActionValues, triggerId, actions);
		Logger.debug(TAG, "occasion actions after filter by min action value : " + actions);

		List<OccasionActionImpl> sortedOccasionActions = buildSortedActions(occasionType, actions);
		Logger.debug(TAG, "the final occasion actions : " + sortedOccasionActions);

		return sortedOccasionActions;
	}

	@NonNull
	public final Map<String, Double> getInitialValues(@Nullable JsonObject jsonObject, String triggerId)
	{
		Map<String, Double> initialValues = new HashMap<>();
		if (TextUtils.isEmpty(triggerId))
		{
			return initialValues;
		}

		JsonArray treeData = JsonUtils.getJsonArrayField(jsonObject, "tree");
		JsonObject actionData = findActionForTrigger(triggerId, treeData);
		JsonObject dataData = JsonUtils.getJsonObjectField(actionData, "data");
		if (dataData == null)
		{
			return initialValues;
		}

		for (Map.Entry<String, JsonElement> entry : dataData.entrySet())
		{
			JsonObject actionEntryData = JsonUtils.toJsonObject(entry.getValue());
			Double value = JsonUtils.getDoubleField(actionEntryData, "value");
			if (value != null)
			{
				initialValues.put(entry.getKey(), value);
			}
		}
		return initialValues;
	}

	@NonNull
	public final Map<String, Double> filterByMinValue(@Nullable JsonObject constraintData, String triggerId, @NonNull Map<String, Double> actions)
	{
		Double minValue = JsonUtils.getDoubleField(constraintData, triggerId);
		if (minValue == null)
		{
			minValue = 0.0;
		}

		Map<String, Double> filteredActions = new HashMap<>();
		for (Map.Entry<String, Double> entry : actions.entrySet())
		{
			String actionId = entry.getKey();
			Double value = entry.getValue();
			if (value >= minValue)
			{
				filteredActions.put(actionId, value);
			}
			else
			{
				// Resolving the action key costs config lookups, so it is done only when debug
				// logging is on.
				if (Logger.isEnabled())
				{
					String actionKey = getActionKey(actionId);
					Logger.debug(TAG, "action: " + actionKey + "failed to match min action value  with sliding value '" + value + "'.");
				}
			}
		}

		return filteredActions;
	}

	@NonNull
	public final Map<String, Double> filterByActiveTime(JsonObject constraintData, @NonNull Map<String, Double> actions)
	{
		Map<String, Double> filteredActions = new HashMap<>();

		for (Map.Entry<String, Double> entry : actions.entrySet())
		{
			String actionId = entry.getKey();
			JsonObject currentConstraintData = JsonUtils.getJsonObjectField(constraintData, actionId);
			if (currentConstraintData == null)
			{
				filteredActions.put(actionId, entry.getValue());
				continue;
			}

			String activeTimeStart = JsonUtils.getStringField(currentConstraintData, "start");
			String activeTimeEnd = JsonUtils.getStringField(currentConstraintData, "end");
			ActiveTimeWindow activeTimeWindow = new ActiveTimeWindow(activeTimeStart, activeTimeEnd);

			if (activeTimeWindow.contains(System.currentTimeMillis()))
			{
				filteredActions.put(entry.getKey(), entry.getValue());
			}
			else
			{
				if (Logger.isEnabled())
				{
					String actionKey = getActionKey(actionId);
					Logger.debug(TAG, "action: " + actionKey + " does not match action active time.");
				}
			}
		}

		return filteredActions;
	}

	@NonNull
	public final Map<String, Double> filterByActionInterval(ActiveTimeWindow userActiveTime, int occasionType, @Nullable JsonObject actionIntervals, @Nullable JsonObject actionConditionalIntervals, @NonNull Map<String, Double> actions)
	{
		Map<String, Double> filteredActions = new HashMap<>();

		for (Map.Entry<String, Double> entry : actions.entrySet())
		{
			String actionId = entry.getKey();
			double originActionValue = entry.getValue();
			Set<String> relatedActions = new HashSet<>();

			if (checkActionInterval(userActiveTime, occasionType, actionIntervals, actionId))
			{
				if (Logger.isEnabled())
				{
					String actionKey = getActionKey(actionId);
					String occasionTypeName = occasionTypeName(occasionType);
					Logger.debug(TAG, "action: " + actionKey + " occasionType: " + occasionTypeName + " failed to match minimum time for action interval.");
				}
				continue;
			}

			// Seeds the set of actions already covered, so the group check skips the action itself
			// and the global check ignores it.
			relatedActions.add(actionId);

			// Adds to relatedActions every group member whose interval passed. Those actions are
			// then excluded from the global check, so one recent perform is not counted twice.
			if (checkRelatedActionIntervals(userActiveTime, occasionType, actionConditionalIntervals, actionId, relatedActions))
			{
				if (Logger.isEnabled())
				{
					String actionKey = getActionKey(actionId);
					String occasionTypeName = occasionTypeName(occasionType);
					Logger.debug(TAG, "action: " + actionKey + " occasionType: " + occasionTypeName + " failed to match minimum time for action conditional interval.");
				}
				continue;
			}

			if (checkDifferentActionInterval(userActiveTime, occasionType, actionIntervals, relatedActions))
			{
				if (Logger.isEnabled())
				{
					String actionKey = getActionKey(actionId);
					String occasionTypeName = occasionTypeName(occasionType);
					Logger.debug(TAG, "action: " + actionKey + " occasionType: " + occasionTypeName + " failed to match minimum time for global different action interval");
				}
				continue;
			}

			filteredActions.put(actionId, originActionValue);
		}
		return filteredActions;
	}

	@NonNull
	public final Map<String, Double> computeSlidingValues(String actionId, @Nullable JsonObject actionVars)
	{
		Map<String, Double> vars = new HashMap<>();
		if (actionVars == null)
		{
			return vars;
		}

		for (Map.Entry<String, JsonElement> entry : actionVars.entrySet())
		{
			String currentVarId = JsonUtils.toStringValue(entry.getValue());
			switch (currentVarId)
			{
				case "life_time_count":
					vars.put(entry.getKey(), (double) OccasionStateStore.getLifeTimePerformCount(context, actionId));
					break;

				case "current_day_count":
					vars.put(entry.getKey(), (double) OccasionStateStore.getDailyPerformCount(context, actionId));
					break;

				case "second_since_last_action":
					vars.put(entry.getKey(), (double) secondsSinceLastAction(actionId));
					break;
				default:
					break;
			}
		}

		return vars;
	}

	/**
	 * Returns checkValueInterval's result on wall-clock time: true while the configured interval
	 * has not yet passed since lastTime.
	 */
	public final boolean isIntervalElapsed(JsonObject valueIntervalData, long lastTime)
	{
		return checkValueInterval(null, valueIntervalData, lastTime);
	}

	/**
	 * Measures the trigger's "2_first_launch" interval from the install-day time, or from the
	 * package's first install time when that is not positive. When neither time is known, or no
	 * interval is configured for this occasion type, the trigger is blocked. The measurement
	 * always uses wall-clock seconds, whatever the occasion type.
	 */
	public final boolean checkFirstLaunchInterval(@Nullable JsonObject constraintData, String triggerId, String occasionTypeName)
	{
		long beginTime = AutopilotPrefs.getInstallDayTime(context);
		if (beginTime <= 0)
		{
			beginTime = AppVersionInfo.getFirstInstallTime(context);
		}
		if (beginTime <= 0)
		{
			return true;
		}

		JsonObject intervalData = JsonUtils.getJsonObjectField(constraintData, "intervals");
		JsonObject triggerData = JsonUtils.getJsonObjectField(intervalData, triggerId);
		JsonObject firstLaunchData = JsonUtils.getJsonObjectField(triggerData, "2_first_launch");
		JsonObject valueIntervalData = JsonUtils.getJsonObjectField(firstLaunchData, occasionTypeName);
		if (valueIntervalData == null)
		{
			DebugHelper.fail(context, "err: minimum time interval from first app open for trigger '" + getTriggerKey(triggerId) + "("+ occasionTypeName + ")' is not found.");
			return true;
		}
		return isIntervalElapsed(valueIntervalData, beginTime);
	}

	public final boolean isOutsideUserActiveTime(@NonNull ActiveTimeWindow userActiveTime, int occasionType)
	{
		if (occasionType == 1)
		{
			return false;
		}
		return !userActiveTime.contains(System.currentTimeMillis());
	}

	/**
	 * In-app occasions count all elapsed seconds since lastPerformTime, while background occasions
	 * count only seconds inside the user active window. An unknown type is reported and blocks.
	 */
	public final boolean checkIntervalForType(ActiveTimeWindow userActiveTime, int occasionType, JsonObject valueIntervalData, long lastPerformTime)
	{
		if (occasionType == 1)
		{
			return isIntervalElapsed(valueIntervalData, lastPerformTime);
		}
		else if (occasionType == 2)
		{
			return isValueIntervalMet(userActiveTime, valueIntervalData, lastPerformTime);
		}
		else
		{
			DebugHelper.failBug(context, "invalid occasionType : " + occasionType);
			return true;
		}
	}

	public final boolean checkActionInterval(ActiveTimeWindow userActiveTime, int occasionType, @Nullable JsonObject actionIntervals, String actionId)
	{
		// An action that has never performed has no interval to wait out, so it passes regardless
		// of config.
		long lastPerformTime = OccasionStateStore.getLastPerformTime(context, actionId);
		if (lastPerformTime <= 0)
		{
			return false;
		}

		String occasionTypeName = occasionTypeName(occasionType);
		JsonObject intervalData = JsonUtils.getJsonObjectField(actionIntervals, "intervals");
		JsonObject actionData = JsonUtils.getJsonObjectField(intervalData, actionId);
		JsonObject valueIntervalData = JsonUtils.getJsonObjectField(actionData, occasionTypeName);
		// Once an action has performed, a missing interval entry for it blocks it rather than
		// letting it through.
		if (valueIntervalData == null)
		{
			DebugHelper.fail(context, "err: minimum time interval for action '" + getActionKey(actionId) +" (" + occasionTypeName + ")" + "' is not found.");
			return true;
		}

		return checkIntervalForType(userActiveTime, occasionType, valueIntervalData, lastPerformTime);
	}

	/**
	 * Iterates every entry under "intervals" whose "action_ids" include actionId. Within each
	 * group, it checks each member not yet in relatedActions against that group's interval for the
	 * occasion type, using the member's last perform time. The first member still inside its
	 * interval blocks the action. Members that pass are added to relatedActions, which the caller
	 * later uses as an exclusion set.
	 */
	public final boolean checkRelatedActionIntervals(ActiveTimeWindow userActiveTime, int occasionType, @Nullable JsonObject actionInterval, String actionId, Set<String> relatedActions)
	{
		JsonObject intervalData = JsonUtils.getJsonObjectField(actionInterval, "intervals");
		if (intervalData == null || intervalData.entrySet() == null)
		{
			return false;
		}

		String occasionTypeName = occasionTypeName(occasionType);
		for (Map.Entry<String, JsonElement> entry : intervalData.entrySet())
		{
			JsonObject entryObject = JsonUtils.toJsonObject(entry.getValue());
			JsonArray array = JsonUtils.getJsonArrayField(entryObject, "action_ids");
			if (array == null)
			{
				continue;
			}

			Set<String> actionIdSet = new HashSet<>();
			for (JsonElement element : array)
			{
				actionIdSet.add(JsonUtils.toStringValue(element));
			}
			if (!actionIdSet.contains(actionId))
			{
				continue;
			}

			for (String currentActionId : actionIdSet)
			{
				if (relatedActions.contains(currentActionId))
				{
					continue;
				}

				// A member that never performed has a stored time of 0 or less, so the measured
				// span reaches back to then and is normally far longer than any configured
				// interval.
				long currentActionLastPerformTime = OccasionStateStore.getLastPerformTime(context, currentActionId);

				JsonObject valueIntervalData = JsonUtils.getJsonObjectField(entryObject, occasionTypeName);
				if (checkIntervalForType(userActiveTime, occasionType, valueIntervalData, currentActionLastPerformTime))
				{
					return true;
				}
				else
				{
					relatedActions.add(currentActionId);
				}
			}
		}
		return false;
	}

	/**
	 * Takes the latest perform time among all in-use actions outside excludedActionIds and tests
	 * it against "global_interval" for the occasion type. If none of them has performed, the
	 * result is 0 and nothing is blocked.
	 */
	public final boolean checkDifferentActionInterval(ActiveTimeWindow userActiveTime, int occasionType, @Nullable JsonObject actionIntervals, Set<String> excludedActionIds)
	{
		Set<String> allActionIds = OccasionStateStore.getCurrentUsingActionIds(context);
		allActionIds.removeAll(excludedActionIds);
		long maxLastTime = 0;
		for (String actionId : allActionIds)
		{
			long lastPerformTime = OccasionStateStore.getLastPerformTime(context, actionId);
			if (lastPerformTime > maxLastTime)
			{
				maxLastTime = lastPerformTime;
			}
		}

		if (maxLastTime == 0)
		{
			return false;
		}

		String occasionTypeName = occasionTypeName(occasionType);
		JsonObject intervalData = JsonUtils.getJsonObjectField(actionIntervals, "global_interval");
		JsonObject valueIntervalData = JsonUtils.getJsonObjectField(intervalData, occasionTypeName);
		if (valueIntervalData == null)
		{
			DebugHelper.fail(context, "err: minimum time interval for different actions (" + occasionTypeName + ")" + " is not found.");
			return true;
		}

		return checkIntervalForType(userActiveTime, occasionType, valueIntervalData, maxLastTime);
	}

	/**
	 * Returns true (block) when "value" is missing or negative, when the unit is not "s", or when
	 * fewer seconds than the value have passed. With a null window, seconds are counted on the
	 * wall clock. Otherwise, only seconds inside the window are counted. For example, a value of
	 * 3600 with the last event 1800 s ago gives 1800 < 3600, so the result is true.
	 */
	public final boolean checkValueInterval(@Nullable ActiveTimeWindow userActiveTime, JsonObject valueIntervalData, long lastPerformTime)
	{
		Double lastTriggerInterval = JsonUtils.getDoubleField(valueIntervalData, "value");
		if (lastTriggerInterval == null || lastTriggerInterval < 0)
		{
			return true;
		}

		String unit = JsonUtils.getStringField(valueIntervalData, "unit");

		if (!TextUtils.equals(unit, "s"))
		{
			return true;
		}

		long duration;
		if (userActiveTime == null)
		{
			duration = (System.currentTimeMillis() - lastPerformTime) / 1000;
		}
		else
		{
			duration = activeSecondsBetween(userActiveTime, lastPerformTime, System.currentTimeMillis());
		}
		// A stored time later than now, for example after the clock moved back, counts as zero
		// elapsed seconds and therefore blocks any positive interval.
		if (duration < 0)
		{
			duration = 0;
		}

		// The configured value is truncated, so 90.9 seconds acts as 90.
		return duration < lastTriggerInterval.intValue();
	}

	/**
	 * Returns 0 both when the action never performed and when the clock reads earlier than the
	 * stored time, so expressions never see a negative gap.
	 */
	public final long secondsSinceLastAction(String actionId)
	{
		long lastPerformTime = OccasionStateStore.getLastPerformTime(context, actionId);
		if (lastPerformTime <= 0)
		{
			return 0;
		}

		long currentTime = System.currentTimeMillis();
		if (currentTime < lastPerformTime)
		{
			return 0;
		}

		return TimeUnit.MILLISECONDS.toSeconds(currentTime - lastPerformTime);
	}

	@NonNull
	public final Map<String, Double> filterByRecognizedActions(JsonObject strategyConfig, @NonNull Map<String, Double> actions)
	{
		Map<String, Double> filteredActions = new HashMap<>();
		Set<String> currentUsingActionIds = OccasionStateStore.getCurrentUsingActionIds(context);
		if (currentUsingActionIds == null)
		{
			if (Logger.isEnabled())
			{
				for (Map.Entry<String, Double> entry : actions.entrySet())
				{
					Logger.debug(TAG, "unrecognized action Id '" + entry.getKey() + "'");
				}
			}
			return filteredActions;
		}

		for (Map.Entry<String, Double> entry : actions.entrySet())
		{
			String actionId = entry.getKey();
			double value = entry.getValue();
			if (currentUsingActionIds.contains(actionId))
			{
				filteredActions.put(actionId, value);
			}
			else
			{
				Logger.debug(TAG, "unrecognized action Id '" + actionId + "'");
			}
		}

		return filteredActions;
	}

	/**
	 * Finds the most recent trigger time among all configured triggers other than this one and
	 * tests it against "global_interval". This spaces out different triggers, while
	 * checkLastTriggerInterval handles repeats of the same trigger.
	 */
	public final boolean checkTriggerInterval(ActiveTimeWindow userActiveTime, int occasionType, @Nullable JsonObject intervals, String triggerId)
	{
		Set<String> triggerIds = triggerIds(config);
		triggerIds.remove(triggerId);

		long last_trigger_time = 0;
		for (String tid : triggerIds)
		{
			long tr_time = OccasionStateStore.getLastTriggerTime(context, tid);
			if (tr_time > last_trigger_time)
			{
				last_trigger_time = tr_time;
			}
		}

		if (last_trigger_time <= 0)
		{
			return false;
		}

		String occasionTypeName = occasionTypeName(occasionType);
		JsonObject intervalData = JsonUtils.getJsonObjectField(intervals, "global_interval");
		JsonObject valueIntervalData = JsonUtils.getJsonObjectField(intervalData, occasionTypeName);
		if (valueIntervalData == null)
		{
			DebugHelper.fail(context, "err: minimum time interval for different triggers (" + occasionTypeName + ")" +  " is not found.");
			return true;
		}

		return checkIntervalForType(userActiveTime, occasionType, valueIntervalData, last_trigger_time);
	}

	/**
	 * Returns the overlap of two intervals in whole seconds, or 0 when they are disjoint or only
	 * touch. After sorting the four endpoints, the middle two bound the overlap. For example, a
	 * window from 9:00 to 18:00 and a span starting at 17:00 the same day and ending the next
	 * morning sort as 9:00, 17:00, 18:00, next morning, giving 17:00 to 18:00, or 3600.
	 */
	public static long overlapSeconds(long start1, long end1, long start2, long end2)
	{
		if (end1 <= start2 || end2 <= start1)
		{
			return 0;
		}

		List<Long> timestamps = Arrays.asList(start1, end1, start2, end2);
		Collections.sort(timestamps);
		return (timestamps.get(2) - timestamps.get(1)) / 1000;
	}

	@VisibleForTesting
	public static long activeSecondsBetween(ActiveTimeWindow window, long start, long end)
	{
		if (start >= end)
		{
			return 0L;
		}

		long totalSeconds = 0;
		long days = DayUtil.daysBetween(start, end);
		long startSeconds = overlapSeconds(
				ActiveTimeWindow.startOfWindow(window, start),
				ActiveTimeWindow.endOfWindow(window, start),
				start,
				end
		);

		totalSeconds += startSeconds;
		// When start and end are on the same day, the start-day overlap already covers the whole
		// span, and adding an end-day overlap would count it twice.
		if (days == 0)
		{
			return totalSeconds;
		}

		long endSeconds = overlapSeconds(
				ActiveTimeWindow.startOfWindow(window, end),
				ActiveTimeWindow.endOfWindow(window, end),
				start,
				end
		);
		totalSeconds += endSeconds;

		totalSeconds += (DayUtil.daysBetween(start, end) - 1) * window.getDurationSeconds();
		return totalSeconds;
	}


	@VisibleForTesting
	public static class ActiveTimeWindow
	{
		public final int startHour;
		public final int startMinute;
		public final int endHour;
		public final int endMinute;

		public final long durationSeconds;

		@VisibleForTesting
		public ActiveTimeWindow(String start, String end)
		{
			Calendar startCal = parseTime(start, 0, 0);
			Calendar endCal = parseTime(end, 23, 59);

			startHour = startCal.get(Calendar.HOUR_OF_DAY);
			startMinute = startCal.get(Calendar.MINUTE);
			endHour = endCal.get(Calendar.HOUR_OF_DAY);
			endMinute = endCal.get(Calendar.MINUTE);
			// Both calendars were cleared to the same base date, so the difference is the in-day
			// length. For example, 09:00 to 18:00 gives 32400, and the default window gives 86340.
			durationSeconds = (endCal.getTimeInMillis() - startCal.getTimeInMillis()) / 1000;
		}

		@VisibleForTesting
		public long getDurationSeconds()
		{
			return durationSeconds;
		}

		/**
		 * Accepts only "H:M" text with hour 0–23 and minute 0–59. Any other shape, range or number
		 * format leaves the defaults. For example, "08:30" yields 8:30, while "24:00" or " 9:30"
		 * fall back to the default time.
		 */
		public final Calendar parseTime(String timeStr, int defaultHour, int defaultMinute)
		{
			Calendar cal = Calendar.getInstance();
			// Clearing zeroes the seconds and milliseconds, so window edges fall exactly on the
			// minute.
			cal.clear();
			cal.set(Calendar.HOUR_OF_DAY, defaultHour);
			cal.set(Calendar.MINUTE, defaultMinute);

			String[] parts = timeStr.split(":");
			if (parts.length != 2)
			{
				return cal;
			}

			try
			{
				int hour = Integer.valueOf(parts[0]);
				int minute = Integer.valueOf(parts[1]);

				if (hour < 0 || hour > 23 || minute < 0 || minute > 59)
				{
					return cal;
				}

				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
			}
			catch (NumberFormatException e)
			{
				return cal;
			}

			return cal;
		}

		/**
		 * Returns the epoch milliseconds for hour:minute on the calendar date of millis, in the
		 * default time zone, with seconds and milliseconds at zero.
		 */
		public final long timeOnDay(int hour, int minute, long millis)
		{
			Calendar originCal = Calendar.getInstance();
			originCal.setTimeInMillis(millis);
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(originCal.get(Calendar.YEAR), originCal.get(Calendar.MONTH), originCal.get(Calendar.DATE), hour, minute);
			return cal.getTimeInMillis();
		}

		public final long startOf(long millis)
		{
			return timeOnDay(startHour, startMinute, millis);
		}

		public final long endOf(long millis)
		{
			return timeOnDay(endHour, endMinute, millis);
		}

		public static long startOfWindow(ActiveTimeWindow timeWindow, long millis)
		{
			return timeWindow.startOf(millis);
		}

		public static long endOfWindow(ActiveTimeWindow timeWindow, long millis)
		{
			return timeWindow.endOf(millis);
		}

		/**
		 * Both ends are inclusive, but the end falls at second zero of its minute. With an end of
		 * 18:00, 18:00:00 is inside the window and 18:00:30 is outside.
		 */
		public boolean contains(long currentTime)
		{
			long startMillis = startOf(currentTime);
			long endMillis = endOf(currentTime);
			return currentTime >= startMillis && currentTime <= endMillis;
		}
	}

	/**
	 * Same test as checkValueInterval, counting only seconds inside userActiveTime; used for
	 * background occasions.
	 */
	public final boolean isValueIntervalMet(@NonNull ActiveTimeWindow userActiveTime, JsonObject valueIntervalData, long lastPerformTime)
	{
		return checkValueInterval(userActiveTime, valueIntervalData, lastPerformTime);
	}

	/**
	 * Looks up config.triggers[triggerKey].trigger_id. An unknown key yields whatever the
	 * JsonUtils lookups return for a missing field, which getInitialValues then treats as empty
	 * when it is empty.
	 */
	public final String getTriggerId(String triggerKey)
	{
		JsonObject triggersData = JsonUtils.getJsonObjectField(this.config, "triggers");
		JsonObject triggerData = JsonUtils.getJsonObjectField(triggersData, triggerKey);
		return JsonUtils.getStringField(triggerData, "trigger_id");
	}

	@NonNull
	public final Map<String, Double> applyFloatingFunctions(@Nullable JsonObject funsConfig, @NonNull Map<String, Double> actions)
	{

		Map<String, Double> result = new HashMap<>();
		for (Map.Entry<String, Double> entry : actions.entrySet())
		{
			String actionId = entry.getKey();
			double actionValue = entry.getValue();
			JsonObject actionFunctionConfig = JsonUtils.getJsonObjectField(funsConfig, actionId);

			Map<String, Double> slidingVars = computeSlidingValues(actionId, JsonUtils.getJsonObjectField(actionFunctionConfig, "vars"));
			Double result_r = 0.0;
			String expressions = JsonUtils.getStringField(actionFunctionConfig, "exps");
			try
			{
				double slidingValue = Expression.parse(expressions).evaluate(slidingVars);
				// Sliding value is kept within [-1, 0]
				result_r = slidingValue < -1.0 ? -1.0 : (slidingValue > 0.0 ? 0.0 : slidingValue);

			}
			catch (DivideByZeroException ignore)
			{
			}
			catch (MathException e)
			{
				DebugHelper.failBugWithCause(context, e.toString(), e);
			}
			catch (AssertionError e)
			{
				DebugHelper.failBugWithCause(context, e.toString(), e);
			}
			result.put(actionId, actionValue * (result_r + 1.0));
		}
		return result;
	}

	/**
	 * Blocks a repeat of the same trigger until its "2_last_trigger" interval for the occasion
	 * type has passed. A trigger that has never fired passes, and a missing interval entry blocks.
	 */
	public final boolean checkLastTriggerInterval(ActiveTimeWindow userActiveTime, int occasionType, @Nullable JsonObject triggerIntervalConstraints, String triggerId)
	{
		long last_trigger_time = OccasionStateStore.getLastTriggerTime(context, triggerId);
		if (last_trigger_time <= 0)
		{
			return false;
		}

		String occasionTypeName = occasionTypeName(occasionType);
		JsonObject intervalData = JsonUtils.getJsonObjectField(triggerIntervalConstraints, "intervals");
		JsonObject valueIntervalData = JsonUtils.getJsonObjectField(JsonUtils.getJsonObjectField(intervalData, triggerId), "2_last_trigger");
		JsonObject valueIntervalDataData = JsonUtils.getJsonObjectField(valueIntervalData, occasionTypeName);
		if (valueIntervalDataData == null)
		{
			DebugHelper.fail(context, "err: minimum time interval for trigger '" + getTriggerKey(triggerId) + " (" + occasionTypeName + ")" + "' is not found.");
			return true;
		}

		return checkIntervalForType(userActiveTime, occasionType, valueIntervalDataData, last_trigger_time);
	}


	/**
	 * Reverse lookup used only for error messages. It returns the first trigger key whose entry
	 * value, as a string, equals triggerId. Otherwise it reports a bug and returns an empty
	 * string.
	 */
	public final String getTriggerKey(String triggerId)
	{
		JsonObject triggersData = JsonUtils.getJsonObjectField(this.config, "triggers");
		if (triggersData != null)
		{
			for (Map.Entry<String, JsonElement> entry : triggersData.entrySet())
			{
				String data = JsonUtils.toStringValue(entry.getValue());
				if (data.equals(triggerId))
				{
					return entry.getKey();
				}
			}
		}

		DebugHelper.failBug(context, "getTriggerKey using a invalid triggerId, triggerId = " + triggerId);
		return "";
	}
}
