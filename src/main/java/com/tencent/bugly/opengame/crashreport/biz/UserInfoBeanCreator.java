/*
 * Lets Android's Parcelable framework rebuild UserInfoBean objects from a Parcel and allocate
 * arrays of them.
 */
package com.tencent.bugly.opengame.crashreport.biz;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserInfoBeanCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new UserInfoBean(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        // Every slot starts null, as Java array creation guarantees.
        return new UserInfoBean[i];
    }
}
