/*
 * Wraps the FlashApi endpoints for resource types, packages, resource details, music and motion
 * saving as RxJava Observables. Each method forwards its arguments unchanged to the matching
 * FlashApi call and composes unwrap() and then process() to yield the payload type. Nothing is
 * mapped or cached, and no state is kept besides the api.
 */
package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourceFlashInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.remote.api.FlashApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

import java.util.List;

public class FlashRepository extends ResponseRepository<FlashApi> {

    public FlashRepository(FlashApi api) {
        super(api);
    }

    /**
     * The payload is typed as Object, so callers get whatever the response held without a model
     * class.
     */
    public Observable<Object> saveComicMotion(String id, String motionId, String content) {
        return api.saveComicMotion(id, motionId, content)
                .compose(ResponseRepository.<Object>unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    public Observable<List<MenuClassify>> getTypeList(){
        return api.getTypeList()
                .compose(ResponseRepository.<List<MenuClassify>>unwrap())
                .compose(ResponseRepository.<List<MenuClassify>>process());
    }

    public Observable<List<ResourcePackageInfo>> getTypeSonList(String typeId){
        return api.getTypeSonList(typeId)
                .compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process());
    }

    public Observable<ResourceFlashInfo> getResInfo(String id){
        return api.getResInfo(id)
                .compose(ResponseRepository.<ResourceFlashInfo>unwrap())
                .compose(ResponseRepository.<ResourceFlashInfo>process());
    }

    /**
     * a_id and b_id are forwarded positionally in that order, so swapping them changes the
     * request.
     */
    public Observable<List<ResourceInfo>> getResListByType(String a_id,String b_id){
        return api.getResListByType(a_id,b_id)
                .compose(ResponseRepository.<List<ResourceInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourceInfo>>process());
    }


    /**
     * Returns the same ResourcePackageInfo model as getTypeSonList but reads from the separate
     * music package endpoint.
     */
    public Observable<List<ResourcePackageInfo>> getMusicPackageList(String typeId){
        return api.getMusicPackageList(typeId)
                .compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process());
    }


    /**
     * packageId and musicTypeId are passed in that order; the result uses the music-specific
     * ResourceFlashMusicInfo model.
     */
    public Observable<List<ResourceFlashMusicInfo>> getMusicList(String packageId, String musicTypeId){
        return api.getMusicList(packageId,musicTypeId)
                .compose(ResponseRepository.<List<ResourceFlashMusicInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourceFlashMusicInfo>>process());
    }

}
