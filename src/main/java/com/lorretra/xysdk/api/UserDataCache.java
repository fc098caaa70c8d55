/*
 * Caches the signed-in user's account, check-in, daily task, token, rebate, level, coupon and
 * draw-task data in static fields that the whole process shares. Server replies come in either as
 * raw JSONObjects through the handle* methods or as parsed beans through the update* methods, and
 * both copy values into these fields. The needUpdate* checks then tell callers when a value must
 * be fetched again: when it is null, empty or below zero, or when its stale flag is set. Here -1
 * and null mean "not loaded yet", and init() puts every field back to that state except
 * nextLevelExperience, levelStale and reloadBill. The check-in helpers read everydayTasks and
 * attendanceDays, so the matching handle methods must run before them.
 */
package com.lorretra.xysdk.api;

import android.app.Activity;

import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.bean.DrawTaskBean;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.bean.PointsConvertResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.tools.CheckinInfo;
import com.lorretra.xysdk.tools.BillRecord;
import com.lorretra.xysdk.view.common.RewardDialog;
import com.lorretra.xysdk.view.common.ToastHelper;
import com.lorretra.xysdk.ui.view.PushCouponsDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataCache {

	/**
	 * Stale flags start true, so the first matching needUpdate* check asks for a fetch. Within
	 * this class only updateAccountInfo clears one of them (accountStale).
	 */
	public static boolean accountStale = true;
	public static boolean attendanceStale = true;
	public static boolean everydayTaskStale = true;
	public static boolean tokenListStale = true;
	public static boolean levelStale = true;
	public static boolean couponsFromAppsStale = true;

	/**
	 * A value of -1 marks "not loaded"; the needUpdate* checks treat any negative value as
	 * missing.
	 */
	public static int xyMoney = -1;
	public static int points = -1;
	public static int experience = -1;
	public static int nextLevelExperience = -1;
	public static String level;
	/**
	 * Each entry is {category, points, experience, continuousday}, all stored as strings by
	 * handleEverydayTaskResult.
	 */
	public static ArrayList<String[]> everydayTasks;// 每日任务
	/**
	 * Indexed by day minus one, because currentAttendanceDay and the retroactive "day" are
	 * 1-based.
	 */
	public static ArrayList<CheckinInfo> attendanceDays; // 签到信息记录
	public static int currentAttendanceDay = -1;
	/**
	 * Compared with today's yyyy-MM-dd string in needUpdateAttendance, so a list loaded on an
	 * earlier day is refetched.
	 */
	public static String attendanceDate; // 签到信息记录只能当天有效
	/**
	 * Holds one cost per element of "retroactivexybs", in server order.
	 */
	public static int[] retroactiveXybCosts;
	public static String convertValidityTime;
	public static int convertRatio = -1;
	public static String rebateType;
	public static int maxRebate = -1;
	/**
	 * Each map holds minmoney, maxmoney and rebateratio as strings; only handleRebateInfoResult
	 * fills it.
	 */
	public static ArrayList<Map<String,String>> rebateStages;
	public static int privilegeUsed = -1;
	public static int monthRechargeRebate = -1;
	/**
	 * The first entry is the combined recharge plus rebate balance; one entry per server record
	 * follows it.
	 */
	public static ArrayList<Map<String,String>> tokenList;
	/**
	 * Sum of recharge, rebate and token in raw units, while tokenList shows those units divided by
	 * 100.
	 */
	public static int totalToken = -1;
	public static int rebateAmount = -1;
	public static String rebateEndDate;
	public static String rebateCategory;
	public static int effectiveCouponsCount = -1;
	/**
	 * Filled only by updateRebateInfo, the bean-based counterpart of rebateStages.
	 */
	public static List<RebateResultBean.Stage> festivalRebateStages;

	private static List<LevelListResultBean.LevelInfo> levelList;
	private static List<LevelListResultBean.PrivilegesInfo> privilegesList;
	private static List<CouponBaseBean> couponsList;
	/**
	 * Set and read only through setReloadBill and isReloadBill, and init() does not reset it.
	 */
	private static boolean reloadBill;// 重新加载账单
	private static List<DrawTaskBean.Info> drawTaskList;

	public static void clearAllDrawTask() {
		drawTaskList = null;
	}

	/**
	 * 获取连续签到任务
	 * @param type 0积分，1经验
	 * @return -1不存在，否则为奖励数值
	 */
	public static int getAllAttendanceTaskWelfare(int type) {
		// Returns field 1 (points) for type 0 or field 2 (experience) for type 1 from the first
		// "allattendance" task. Any other type gives -1 even when the task exists. parseInt throws
		// NumberFormatException on a non-numeric field, including the "" that optString gives for
		// a missing key.
		int ret = -1;
		int daySize = everydayTasks.size();
		if (daySize == 0){
			return ret;
		} else {
			for (int i = 0; i < daySize; i++){
				// The first match wins; any later "allattendance" entries are ignored.
				if (everydayTasks.get(i)[0].compareTo("allattendance") == 0){
					switch (type){
						case 0:
							ret = Integer.parseInt(everydayTasks.get(i)[1]);
							break;
						case 1:
							ret = Integer.parseInt(everydayTasks.get(i)[2]);
							break;
						default:
							break;
					}
					return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * 获取签到任务奖励
	 * @param type 0积分，1经验
	 * @param offset 在签到任务中的序号，0为第一个签到任务，以此类推
	 * @return return -1 if task is not exist.
	 */
	public static int getAttendanceTaskWelfare(int type, int offset){
		// Only "attendance" entries are counted, and offset picks the nth of them. Example: for
		// tasks [attendance, allattendance, attendance] with offset 1, the match is the entry at i
		// = 2.
		int ret = -1;
		int daySize = everydayTasks.size();
		if (daySize == 0){
			return ret;
		} else {
			int attendanceTaskOffset = 0;
			for (int i = 0; i < daySize; i++){
				if (everydayTasks.get(i)[0].compareTo("attendance") == 0){
					// Post-increment compares before counting, so offset 0 matches the first
					// attendance entry.
					if (attendanceTaskOffset++ == offset){
						switch (type){
							case 0:
								ret = Integer.parseInt(everydayTasks.get(i)[1]);
								break;
							case 1:
								ret = Integer.parseInt(everydayTasks.get(i)[2]);
								break;
							default:
								break;
						}
						return ret;
					}
				}
			}
		}
		return ret;
	}

	public static int getContCheckinDays() {
		if (attendanceDays == null) {
			return 0;
		}
		if (attendanceDays.size() == 0) {
			return 0;
		}
		// Today's entry is left out of the count while it is not done. Example:
		// currentAttendanceDay 3 with done flags [1,0,0] gives entry 2 done == 0, so currentDay
		// becomes 2 and the loop counts indexes 0 and 1, giving 1.
		int currentDay = currentAttendanceDay;
		// Requires currentAttendanceDay to be between 1 and attendanceDays.size(); otherwise get()
		// throws IndexOutOfBoundsException.
		if (attendanceDays.get(currentAttendanceDay - 1).getDone() == 0) {
			currentDay -= 1;
		}

		int contCheckinDays = 0;
		for (int idx = 0; idx < currentDay; idx++) {
			if (attendanceDays.get(idx).getDone() == 1) {
				contCheckinDays += 1;
			}
		}
		return contCheckinDays;
	}

	public static List<CouponBaseBean> getCouponsList() {
		return couponsList;
	}

	public static List<LevelListResultBean.LevelInfo> getLevelList() {
		return levelList;
	}

	public static List<DrawTaskBean.Info> getLstDrawTask() {
		return drawTaskList;
	}

	public static List<LevelListResultBean.PrivilegesInfo> getPrivilegesList() {
		return privilegesList;
	}

	/**
	 * optInt gives 0 for missing keys, so an absent field becomes 0 rather than -1.
	 * nextlevelexperience keeps the cached value when absent. accountStale is not cleared here.
	 */
	public static void handleAccountInfoResult(JSONObject account) {
		xyMoney = account.optInt("xymoney");
		level = account.optString("level");
		points = account.optInt("points");
		experience = account.optInt("experience");
		nextLevelExperience = account.optInt("nextlevelexperience", nextLevelExperience);
		account.optInt("lastyearpoints");
		account.optInt("points_overdue_date");
	}

	public static void handleAttendanceResult(JSONObject jsonObject) {
		// current is updated even when the array is missing or empty; in those cases
		// attendanceDays and attendanceDate keep their earlier values.
		currentAttendanceDay = jsonObject.optInt("current");
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject.getJSONArray("attendance");
		} catch (JSONException e) {
		}
		if (jsonArray == null) {
			return;
		}
		int len = jsonArray.length();
		if (len <= 0) {
			return;
		}
		// A fresh list replaces the old one, and its order follows the server array, matching the
		// 1-based day numbering.
		attendanceDays = new ArrayList<CheckinInfo>();
		for(int idx = 0; idx < len; idx++){
			CheckinInfo checkinDay = new CheckinInfo();
			JSONObject obj = jsonArray.optJSONObject(idx);
			checkinDay.setDone(obj.optInt("done"));
			checkinDay.setTaskdate(obj.optString("taskdate"));
			checkinDay.setCategory(obj.optString("category") != null ? obj.optString("category"):"null");
			attendanceDays.add(checkinDay);
		}
		//记录签到表获取日期
		attendanceDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static void handleConvertInfoResult(JSONObject result) {
		convertRatio = result.optInt("ratio");
		convertValidityTime = result.optString("validitytime");
	}

	public static void handleDoAttendanceResult(Activity activity,
			JSONObject result) {
		// The response carries new totals, not increments. The toast shows the difference from the
		// cached totals, so this must run before points and experience are overwritten below.
		// Example: cached 100 with response 110 shows +10.
		int todayAwardPoints = result.optInt("points");
		int todayAwardExperience = result.optInt("experience");
		int continuousAwardPoints = result.optInt("continueawardpoints");
		int continuousAwardExperience = result.optInt("continueawardexperience");
		// 签到礼包
		ArrayList<Map<String, String>> couponsList = SdkState.getCouponsList(result);

		ToastHelper.XYToast(activity, "今日签到",
				todayAwardPoints - points,
				todayAwardExperience - experience,
				couponsList.size());

		// The coupon dialog is shown first and filled after show(), and only when the reply lists
		// at least one coupon.
		if (couponsList.size() > 0) {
			final PushCouponsDialog dialog = new PushCouponsDialog(activity);
			dialog.show();
			dialog.updateData(couponsList);
		}

		// The continuous-check-in reward dialog appears only when both its points and its
		// experience are nonzero.
		if(continuousAwardPoints != 0 && continuousAwardExperience != 0) {
			RewardDialog.showDialog(activity, continuousAwardPoints, continuousAwardExperience);
		}
		points = todayAwardPoints;
		experience = todayAwardExperience;
		// Marks today done, which getContCheckinDays then counts. Needs attendanceDays to be
		// loaded and currentAttendanceDay to be valid.
		attendanceDays.get(currentAttendanceDay - 1).setDone(1);
	}

	public static void handleDoRetroactiveResult(Activity activity, JSONObject result) {
		// day is the 1-based number of the past day being filled in. Apart from that, the flow
		// matches handleDoAttendanceResult.
		int day = result.optInt("day");
		int todayAwardPoints = result.optInt("points");
		int todayAwardExperience = result.optInt("experience");
		int continuousAwardPoints = result.optInt("continueawardpoints");
		int continuousAwardExperience = result.optInt("continueawardexperience");
		// 签到礼包
		ArrayList<Map<String, String>> couponsList = SdkState.getCouponsList(result);

		ToastHelper.XYToast(activity, "补签到",
				todayAwardPoints - points,
				todayAwardExperience - experience,
				couponsList.size());

		if (couponsList.size() > 0) {
			final PushCouponsDialog dialog = new PushCouponsDialog(activity);
			dialog.show();
			dialog.updateData(couponsList);
		}

		if(continuousAwardPoints != 0 && continuousAwardExperience != 0) {
			RewardDialog.showDialog(activity, continuousAwardPoints, continuousAwardExperience);
		}
		points = todayAwardPoints;
		experience = todayAwardExperience;
		// Marks the filled-in day done using the server's day, not currentAttendanceDay.
		attendanceDays.get(day - 1).setDone(1);
	}

	public static void handleEverydayTaskResult(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject.getJSONArray("tasks");
		} catch (JSONException e) {
		}
		if (jsonArray == null) {
			return;
		}
		int len = jsonArray.length();
		// Replaced only when "tasks" is present. An empty array gives an empty list, which
		// needUpdateEverydayTask still reports as needing an update.
		everydayTasks = new ArrayList<String[]>();
		for(int idx = 0; idx < len; idx++){
			JSONObject obj = (JSONObject)jsonArray.opt(idx);
			/*category,points,experience,continuousday;*/
			String[] task = new String[]{
					obj.optString("category"),
					obj.optString("points"),
					obj.optString("experience"),
					obj.optString("continuousday")
			};
			everydayTasks.add(task);
		}
	}

	/**
	 * level, experience and monthrechargerebate come from the nested "levelinfo" object, while
	 * nextlevelexperience is read from the outer object. If "levelinfo" is missing, getJSONObject
	 * throws and nothing changes.
	 */
	public static void handleLevelInfoResult(JSONObject levelInfo) {
		try {
			JSONObject levelinfo = levelInfo.getJSONObject("levelinfo");
			level = levelinfo.optString("level");
			experience = levelinfo.optInt("experience");
			nextLevelExperience = levelInfo.optInt("nextlevelexperience", nextLevelExperience);
			monthRechargeRebate = levelinfo.optInt("monthrechargerebate");
		} catch (JSONException e) {
		}
	}

	/**
	 * "random" sets maxRebate and "stage" rebuilds rebateStages; any other type leaves both as
	 * they were. If "rebates" is missing, the exception comes before the new list is made, so the
	 * old rebateStages stays.
	 */
	public static void handleRebateInfoResult(JSONObject rebateInfo) {
		privilegeUsed = rebateInfo.optInt("privilegeused");
		rebateType = rebateInfo.optString("rebatetype");
		if ("random".equals(rebateType)) {
			maxRebate = rebateInfo.optInt("maxrebate");
		} else if ("stage".equals(rebateType)) {
			try {
				JSONArray jsonArray = rebateInfo.getJSONArray("rebates");
				rebateStages = new ArrayList<Map<String, String>>();
				for (int idx = 0; idx < jsonArray.length(); idx++) {
					JSONObject obj = (JSONObject) jsonArray.opt(idx);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("minmoney", obj.optString("minmoney"));
					hashMap.put("maxmoney", obj.optString("maxmoney"));
					hashMap.put("rebateratio", obj.optString("rebateratio"));
					rebateStages.add(hashMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the first rebate record is read.
	 */
	public static void handleRebateResult(JSONObject rebateResult) {
		JSONArray jsonArray = null;
		try {
			jsonArray = rebateResult.getJSONArray("rebates");
		} catch (JSONException e) {
		}
		if (jsonArray == null) {
			return;
		}
		if (jsonArray.length() <= 0) {
			return;
		}
		try {
			JSONObject obj = (JSONObject) jsonArray.get(0);
			String endDate = obj.optString("enddate");
			// enddate is epoch seconds, and "-1" means no end date, which gives "". Subtracting
			// one second shows an end at exactly midnight as the previous day. Example: 86400
			// becomes 86399, which formats as 1970-01-01 in UTC. A non-numeric enddate throws
			// NumberFormatException, which this catch does not handle.
			rebateEndDate = "-1".equals(endDate) ? "" :
					new SimpleDateFormat("yyyy-MM-dd").format(new Date((Long.parseLong(endDate) - 1) * 1000));
			rebateAmount = obj.optInt("amount");
			// category is read from the outer object. A monthly recharge rebate also marks the
			// privilege as used.
			rebateCategory = rebateResult.optString("category");
			if ("month_recharge_rebate".equals(rebateCategory)) {
				privilegeUsed = 1;
			}
		} catch (JSONException e) {
		}
	}

	public static void handleRetroactiveInfoResult(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject.getJSONArray("retroactivexybs");
		} catch (JSONException e) {
		}
		if (jsonArray == null) {
			return;
		}
		if (jsonArray.length() <= 0) {
			return;
		}
		// Sized to the array. An element missing "costxyb" gets 0.
		retroactiveXybCosts = new int[jsonArray.length()];
		for(int idx = 0; idx < jsonArray.length(); idx++) {
			JSONObject obj = jsonArray.optJSONObject(idx);
			retroactiveXybCosts[idx] = obj.optInt("costxyb");
		}
	}

	/**
	 * tokenList is reset before parsing, so a JSONException part-way through leaves the entries
	 * added so far. If "recorders" is missing, that is the coin entry only, with totalToken
	 * already set.
	 */
	public static void handleTokenListResult(JSONObject jsonObject) {
		//重置游戏币列表
		tokenList = new ArrayList<Map<String, String>>();
		try {
			//设置显示格式
			DecimalFormat decimalFormat = new DecimalFormat("######0.00");

			int xyCoinAmount = jsonObject.optInt("recharge") + jsonObject.optInt("rebate");
			int tokenAmount = jsonObject.optInt("token");
			totalToken = xyCoinAmount + tokenAmount;

			//添加第一个显示游戏币
			Map<String, String> xyCoinEntry = new HashMap<String, String>();
			// Raw units are divided by 100 and shown with two decimals: 12345 becomes "123.45" and
			// 5 becomes "0.05".
			xyCoinEntry.put("amount", "" + decimalFormat.format(xyCoinAmount / 100.0));
			xyCoinEntry.put("enddate", "");
			xyCoinEntry.put("fromcategory", "逍遥币（长期有效）");
			tokenList.add(xyCoinEntry);
			
			//获取其他游戏币
			JSONArray jsonArray = jsonObject.getJSONArray("recorders");
			// A missing "count" key throws and skips the records below.
			jsonObject.getInt("count");
			
			// getString throws when a record lacks "enddate", which ends the loop and keeps the
			// earlier records. Dates use the same minus-one-second conversion as
			// handleRebateResult.
			for(int idx = 0; idx < jsonArray.length(); idx++){
				JSONObject obj = (JSONObject)jsonArray.opt(idx);
				Map<String, String> map = new HashMap<String, String>();
				double amount = obj.optInt("token") / 100.0;
				String enddate = obj.getString("enddate");
				String enddateResult = new SimpleDateFormat("yyyy-MM-dd").format(new Date((Long.parseLong(enddate) - 1) * 1000));
				map.put("fromcategory", "");
				map.put("enddate", enddateResult);
				map.put("amount", decimalFormat.format(amount));
				tokenList.add(map);
			}

		} catch (JSONException e) {
			return;
		}
		
	}

	/**
	 * Builds and returns a new list on each call and leaves the cache untouched. A JSONException
	 * at one record stops the loop and returns the records parsed before it.
	 */
	public static ArrayList<BillRecord> handleXYBBillResult(JSONObject jsonObject) {
		ArrayList<BillRecord> billList = new ArrayList<BillRecord>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("recorders");
			for (int idx = 0; idx < jsonArray.length(); idx++) {
				JSONObject obj = (JSONObject) jsonArray.opt(idx);
				BillRecord record = new BillRecord();
				record.setEventid(obj.optString("eventid"));
				record.setAppname(obj.optString("appname"));
				record.setAmount(obj.optInt("amount"));
				record.setXybno(obj.optString("xybno"));
				record.setBillno(obj.optString("billno"));
				record.setCategory(obj.optString("billcategory"));
				String createtime = obj.getString("createtime");
				// createtime is epoch seconds formatted in local time, with no one-second
				// adjustment.
				record.setCreatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(createtime) * 1000)));
				// An empty subject falls back to the bill category; otherwise the subject gets a
				// fixed prefix.
				record.setSubject(("".equals(obj.optString("subject"))) ? 
						obj.optString("billcategory") : "购买" + obj.optString("subject"));
				//添加实体
				billList.add(record);

			}
		} catch (JSONException e) {
		}
		return billList;
	}

	public static void handleEffectiveCouponsFromAppsCount(JSONObject jsonObject) {
		effectiveCouponsCount = jsonObject.optInt("count");
	}

	/**
	 * Also sets every stale flag to true except levelStale, so the next checks ask for fresh data.
	 */
	public static void init() {
		accountStale = true;
		attendanceStale = true;
		everydayTaskStale = true;
		tokenListStale = true;
		couponsFromAppsStale = true;
		xyMoney = -1;
		points = -1;
		experience = -1;
		level = null;
		everydayTasks = null;
		attendanceDays = null;
		currentAttendanceDay = -1;
		attendanceDate = null;
		retroactiveXybCosts = null;
		convertValidityTime = null;
		convertRatio = -1;
		rebateType = null;
		maxRebate = -1;
		rebateStages = null;
		privilegeUsed = -1;
		monthRechargeRebate = -1;
		totalToken = -1;
		tokenList = null;
		rebateAmount = -1;
		rebateEndDate = null;
		rebateCategory = null;
		effectiveCouponsCount = -1;
		festivalRebateStages = null;

		levelList = null;
		privilegesList = null;
		couponsList = null;
		drawTaskList = null;
	}

	public static boolean isDrawTaskExist() {
		return drawTaskList != null && !drawTaskList.isEmpty();
	}

	public static boolean isFestivalRebateInvalid() {
		return festivalRebateStages == null || festivalRebateStages.isEmpty();
	}

	public static boolean isLevelListInvalid() {
		return levelList == null || levelList.isEmpty();
	}

	public static boolean isPrivilegesListInvalid() {
		return privilegesList == null || privilegesList.isEmpty();
	}

	public static boolean isReloadBill() {
		return reloadBill;
	}

	/**
	 * handleAccountInfoResult does not clear accountStale, so this stays true until
	 * updateAccountInfo runs.
	 */
	public static boolean needUpdateAccount() {
		return xyMoney < 0 || points < 0 || experience < 0
				|| nextLevelExperience < 0 || level == null || accountStale;
	}

	/**
	 * Short-circuit order matters: attendanceDate is set together with a non-empty attendanceDays,
	 * so compareTo runs only once the list exists.
	 */
	public static boolean needUpdateAttendance() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return attendanceDays == null
				|| attendanceDays.size() == 0
				|| attendanceStale
				|| attendanceDate.compareTo(today) != 0;
	}

	public static boolean needUpdateConvertInfo() {
		return convertValidityTime == null || convertRatio < 0;
	}

	public static boolean needUpdateCouponsFromAppCount() {
		return effectiveCouponsCount < 0 || couponsFromAppsStale;
	}

	public static boolean needUpdateEverydayTask() {
		return everydayTasks == null
				|| everydayTasks.size() == 0
				|| everydayTaskStale;
	}

	/**
	 * monthRechargeRebate is checked against -1 exactly, and nextLevelExperience is not checked
	 * here.
	 */
	public static boolean needUpdateLevelInfo() {
		return experience < 0 ||
				level == null
				|| monthRechargeRebate == -1;
	}

	public static boolean needUpdateLevelList() {
		return isLevelListInvalid();
	}

	public static boolean needUpdatePrivilegesList() {
		return isPrivilegesListInvalid();
	}

	public static boolean needUpdateRebateInfo() {
		return rebateType == null || privilegeUsed < 0;
	}

	public static boolean needUpdateRetroactiveXyb() {
		return retroactiveXybCosts == null;
	}

	/**
	 * totalToken is set before the parse that can fail, so a non-empty list with a valid total can
	 * still be stale only through tokenListStale.
	 */
	public static boolean needUpdateTokenList() {
		return tokenList == null
				|| tokenList.size() == 0
				|| tokenListStale || totalToken < 0;
	}

	public static void setLstDrawTask(List<DrawTaskBean.Info> list){
		drawTaskList = list;
	}

	public static void setReloadBill(boolean reload) {
		reloadBill = reload;
	}

	/**
	 * Negative bean values are skipped, so the cached value stays. The int level becomes a string.
	 * accountStale is cleared even when every field was skipped.
	 */
	public static void updateAccountInfo(AccountResultBean result) {
		if (result == null) {
			return;
		}
		if (result.getXymoney() >= 0) {
			xyMoney = result.getXymoney();
		}
		if (result.getPoints() >= 0) {
			points = result.getPoints();
		}
		if (result.getLastyearpoints() >= 0) {
			result.getLastyearpoints();
		}
		if (result.getPoints_overdue_date() >= 0) {
			result.getPoints_overdue_date();
		}
		if (result.getExperience() >= 0) {
			experience = result.getExperience();
		}
		if (result.getNextlevelexperience() >= 0) {
			nextLevelExperience = result.getNextlevelexperience();
		}
		if (result.getLevel() >= 0) {
			level = String.valueOf(result.getLevel());
		}
		accountStale = false;
	}

	/**
	 * A null ticket list keeps the old list. Otherwise the bean's list is stored as returned.
	 */
	public static void updateCouponsList(CouponOwnedInfo info) {
		if (info == null) {
			return;
		}
		if (info.getTickets() == null) {
			return;
		}
		couponsList = info.getTickets();
	}

	/**
	 * Same rule as updateAccountInfo: negative values are ignored. No stale flag is touched.
	 */
	public static void updateLevelInfo(LevelResultBean levelResultBean) {
		if (levelResultBean == null) {
			return;
		}
		LevelResultBean.Info levelinfo = levelResultBean.getLevelinfo();
		if (levelinfo == null) {
			return;
		}
		if (levelinfo.getExperience() >= 0) {
			experience = levelinfo.getExperience();
		}
		if (levelinfo.getNextlevelexperience() >= 0) {
			nextLevelExperience = levelinfo.getNextlevelexperience();
		}
		if (levelinfo.getLevel() >= 0) {
			level = String.valueOf(levelinfo.getLevel());
		}
		if (levelinfo.getMonthrechargerebate() >= 0) {
			monthRechargeRebate = levelinfo.getMonthrechargerebate();
		}
	}

	/**
	 * Each list is replaced on its own, so a reply with only privileges keeps the cached
	 * levelList.
	 */
	public static void updateLevelList(LevelListResultBean listResultBean) {
		if (listResultBean == null) {
			return;
		}
		if (listResultBean.getLevellist() != null) {
			levelList = listResultBean.getLevellist();
		}
		if (listResultBean.getPrivileges() != null) {
			privilegesList = listResultBean.getPrivileges();
		}
	}

	public static void updatePointsConvertInfo(PointsConvertResultBean bean) {
		if (bean == null) {
			return;
		}
		if (bean.getRatio() >= 0) {
			convertRatio = bean.getRatio();
		}
		if (bean.getValiditytime() != null) {
			convertValidityTime = bean.getValiditytime();
		}
	}

	/**
	 * maxRebate and festivalRebateStages are reset before the type is checked, so switching
	 * between "random" and "stage" clears the other type's data. An unknown type leaves both
	 * cleared.
	 */
	public static void updateRebateInfo(RebateResultBean rebateResultBean) {
		if (rebateResultBean == null) {
			return;
		}
		privilegeUsed = rebateResultBean.getPrivilegeused();
		rebateType = rebateResultBean.getRebatetype();
		maxRebate = -1;
		festivalRebateStages = null;
		if ("random".equals(rebateType)) {
			maxRebate = rebateResultBean.getMaxrebate();
		} else if ("stage".equals(rebateType)) {
			festivalRebateStages = rebateResultBean.getRebates();
		}
	}
}
