/*
 * An object with no fields that acts only as a type marker in the image list. Its Serializable and
 * Parcelable forms both come back as a fresh empty instance.
 */
package com.evneren.gugu.module.post.publish;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

//
// 页面第一显示一个添加按钮, 占位添加
// Presentation of this adds a place button to the first display
//

public class AddImageBean implements Serializable, Parcelable {
    private static final long serialVersionUID = -6997415656884654900L;

    public AddImageBean() {
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so createFromParcel reads nothing and just constructs a new bean. Any field
     * added later must be written here and read back there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<AddImageBean> CREATOR = new Parcelable.Creator<AddImageBean>() {
        public AddImageBean createFromParcel(Parcel source) {
            return new AddImageBean();
        }

        public AddImageBean[] newArray(int size) {
            return new AddImageBean[size];
        }
    };
}
