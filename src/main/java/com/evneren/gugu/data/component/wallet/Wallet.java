/*
 * Keeps the current user's four balances (coins, gems, gold gems and tickets) in memory, persists
 * every change through IWalletData and publishes each new value on one BehaviorSubject per
 * balance. Every read and write runs under one lock, so the check and the deduction inside a pay
 * method see the same balance. A change of user, found by comparing with
 * SettingsManagement.getUserId(), reloads the stored values. Pay methods deduct only when the
 * balance covers the amount and report the outcome as a boolean.
 */
package com.evneren.gugu.data.component.wallet;

import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;

import io.reactivex.subjects.BehaviorSubject;

/**
 * 个人钱包
 */
public class Wallet {
    private static Wallet sInstance;
    /**
     * Guards every balance, the flag and userId; the singleton itself is created under the class
     * lock in get().
     */
    private final static Object lock = new Object();
    private String userId;
    private volatile int coins;
    private volatile int gems;
    private volatile int goldGems;
    private volatile int tickets;
    /**
     * A BehaviorSubject replays the latest balance to each new subscriber, so one that subscribes
     * late still gets the current value.
     */
    private final BehaviorSubject<Integer> coinsSubject = BehaviorSubject.create();
    private final BehaviorSubject<Integer> gemsSubject = BehaviorSubject.create();
    private final BehaviorSubject<Integer> goldGemsSubject = BehaviorSubject.create();
    private final BehaviorSubject<Integer> ticketSubject = BehaviorSubject.create();
    /**
     * Whether gold gems may cover a shortfall in gems; it is loaded on a user change and saved by
     * setAllGoldGemsToPayGems.
     */
    private volatile boolean isAllGoldGemsToPayGems = false;

    private IWalletData walletData = new WalletPreferenceData();

    /**
     * userId starts null, so syncUserId reports a change and the stored values for the current
     * user are loaded and emitted at creation.
     */
    private Wallet() {
        checkUser();
    }

    public static Wallet get() {
        if (sInstance == null) {
            synchronized (Wallet.class) {
                if (sInstance == null) {
                    sInstance = new Wallet();
                }
            }
        }
        return sInstance;
    }

    /**
     * 切换用户
     */
    public void checkUser() {
        // When the user has changed, all four balances and the flag are reloaded and the balances
        // re-emitted; otherwise nothing happens.
        synchronized (lock) {
            if (syncUserId()) {
                coins = walletData.readInt(userId, IWalletData.K_COIN);
                gems = walletData.readInt(userId, IWalletData.K_GEM);
                goldGems = walletData.readInt(userId, IWalletData.K_GOLD_GEM);
                tickets = walletData.readInt(userId, IWalletData.K_TICKET);
                isAllGoldGemsToPayGems = walletData.readBoolean(userId, IWalletData.K_ALLOW_PAY_GEM_WITH_GOLD_GEM);
                coinsSubject.onNext(coins);
                gemsSubject.onNext(gems);
                goldGemsSubject.onNext(goldGems);
                ticketSubject.onNext(tickets);
            }
        }
    }

    /**
     * Adopts the current id and returns true when userId is empty or differs from
     * SettingsManagement.getUserId(); while that id stays empty, every call returns true.
     */
    private boolean syncUserId() {
        if (TextUtils.isEmpty(userId) || !userId.equals(SettingsManagement.getUserId())) {
            userId = SettingsManagement.getUserId();
            return true;
        }
        return false;
    }

    public void update(int coins, int gems, int goldGems) {
        synchronized (lock) {
            // Must run first, so that the saves below go under the new user id and tickets and the
            // flag, which this call does not carry, are not left over from the previous user.
            if (syncUserId()) {
                tickets = walletData.readInt(userId, IWalletData.K_TICKET);
                isAllGoldGemsToPayGems = walletData.readBoolean(userId, IWalletData.K_ALLOW_PAY_GEM_WITH_GOLD_GEM);
                ticketSubject.onNext(tickets);
            }
            this.coins = coins;
            this.gems = gems;
            this.goldGems = goldGems;
            walletData.save(userId, IWalletData.K_COIN, coins);
            walletData.save(userId, IWalletData.K_GEM, gems);
            walletData.save(userId, IWalletData.K_GOLD_GEM, goldGems);
            coinsSubject.onNext(coins);
            gemsSubject.onNext(gems);
            goldGemsSubject.onNext(goldGems);
        }
    }

    public BehaviorSubject<Integer> subjectCoins() {
        return coinsSubject;
    }

    /**
     * Unlike update, this does not call syncUserId, so it saves under the last synced userId.
     */
    public void updateCoins(int coins) {
        synchronized (lock) {
            this.coins = coins;
            walletData.save(userId, IWalletData.K_COIN, coins);
            coinsSubject.onNext(coins);
        }
    }

    public int getCoins() {
        synchronized (lock) {
            return coins;
        }
    }

    public boolean isEnoughToPayCoins(int coins) {
        synchronized (lock) {
            return this.coins >= coins;
        }
    }

    /**
     * Deducts only when the balance covers the amount: with 10 coins, payCoins(4) leaves 6 and
     * returns true, while payCoins(12) changes nothing and returns false.
     */
    public boolean payCoins(int payCoins) {
        synchronized (lock) {
            if (coins >= payCoins) {
                coins -= payCoins;
                walletData.save(userId,IWalletData.K_COIN, coins);
                coinsSubject.onNext(coins);
                return true;
            }
            return false;
        }
    }

    /**
     * Adds to the balance and returns the new total, for example 6 plus 5 gives 11.
     */
    public int rechargeCoins(int coins) {
        synchronized (lock) {
            this.coins += coins;
            walletData.save(userId,IWalletData.K_COIN, this.coins);
            coinsSubject.onNext(this.coins);
            return this.coins;
        }
    }

    public BehaviorSubject<Integer> subjectGems() {
        return gemsSubject;
    }

    public void updateGems(int gems) {
        synchronized (lock) {
            this.gems = gems;
            walletData.save(userId, IWalletData.K_GEM, this.gems);
            gemsSubject.onNext(gems);
        }
    }

    public int getGems() {
        synchronized (lock) {
            return gems;
        }
    }

    public boolean isEnoughToPayGems(int gems) {
        synchronized (lock) {
            return this.gems >= gems;
        }
    }

    /**
     * True when gems alone cover the amount, or when the flag is set and gems plus gold gems do:
     * with 30 gems, 50 gold gems and the flag on, 60 is payable; with the flag off, it is not.
     */
    public boolean isEnoughToPayGemsWithGoldGems(int gems) {
        synchronized (lock) {
            return this.gems >= gems || isAllGoldGemsToPayGems && goldGems + this.gems >= gems ;
        }
    }

    public boolean payGems(int payGems) {
        synchronized (lock) {
            if (gems >= payGems) {
                gems -= payGems;
                walletData.save(userId,IWalletData.K_GEM, gems);
                gemsSubject.onNext(gems);
                return true;
            }
            return false;
        }
    }

    /**
     * Spends gems first and takes only the shortfall from gold gems: with 30 gems, 50 gold gems,
     * the flag on and payGems 60, p is 30, gems become 0 and gold gems 20, and both values are
     * saved and emitted.
     */
    public boolean payGemsWithGoldGems(int payGems) {
        synchronized (lock) {
            if (gems >= payGems) {
                gems -= payGems;
                walletData.save(userId,IWalletData.K_GEM, gems);
                gemsSubject.onNext(gems);
                return true;
            } else if (isAllGoldGemsToPayGems && gems + goldGems >= payGems){
                int p = payGems - gems;
                gems = 0;
                goldGems -= p;
                walletData.save(userId,IWalletData.K_GEM, gems);
                walletData.save(userId,IWalletData.K_GOLD_GEM, goldGems);
                gemsSubject.onNext(gems);
                goldGemsSubject.onNext(goldGems);
                return true;
            }
            return false;
        }
    }

    public int rechargeGems(int gems) {
        synchronized (lock) {
            this.gems += gems;
            walletData.save(userId,IWalletData.K_GEM, this.gems);
            gemsSubject.onNext(this.gems);
            return this.gems;
        }
    }

    public BehaviorSubject<Integer> subjectGoldGems() {
        return goldGemsSubject;
    }

    /**
     * The parameter is the new gold gem count.
     */
    public void updateGoldGems(int gems) {
        synchronized (lock) {
            this.goldGems = gems;
            walletData.save(userId, IWalletData.K_GOLD_GEM, this.goldGems);
            goldGemsSubject.onNext(gems);
        }
    }

    public int getGoldGems() {
        synchronized (lock) {
            return goldGems;
        }
    }

    public boolean isEnoughToPayGoldGems(int gems) {
        synchronized (lock) {
            return this.goldGems >= gems;
        }
    }

    public boolean payGoldGems(int payGems) {
        synchronized (lock) {
            if (goldGems >= payGems) {
                goldGems -= payGems;
                walletData.save(userId,IWalletData.K_GOLD_GEM, goldGems);
                goldGemsSubject.onNext(goldGems);
                return true;
            }
            return false;
        }
    }

    public int rechargeGoldGems(int gems) {
        synchronized (lock) {
            this.goldGems += gems;
            walletData.save(userId,IWalletData.K_GOLD_GEM, this.goldGems);
            goldGemsSubject.onNext(this.goldGems);
            return this.goldGems;
        }
    }

    public BehaviorSubject<Integer> subjectTickets() {
        return ticketSubject;
    }

    public void updateTickets(int tickets) {
        synchronized (lock) {
            this.tickets = tickets;
            walletData.save(userId, IWalletData.K_TICKET, this.tickets);
            ticketSubject.onNext(tickets);
        }
    }

    public int getTickets() {
        synchronized (lock) {
            return tickets;
        }
    }

    public boolean isEnoughToPayTicket(int tickets) {
        synchronized (lock) {
            return this.tickets >= tickets;
        }
    }

    public boolean payTickets(int payTickets) {
        synchronized (lock) {
            if (tickets >= payTickets) {
                tickets = tickets - payTickets;
                walletData.save(userId,IWalletData.K_TICKET, tickets);
                ticketSubject.onNext(tickets);
                return true;
            }
            return false;
        }
    }

    public boolean isAllGoldGemsToPayGems() {
        synchronized (lock) {
            return isAllGoldGemsToPayGems;
        }
    }

    /**
     * Saves the flag but emits nothing, since no subject carries it; callers read it through
     * isAllGoldGemsToPayGems.
     */
    public void setAllGoldGemsToPayGems(boolean allGoldGemsToPayGems) {
        synchronized (lock) {
            isAllGoldGemsToPayGems = allGoldGemsToPayGems;
            walletData.save(userId, IWalletData.K_ALLOW_PAY_GEM_WITH_GOLD_GEM, isAllGoldGemsToPayGems);
        }
    }
}
