/*
 * Keeps one shared set of Rx subjects for the card workshop screens, so each screen can push or
 * observe pool info, the owned-card list, coin, diamond, level, skin, piece, award status, vip,
 * selected pool, a red-dot flag, a free-time countdown and a font URL. Each update method pushes a
 * value into its subject, and the matching getter returns that subject typed as an Observable, so
 * subscribers can only read. The BehaviorSubjects replay their latest value to a late subscriber.
 * The two PublishSubjects deliver only values pushed after the subscription starts. `clean()`
 * drops the shared instance, and the next `newInstance()` call builds a new set of subjects.
 */
package com.evneren.gugu.module.movie_egg;

import com.evneren.gugu.data.model.movie_egg.CardPoolListInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolMyInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 卡牌工坊数据共享池
 */
public class MovieEggDataSource {
    /**
     * Shared instance: `newInstance` creates it lazily and `clean` resets it.
     */
    private static MovieEggDataSource sDataSource;

    private BehaviorSubject<CardPoolListInfo> info = BehaviorSubject.create();
    private BehaviorSubject<List<CardPoolMyInfo>> myList = BehaviorSubject.create();
    private BehaviorSubject<Integer> coinChangeSubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> diamondChangeSubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> levelChangeSubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> skinChangeSubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> pieceChangeSubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> awardStatusSubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> vipSubject = BehaviorSubject.create();
    /**
     * Unlike the behavior subjects, a new subscriber gets no earlier selection here, only later
     * calls to `updateSelectPool`.
     */
    private PublishSubject<Integer> selectPool = PublishSubject.create();
    /**
     * Red-dot events are not replayed either: a subscriber sees only flags pushed after it
     * subscribes.
     */
    private PublishSubject<Boolean> freeTimeDot = PublishSubject.create();
    private BehaviorSubject<Long> freeTimeChangeSubject = BehaviorSubject.create();
    private BehaviorSubject<String> fontSubject = BehaviorSubject.create();

    /**
     * Double-checked creation under the class lock. Every call returns the same object until
     * `clean` runs.
     */
    public static MovieEggDataSource newInstance() {
        if (sDataSource == null) {
            synchronized (MovieEggDataSource.class) {
                if (sDataSource == null) {
                    sDataSource = new MovieEggDataSource();
                }
            }
        }
        return sDataSource;
    }

    /**
     * Subscribers still holding observables from the old instance keep those subjects. They will
     * not see updates sent through the instance that the next `newInstance` creates.
     */
    public static void clean() {
        sDataSource = null;
    }

    public Observable<CardPoolListInfo> infoData() {
        return info;
    }

    public void updateInfo(CardPoolListInfo data) {
        info.onNext(data);
    }

    public Observable<Integer> coinData() {
        return coinChangeSubject;
    }

    public void updateCoin(int coin) {
        coinChangeSubject.onNext(coin);
    }

    public Observable<Integer> diamondData() {
        return diamondChangeSubject;
    }

    public void updateDiamond(int diamond) {
        diamondChangeSubject.onNext(diamond);
    }

    public Observable<Integer> levelData() {
        return levelChangeSubject;
    }

    public void updateLevel(int level) {
        levelChangeSubject.onNext(level);
    }

    public Observable<Integer> skinData() {
        return skinChangeSubject;
    }

    public void updateSkin(Integer skin) {
        skinChangeSubject.onNext(skin);
    }

    public Observable<List<CardPoolMyInfo>> myListData() {
        return myList;
    }

    public void updateMyList(List<CardPoolMyInfo> data) {
        myList.onNext(data);
    }

    public Observable<Integer> selectPoolData() {
        return selectPool;
    }

    public void updateSelectPool(int data) {
        selectPool.onNext(data);
    }

    public Observable<Long> freeTimeData() {
        // Each new free time starts a fresh one-second ticker through `switchMap`, which disposes
        // the previous ticker. Emitted values count down from it: `updateFreeTime(10)` gives 9
        // after one second, then 8, and so on. The ticker never stops by itself; it ends only when
        // the subscriber disposes or a new time arrives. A late subscriber restarts from the last
        // pushed time, not from where another subscriber's countdown currently is.
        return freeTimeChangeSubject.switchMap(time -> Observable.interval(1, TimeUnit.SECONDS).map(aLong -> aLong + 1).map(aLong -> time - aLong));
    }

    public void updateFreeTime(long freeTime) {
        // Replaces the current countdown for every subscriber of `freeTimeData`.
        freeTimeChangeSubject.onNext(freeTime);
    }

    public Observable<Integer> pieceData() {
        return pieceChangeSubject;
    }

    public void updatePiece(int piece) {
        pieceChangeSubject.onNext(piece);
    }

    public Observable<String> downFont() {
        return fontSubject;
    }

    public void updateFontUrl(String url) {
        fontSubject.onNext(url);
    }

    public Observable<Integer> awardStatus() {
        return awardStatusSubject;
    }

    public void updateAwardStatus(int status) {
        awardStatusSubject.onNext(status);
    }

    public Observable<Integer> vip() {
        return vipSubject;
    }

    public void updateVip(int vip) {
        vipSubject.onNext(vip);
    }

    public Observable<Boolean> freeRedDot() {
        return freeTimeDot;
    }

    public void updateFreeRedDot(boolean show) {
        freeTimeDot.onNext(show);
    }
}
