/*
 * Holds a storyboard frame entity, mapped to JSON by Gson. It has the cloud entity fields plus a
 * direction ID, a mask image, a mask clip and an attached block. Both constructors fix the type to
 * storyboard and the layer to 100. turnToNextDirection fetches the resource list for the current
 * direction and picks the entry after the current resource ID. It writes that entry's images back
 * into this same object before emitting the new ID.
 */
package com.evneren.gugu.modules.creation.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.menu.StoryboardResourceInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.exception.ToastException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class StoryboardEntityData extends CloudEntityData {
    @SerializedName("direction_id")
    private String directionID;
    @SerializedName("mask_image")
    private String maskImage;
    @SerializedName("mask_clip")
    private String maskClip;
    @SerializedName("block")
    private BlockData block;

    /**
     * Leaves the four storyboard fields null; only the type and the layer are set here.
     */
    public StoryboardEntityData() {
        super("storyboard");
        setLayer(100);
    }

    public StoryboardEntityData(String id, int width, int height, String resID, String fileUrl, String fileName, String fileMd5, String fileExt, String directionID, String maskImage, String maskClip) {
        super("storyboard", id, width, height, resID, fileUrl, fileName, fileMd5, fileExt);
        setDirectionID(directionID);
        setMaskImage(maskImage);
        setMaskClip(maskClip);
        setLayer(100);
    }

    public String getDirectionID() {
        return directionID;
    }

    public void setDirectionID(String directionID) {
        this.directionID = directionID;
    }

    public String getMaskImage() {
        return maskImage;
    }

    public void setMaskImage(String maskImage) {
        this.maskImage = maskImage;
    }

    public String getMaskClip() {
        return maskClip;
    }

    public void setMaskClip(String maskClip) {
        this.maskClip = maskClip;
    }

    public BlockData getBlock() {
        return block;
    }

    public void setBlock(BlockData block) {
        this.block = block;
    }

    /**
     * Copies the base fields first, then the four storyboard fields. The block is assigned by
     * reference, so both objects then share one BlockData.
     */
    public void copyFrom(StoryboardEntityData rhs) {
        super.copyFrom(rhs);
        this.maskClip = rhs.maskClip;
        this.maskImage = rhs.maskImage;
        this.directionID = rhs.directionID;
        this.block = rhs.block;
    }

    public Observable<String> turnToNextDirection() {
        // Both IDs are captured when the method is called, not when the returned Observable is
        // subscribed, so later edits to this object do not change the lookup.
        final String tdid = directionID;
        final String resid = getResID();
        return RepositoryProvider.providerMenuRepository().listStoryboardPackage(tdid).map(new Function<List<StoryboardResourceInfo>, StoryboardResourceInfo>(){
            @Override
            public StoryboardResourceInfo apply(List<StoryboardResourceInfo> StoryboardResources) throws Exception
            {
                StoryboardResourceInfo sr = null;
                // With zero or one entry, sr stays null and the check below throws. Example: for
                // entries a, b, c with resid c, the match is at index 2; nextPos 3 is not below 3,
                // so the choice wraps to a.
                if (StoryboardResources.size() > 1) {
                    for (int i = 0; i < StoryboardResources.size(); ++i) {
                        sr = StoryboardResources.get(i);
                        if (TextUtils.equals(resid, sr.id)) {
                            int nextPos = i + 1;
                            if (nextPos < StoryboardResources.size()) {
                                sr = StoryboardResources.get(i + 1);
                            }
                            else {
                                sr = StoryboardResources.get(0);
                            }
                            break;
                        }
                    }
                }
                // Throws a ToastException with a fixed message when nothing other than the current
                // resource can be chosen. If resid is not in the list at all, the loop leaves sr
                // at the last entry, and that entry is returned.
                if (sr == null || TextUtils.equals(resid, sr.id)) {
                    throw new ToastException("\u6ca1\u6709\u5176\u4ed6\u8fb9\u6846\u5566~");
                }
                return sr;
            }
        }).map(new Function<StoryboardResourceInfo, String>() {
            @Override
            public String apply(StoryboardResourceInfo sr) {
                // data_img1, data_img2 and data_img3 become the file URL, mask image and mask
                // clip. The direction ID is left unchanged, and invalidate runs only after all
                // four fields are set.
                setFileUrl(sr.data_img1);
                setResID(sr.id);
                setMaskImage(sr.data_img2);
                setMaskClip(sr.data_img3);
                invalidate();
                return getResID();
            }
        });
    }
}
