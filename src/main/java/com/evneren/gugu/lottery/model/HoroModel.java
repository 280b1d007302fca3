/*
 * Holds the birthday, destiny and luck data for one horoscope session, along with a once-per-day
 * play flag. parseTime sets the flag by comparing the start of today with the time stored in
 * Settings under KEY_HORO_DATE. updatePlayability writes the current time under that key, so a
 * later parseTime on the same day disallows play. destroy clears the three data references after
 * the base cleanup.
 */
package com.evneren.gugu.lottery.model;

import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.models.BaseModel;
import com.evneren.gugu.lottery.data.BirthdayData;
import com.evneren.gugu.lottery.data.DestinyData;
import com.evneren.gugu.lottery.data.LuckData;
import com.evneren.gugu.utils.Settings;

import org.joda.time.DateTime;

public class HoroModel extends BaseModel {

    // ***** CONSTANTS *****************************************************************************************************

    public static final String KEY_HORO_DATE        = "KeyHoroDate";

    // ***** FIELDS ********************************************************************************************************

    private BirthdayData _bodData;
    private DestinyData _destinyData;
    private LuckData _luckData;
    /**
     * Starts true, so canPlay allows play until parseTime has run and found a play stamped for
     * today.
     */
    private Boolean _playAllowed = true;

    // ***** CONSTRUCTORS **************************************************************************************************

    public HoroModel(IDrawController controller) {
        super(controller);
        trace("constructor() " + _bodData);
    }

    // ***** MODEL PROPERTIES **********************************************************************************************

    public Boolean isBODValid() {
        // Checks null first so a model whose birthday was never set or was cleared by destroy
        // reports invalid instead of failing.
        return (_bodData != null && _bodData.isValid());
    }

    public BirthdayData getBOD() {
        return _bodData;
    }

    public void setBOD(BirthdayData birthday) {
        _bodData = birthday;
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

    // ***** GAMEPLAY ******************************************************************************************************

    public void parseTime() {
        DateTime now = new DateTime();
        // Removing the seconds, minutes and hours of the current time gives this morning's mark;
        // for 14:25:30 on a given day the three steps reach 00:00:00 of that day, with its
        // milliseconds left as they were.
        now = now.minusSeconds(now.getSecondOfMinute());
        now = now.minusMinutes(now.getMinuteOfHour());
        now = now.minusHours(now.getHourOfDay());
        long checktime = now.getMillis();
        // For example, a stamp from yesterday at 09:00 is earlier than this morning's mark, so
        // play is allowed, while a stamp from 08:00 today blocks play until tomorrow.
        long paytime = Settings.getLong(KEY_HORO_DATE);
        trace("parseTime() pay morning " + checktime + ", last pay " + paytime);
        // playing is allowed again once the last play was before the start of today
        if (checktime > paytime) {
            _playAllowed = true;
        } else {
            _playAllowed = false;
        }
        trace("parseTime() " + _playAllowed);
    }

    public void updatePlayability() {
        // Stores the current time, not the start of the day, so any stamp made today is at or
        // after this morning's mark and makes the next parseTime today block play.
        Settings.setVal(KEY_HORO_DATE, new DateTime().getMillis());
    }

    // ***** GAMEPLAY ******************************************************************************************************

    public void initBODData(String year, String month, String day) {
        // Always replaces any earlier birthday object rather than editing it, keeping the three
        // date parts as the given strings.
        _bodData = new BirthdayData();
        _bodData.setYear(year);
        _bodData.setMonth(month);
        _bodData.setDay(day);
    }

}
