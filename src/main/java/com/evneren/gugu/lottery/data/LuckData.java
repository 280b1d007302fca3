/*
 * Plain holder for one reading: ten free-text strings, a constellation, and two int fields, each
 * with a getter and setter and no checks. It repeats the three destine_ fields of DestinyData
 * under the same names, but the two classes share no type, so copying between them is field by
 * field.
 */
package com.evneren.gugu.lottery.data;

public class LuckData {

	private String cause;
	private String constellation;
	private String destine_avatar;
	private String destine_id;
	private String destine_nickname;
	/**
	 * Stored as int, not boolean, so any value is accepted; it reads 0 until set.
	 */
	private int has_follow;
	/**
	 * Same as has_follow: an unchecked int that reads 0 until set.
	 */
	private int has_unlock;
	private String health;
	private String love;
	/**
	 * Like every String field here, this stays null until its setter runs, so callers should
	 * expect null as well as text.
	 */
	private String narrate;
	private String suitable;
	private String summary;
	private String treasure;
	private String unsuitable;

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getDestine_avatar() {
		return destine_avatar;
	}

	public void setDestine_avatar(String destine_avatar) {
		this.destine_avatar = destine_avatar;
	}

	public String getDestine_id() {
		return destine_id;
	}

	public void setDestine_id(String destine_id) {
		this.destine_id = destine_id;
	}

	public String getDestine_nickname() {
		return destine_nickname;
	}

	public void setDestine_nickname(String destine_nickname) {
		this.destine_nickname = destine_nickname;
	}

	public int getHas_follow() {
		return has_follow;
	}

	public void setHas_follow(int has_follow) {
		this.has_follow = has_follow;
	}

	public int getHas_unlock() {
		return has_unlock;
	}

	public void setHas_unlock(int has_unlock) {
		this.has_unlock = has_unlock;
	}

	public String getHealth() {
		return health;
	}

	public void setHealth(String health) {
		this.health = health;
	}

	public String getLove() {
		return love;
	}

	public void setLove(String love) {
		this.love = love;
	}

	public String getNarrate() {
		return narrate;
	}

	public void setNarrate(String narrate) {
		this.narrate = narrate;
	}

	public String getSuitable() {
		return suitable;
	}

	public void setSuitable(String suitable) {
		this.suitable = suitable;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTreasure() {
		return treasure;
	}

	public void setTreasure(String treasure) {
		this.treasure = treasure;
	}

	public String getUnsuitable() {
		return unsuitable;
	}

	public void setUnsuitable(String unsuitable) {
		this.unsuitable = unsuitable;
	}

}
