/*
 * Gson model for a resource package holding identity, pricing, discount, purchase state and the
 * resources it contains, where many fields accept several JSON key names. Its helper methods
 * derive purchase decisions from type, hasBuy and discountPrice.
 */
package com.evneren.gugu.data.model.menu;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserAsset;

import java.util.List;

public class ResourcePackageInfo {
    @SerializedName(value = "package_id", alternate = {"id", "suit_id"})
    public String id;
    @SerializedName(value = "name", alternate = {"title", "package_name", "package_title", "pakcage_title"})
    public String name;
    @SerializedName(value = "title_image", alternate = {"title_thumb"})
    public String thumbnail;

    @SerializedName(value = "has_buy", alternate = {"has_purchased"})
    public int hasBuy;
    @SerializedName(value = "has_new", alternate = {"is_new"})
    public int hasNew;

    @SerializedName("type")
    public int type;

    /**
     * 价格
     */
    @SerializedName("price")
    public String price;
    /**
     * 价格类型 (1：钻石，2：积分，3：限时免费)
     */
    @SerializedName("price_type")
    public int priceType;
    @SerializedName("discount_type")
    public int discountType;
    @SerializedName("discount")
    public double discount;
    @SerializedName("discount_cost")
    public int discountPrice;
    @SerializedName("discount_end_time")
    public long discountEndTimestamp;

    @SerializedName(value = "count", alternate = {"res_num"})
    public int count;

    @SerializedName("res_list")
    public List<ResourceInfo> resources;

    @SerializedName("block_size")
    public int blockSize;

    @SerializedName(value = "category_id", alternate = {"category"})
    public String categoryId;

    @SerializedName("assets")
    public UserAsset assets;

    @SerializedName("sp_type")
    public int sp_type;

    @SerializedName("resatom_count")
    public int allAtomCount;

    @SerializedName("obj_type")
    public int obj_type;

    @SerializedName("json_data")
    public String json_data;

    /**
     * 栏目ID
     */
    @SerializedName("cloud_columns_id")
    public String columnsId;

    public boolean isVrResource() {
        return this.blockSize == 4;
    }

    /**
     * TextUtils.equals handles null, so a missing categoryId gives false; only the exact strings
     * "1" or "10" count.
     */
    public boolean isBgResource() {
        return TextUtils.equals("1", this.categoryId) || TextUtils.equals("10", this.categoryId);
    }

    public boolean isBasicRes() {
        return type == 1;
    }

    /**
     * The price field is not consulted; only discountPrice decides whether a package counts as
     * free.
     */
    public boolean isFreeOrBasicRes() {
        return discountPrice == 0 || isBasicRes();
    }

    /**
     * With hasBuy 0, type 2 and discountPrice 30 this gives true; the same values with
     * discountPrice 0 give false, because the package then counts as free.
     */
    public boolean isShouldBuy() {
        return hasBuy != 1 && !isFreeOrBasicRes();
    }

    /**
     * Covers unbought, non-basic packages that cost nothing: hasBuy 0, type 2 and discountPrice 0
     * return true here while isShouldBuy returns false. Basic packages (type 1) return false from
     * both methods.
     */
    public boolean isShouldAutoBuy() {
        return hasBuy != 1 && !isBasicRes() && discountPrice == 0;
    }

    public ResourcePackageInfo() {
    }

    public ResourcePackageInfo(String id, String name, String thumbnail) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
    }
}
