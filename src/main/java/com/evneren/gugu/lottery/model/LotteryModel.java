/*
 * Tracks daily lottery state: whether a free or a paid draw is available, how many remain, the
 * cost of the next draw, the local coin balance and the last prize. parseTime derives availability
 * by comparing the start of today with the free and paid timestamps kept in Settings. updateByData
 * then applies a draw result, deducting coins for a paid draw and stamping the matching timestamp.
 * gameOver stamps both timestamps so a later parseTime on the same day disallows both kinds of
 * draw. Both availability flags start false, so canPlay reports false until parseTime or
 * updateByData has run.
 */
package com.evneren.gugu.lottery.model;

import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.models.BaseModel;
import com.evneren.gugu.lottery.data.LotteryData;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import org.joda.time.DateTime;

public class LotteryModel extends BaseModel {

    // ***** CONSTANTS *****************************************************************************************************

    public static final String WINNING_TYPE_COINS   = "coins";
    public static final String WINNING_TYPE_GEMS    = "gems";

    /**
     * 24*60*60*1000 is 86,400,000 milliseconds, computed as int and still well inside int range
     * before widening to long.
     */
    public static final long TIME_24_HOURS          = 24*60*60*1000;

    public static final String KEY_FREE_DATE        = "KeyFreeDate";
    public static final String KEY_PAY_DATE         = "KeyPayDate";

    public static final int DEFAULT_COST            = 10;

    // ***** FIELDS ********************************************************************************************************

    private int _freeCount                  = 0;
    private int _payCount                   = 0;
    private int _cost                       = DEFAULT_COST;   // cost in coins
    private int _lastWinning                = 0;
    private String _lastWinningType;        // coins / gems
    private int _coins                      = 0;

    private Boolean _freeAllowed            = false;
    private Boolean _payAllowed             = false;
    private Boolean _validated              = false;

    // ***** CONSTRUCTORS **************************************************************************************************

    public LotteryModel(IDrawController controller) {
        super(controller);
        // Copies the profile's coin count once; later changes go only to this field through
        // setCoins and paid draws.
        _coins = Settings.getUserProfile().getCoins();
    }

    // ***** MODEL PROPERTIES **********************************************************************************************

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
        // Falls back to a fixed name when the profile nickname is empty.
        return TPUtil.isStrEmpty(Settings.getUserProfile().getNickname()) ? "游客" : Settings.getUserProfile().getNickname();
    }

    public int getLastWinning() {
        return _lastWinning;
    }

    public void setLastWinning(int lastWinning) {
        _lastWinning = lastWinning;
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

    // ***** GAMEPLAY ******************************************************************************************************

    public void parseTime() {
        DateTime now = new DateTime();
        now = now.minusSeconds(now.getSecondOfMinute());
        now = now.minusMinutes(now.getMinuteOfHour());
        now = now.minusHours(now.getHourOfDay());
        long checktime = now.getMillis();
        long paytime = Settings.getLong(KEY_PAY_DATE);
        trace("parseTime() pay morning " + checktime + ", last pay " + paytime);
        // if the last paid play was before the start of today then reset pay count and cost
        if (checktime > paytime) {
            _payAllowed = true;
            // A new day restores two paid draws at cost 10.
            _payCount = 2;
            _cost = 10;
        } else {
            _payAllowed = false;
            _payCount = 0;
        }

        long freetime = Settings.getLong(KEY_FREE_DATE);
        trace("parseTime() free morning " + checktime + ", last free " + freetime);
        // if the last free play was before the start of today then a free play is available
        if (checktime > freetime) {
            _freeAllowed = true;
            _freeCount = 1;
            _cost = 0;
        } else {
            _freeAllowed = false;
            _freeCount = 0;
            _cost = 10;
        }

        trace("parseTime() " + _freeAllowed + ", " + _freeCount + ", " + _payAllowed + ", " + _payCount);
    }

    public void updateFreeTime() {
        Settings.setVal(KEY_FREE_DATE, new DateTime().getMillis());
    }

    public void updatePayTime() {
        Settings.setVal(KEY_PAY_DATE, new DateTime().getMillis());
    }

    public void updateByData(LotteryData data) {
        // A flag of 1 marks a free draw; any other value is treated as paid.
        if (data.getIsFreeGame()==1) {
            updateFreeTime();
        } else {
            // Deducts the cost held before this result arrives, since the next line group replaces
            // _cost with the next draw's price.
            _coins -= _cost;
            updatePayTime();
        }
        _freeCount = data.getLty_free_time();
        _payCount = data.getLty_pay_time();
        _cost = data.getLty_nxt_coin();
        // Availability follows the counts from the result, not the stored timestamps, so it can
        // differ from what parseTime would give.
        if (_payCount == 0) {
            _payAllowed = false;
        } else {
            _payAllowed = true;
        }
        if (_freeCount == 0) {
            _freeAllowed = false;
        } else {
            _freeAllowed = true;
            // A remaining free draw overrides the next paid price, so the next draw costs nothing.
            _cost = 0;
        }
        _lastWinning    = data.getNumber();
        _lastWinningType   = data.getType();
    }

    public void gameOver() {
        // Both stamps become now, so parseTime sees them at or after this morning's mark and
        // disallows free and paid draws until the next day.
        updateFreeTime();
        updatePayTime();
    }

}
