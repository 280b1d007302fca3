/*
 * Tracks a daily lottery of free and paid draws: the coin balance, the free and paid counts left,
 * the next draw's cost and the last prize. parseTime sets the counts and cost by comparing the
 * "KeyFreeDate" and "KeyPayDate" stamps with the start of today. updateByData applies a draw
 * result and stamps the matching key, and gameOver stamps both keys. Both flags start false and
 * the counts start at zero until parseTime or updateByData runs, so canPlay is false before either
 * call.
 */
package com.evneren.gugu.modules.lottery.model;

import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.models.BaseModel;
import com.evneren.gugu.modules.lottery.data.LotteryData;

import org.joda.time.DateTime;

public class LotteryModel extends BaseModel {

	public static final String WINNING_TYPE_COINS = "coins";
	public static final String WINNING_TYPE_GEMS = "gems";

	public static final int DEFAULT_COST = 10;
	public static final long TIME_24_HOURS = 86400000;

	private String _lastWinningType;

	private int _freeCount = 0;
	private int _payCount = 0;
	private int _cost = DEFAULT_COST;
	private int _lastWinning = 0;
	private int _coins = 0;

	private Boolean _freeAllowed = false;
	private Boolean _payAllowed = false;

	private Boolean _validated = false;

	public LotteryModel(IDrawController controller) {
		super(controller);

		user userData = Settings.getUserProfile();
		_coins = (userData != null ? userData.getCoins() : 0);
	}

	public int getCost() {
		return _cost;
	}

	public void setCost(int cost) {
		_cost = cost;
	}

	public int getPayCount() {
		return _payCount;
	}

	public void setPayCount(int payCount) {
		_payCount = payCount;
	}

	public int getFreeCount() {
		return _freeCount;
	}

	public void setFreeCount(int freeCount) {
		_freeCount = freeCount;
	}

	public int getCoins() {
		return _coins;
	}

	public void setCoins(int coins) {
		_coins = coins;
	}

	public String getNickname() {
		user userData = Settings.getUserProfile();
		if (userData != null && !TPUtil.isStrEmpty(userData.getNickname()))
			return userData.getNickname();
		else
			return "游客";
	}

	public int getLastWinning() {
		return _lastWinning;
	}

	public void setLastWinning(int number) {
		_lastWinning = number;
	}

	public String getLastWinningType() {
		return _lastWinningType;
	}

	public void setLastWinningType(String type) {
		_lastWinningType = type;
	}

	public Boolean canPlay() {
		return (_payAllowed || _freeAllowed);
	}

	public void parseTime()
	{
		// Gives the start of today with the milliseconds kept, because hours, minutes and seconds
		// are removed but milliseconds are not.
		final DateTime mm = new DateTime();DateTime mt = mm.minusSeconds(mm.getSecondOfMinute());mt = mt.minusMinutes(mt.getMinuteOfHour());mt = mt.minusHours(mt.getHourOfDay());
		final long checktime = mt.getMillis();

		// date has passed?
		final long paytime = SettingsManagement.user().getLong("KeyPayDate");
		trace("parseTime() pay morning " + checktime + ", last pay " + paytime);
		if(checktime > paytime)
		{
			_payAllowed = true;
			// A new day grants two paid draws at the default cost.
			_payCount = 2;
			_cost = DEFAULT_COST;
		}
		else
		{
			_payAllowed = false;
			_payCount = 0;
		}

		final long freetime = SettingsManagement.user().getLong("KeyFreeDate");
		trace("parseTime() free morning " + checktime + ", last free " + freetime);
		// The free check runs second, so it decides the cost. If a free draw is left the cost
		// becomes 0, and otherwise it is DEFAULT_COST even if the pay block set it.
		if(checktime > freetime)
		{
			_freeAllowed = true;
			_freeCount = 1;
			_cost = 0;
		}
		else
		{
			_freeAllowed = false;
			_freeCount = 0;
			_cost = DEFAULT_COST;
		}
		trace("parseTime() " + _freeAllowed + ", " + _freeCount + ", " + _payAllowed + ", " + _payCount);
	}

	public void updateFreeTime() {
		DateTime dt = new DateTime();
		SettingsManagement.user().put("KeyFreeDate", dt.getMillis());
	}

	public void updatePayTime() {
		DateTime dt = new DateTime();
		SettingsManagement.user().put("KeyPayDate", dt.getMillis());
	}

	public void updateByData(LotteryData data) {

		// A free game charges nothing, while a paid game charges the cost held before this result
		// is applied.
		if (data.getIsFreeGame() == 1) {
			updateFreeTime();
		} else {
			_coins -= _cost;
			updatePayTime();
		}

		// The counts and next cost come from the result data. For example, free 0, pay 1 and next
		// coin 20 leave free off, pay on and the cost at 20.
		_freeCount = data.getLty_free_time();
		_payCount = data.getLty_pay_time();
		_cost = data.getLty_nxt_coin();

		if (_payCount == 0) {
			_payAllowed = false;
		} else {
			_payAllowed = true;
		}

		if (_freeCount == 0) {
			_freeAllowed = false;
			
		} else {
			_freeAllowed = true;
			// A free draw that is still left overrides the reported cost, so the next draw costs
			// 0.
			_cost = 0;
		}

		_lastWinning = data.getNumber();
		_lastWinningType = data.getType();
	}

	public void gameOver() {
		// Stamping both keys with the current time makes a later parseTime on the same day
		// disallow both free and paid play.
		updateFreeTime();
		updatePayTime();
	}
}
