/*
 * Keeps the state for a once-a-day horoscope play: the coin balance and nickname from the user
 * profile, the birthday, luck and destiny data set by callers, and a play flag. parseTime sets the
 * flag by comparing the last-play time stored under "KeyHoroDate" with the start of today.
 * updatePlayability stamps that key with the current time, so a play recorded today blocks play
 * until the next day's parseTime. canPlay only reflects the last parseTime call and is true before
 * any call.
 */
package com.evneren.gugu.modules.lottery.model;

import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.models.BaseModel;
import com.evneren.gugu.module.lottery.data.BirthdayData;
import com.evneren.gugu.module.lottery.data.DestinyData;
import com.evneren.gugu.modules.lottery.data.LuckData;

import org.joda.time.DateTime;

public class HoroModel extends BaseModel {

	private BirthdayData  _bodData;
	private LuckData      _luckData;
	private DestinyData   _destinyData;
	private Boolean       _playAllowed = true;
	private int           _coins = 0;

	public HoroModel(IDrawController controller) {
		super(controller);
		
		trace("constructor() " + _bodData);
		user userData = Settings.getUserProfile();
		// The coin count is copied once here, and later changes reach this model only through
		// setCoins.
		_coins = (userData != null ? userData.getCoins() : 0);
	}

	public String getNickname() {
		user userData = Settings.getUserProfile();
		// Falls back to a fixed guest name when there is no profile or its nickname is empty.
		if (userData != null && !TPUtil.isStrEmpty(userData.getNickname()))
			return userData.getNickname();
		else
			return "游客";
	}

	public int getCoins() {
		return _coins;
	}

	public void setCoins(int coins) {
		_coins = coins;
	}

	public Boolean isBODValid() {
		return (_bodData != null && _bodData.isValid());
	}

	public BirthdayData getBOD() {
		return _bodData;
	}

	public void setBOD(BirthdayData bod) {
		_bodData = bod;
	}

	public Boolean canPlay() {
		return _playAllowed;
	}

	public LuckData getLuckData() {
		return _luckData;
	}

	public void setLuckData(LuckData luckData) {
		_luckData = luckData;
	}

	public DestinyData getDestinyData() {
		return _destinyData;
	}

	public void setDestinyData(DestinyData destinyData) {
		_destinyData = destinyData;
	}

	@Override
	public void destroy() {
		super.destroy();
		_bodData = null;
		_luckData = null;
		_destinyData = null;
	}

	public void parseTime()
	{
		// Removes seconds, minutes and hours from the current time but keeps the milliseconds, so
		// 14:35:20.500 becomes 00:00:00.500 today.
		final DateTime mm = new DateTime();DateTime mt = mm.minusSeconds(mm.getSecondOfMinute());mt = mt.minusMinutes(mt.getMinuteOfHour());mt = mt.minusHours(mt.getHourOfDay());
		final long checktime = mt.getMillis();

		// date has passed?
		final long paytime = SettingsManagement.user().getLong("KeyHoroDate");
		trace("parseTime() pay morning " + checktime + ", last pay " + paytime);
		// True only when the last stamped play falls before that start-of-day time, which means it
		// happened on an earlier day.
		this._playAllowed = (checktime > paytime);
		trace("parseTime() " + this._playAllowed);
	}

	public void updatePlayability() {
		DateTime dt = new DateTime();
		SettingsManagement.user().put("KeyHoroDate", dt.getMillis());
	}

	public void initBODData(String year, String month, String day) {
		this._bodData = new BirthdayData();
		this._bodData.setYear(year);
		this._bodData.setMonth(month);
		this._bodData.setDay(day);
	}
}
