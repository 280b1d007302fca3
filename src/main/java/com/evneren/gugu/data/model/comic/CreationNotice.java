/*
 * Holds a creation notice: an unread message count, a gain status, a reward of coins and gems, a
 * total reward count, and the tab to jump to. Gson fills it from JSON, and it moves between
 * Android components as a Parcelable. writeToParcel and the protected Parcel constructor handle
 * the five values in one shared sequence. The nested static Reward parcels its two ints the same
 * way, and the outer class embeds it with writeParcelable and readParcelable.
 */
package com.evneren.gugu.data.model.comic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreationNotice implements Parcelable{
	private int message_unread_num;
	private int gain_status;
	private Reward reward;
	private int total_reward_num;
	/**
	 * Gson reads the JSON key tab_type into jumpTab. The other fields are matched by their own
	 * names.
	 */
	@SerializedName("tab_type")
	private int jumpTab;

	public int getJumpTab() {
		return jumpTab;
	}

	public void setJumpTab(int jumpTab) {
		this.jumpTab = jumpTab;
	}

	public int getMessage_unread_num() {
		return message_unread_num;
	}

	public void setMessage_unread_num(int message_unread_num) {
		this.message_unread_num = message_unread_num;
	}

	public int getGain_status() {
		return gain_status;
	}

	public void setGain_status(int gain_status) {
		this.gain_status = gain_status;
	}

	public Reward getReward() {
		return reward;
	}

	public void setReward(Reward reward) {
		this.reward = reward;
	}

	public int getTotal_reward_num() {
		return total_reward_num;
	}

	public void setTotal_reward_num(int total_reward_num) {
		this.total_reward_num = total_reward_num;
	}

	/**
	 * The order must stay identical to the Parcel constructor. Otherwise the later ints are read
	 * into the wrong fields.
	 */
	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeInt(this.message_unread_num);
		dest.writeInt(this.gain_status);
		// Writes the class name and then the contents. A null reward is recorded as null and reads
		// back as null.
		dest.writeParcelable(this.reward, flags);
		dest.writeInt(this.total_reward_num);
		dest.writeInt(this.jumpTab);
	}

	public CreationNotice() {
	}

	/**
	 * Reads the fields back in the order they were written. Reward's class loader lets
	 * readParcelable find Reward.CREATOR.
	 */
	protected CreationNotice(android.os.Parcel in) {
		this.message_unread_num = in.readInt();
		this.gain_status = in.readInt();
		this.reward = in.readParcelable(Reward.class.getClassLoader());
		this.total_reward_num = in.readInt();
		this.jumpTab = in.readInt();
	}

	public static final Parcelable.Creator<CreationNotice> CREATOR = new Parcelable.Creator<CreationNotice>() {
		@Override
		public CreationNotice createFromParcel(android.os.Parcel source) {
			return new CreationNotice(source);
		}

		@Override
		public CreationNotice[] newArray(int size) {
			return new CreationNotice[size];
		}
	};

	/**
	 * A static nested class, so Gson and Parcel can build it without an enclosing CreationNotice.
	 */
	public static class Reward implements Parcelable{
		private int coins;
		private int gems;

		public int getCoins() {
			return coins;
		}

		public void setCoins(int coins) {
			this.coins = coins;
		}

		public int getGems() {
			return gems;
		}

		public void setGems(int gems) {
			this.gems = gems;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(android.os.Parcel dest, int flags) {
			dest.writeInt(this.coins);
			dest.writeInt(this.gems);
		}

		public Reward() {
		}

		protected Reward(android.os.Parcel in) {
			this.coins = in.readInt();
			this.gems = in.readInt();
		}

		public static final Parcelable.Creator<Reward> CREATOR = new Parcelable.Creator<Reward>() {
			@Override
			public Reward createFromParcel(android.os.Parcel source) {
				return new Reward(source);
			}

			@Override
			public Reward[] newArray(int size) {
				return new Reward[size];
			}
		};
	}

	/**
	 * Returns 0 because neither this class nor the nested Reward writes file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
