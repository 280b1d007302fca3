/*
 * Connects StarStoreView to the school repository. Each method shows the view's loading dialog,
 * runs a repository request bound to the lifecycle, and passes the result back to the view on the
 * main thread. On error it only dismisses the dialog, so the view keeps its previous contents.
 */
package com.evneren.gugu.module.school.store;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.starstore.StarStoreDataEntity;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class StarStorePresenter extends MvpPresenter<StarStoreView> {
    public StarStorePresenter(@NonNull StarStoreView view) {
        super(view);
    }

    /**
     * Loads the store. The result is bound to the view's lifecycle and delivered on the main
     * thread. The loading dialog is dismissed when data arrives or the request fails.
     */
    public void getStoreData()  {
        getView().showLoadingDialog();
        RepositoryProvider.providerSchoolRepository().getStarShopInfo()
                .compose(this.<StarStoreDataEntity>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StarStoreDataEntity>() {
                    @Override
                    public void accept(StarStoreDataEntity starStoreDataEntity) throws Exception {
                        // The new data is applied before the dialog is dismissed.
                        getView().setStoreData(starStoreDataEntity);
                        getView().dismissLoadingDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                    }
                });
    }

    /**
     * Buys one item. The repository sends back the new star balance as a string, which
     * afterBuyStarGoods stores and shows. On failure the row stays unchanged and only the dialog
     * is closed.
     */
    public void buyStarGoods(String goodsID) {
        getView().showLoadingDialog();
        RepositoryProvider.providerSchoolRepository().buyStarGoods(goodsID)
                .compose(this.<String>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String starNum) throws Exception {
                        getView().afterBuyStarGoods(starNum);
                        getView().dismissLoadingDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                    }
                });
    }
}
