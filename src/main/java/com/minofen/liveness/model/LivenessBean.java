/*
 * Parcelable carrier for liveness settings (count, duration, random, rule and level values) and
 * the outcome (result code, message, best and cropped face images and their rectangles), passed
 * between activities in an Intent. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so any new field has to be added at the same place in both.
 */
package com.minofen.liveness.model;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class LivenessBean implements Parcelable {
    public int times = 3; //-- 次数
    public float duration = 10; //-- 时长
    public int random = 0; //-- 随机、固定值
    public int rule = 0; //-- 规则值 相同动作 、不同动作 、无要求
    public int level = 0;//-- 级别值 
    public int result = -1;
    public String resultMsg = "";
    public String bestImage;
    public String croppedFaceImage;
    public Rect bestFaceRect;
    public Rect croppedFaceRect;

    public static final Parcelable.Creator<LivenessBean> CREATOR = new Parcelable.Creator<LivenessBean>() {
        @Override
        public LivenessBean createFromParcel(Parcel source) {
            return new LivenessBean(source);
        }

        @Override
        public LivenessBean[] newArray(int size) {
            return new LivenessBean[size];
        }
    };

    public LivenessBean() {

    }

    public LivenessBean(Parcel in) {
        times = in.readInt();
        duration = in.readFloat();
        random = in.readInt();
        rule = in.readInt();
        level = in.readInt();
        result = in.readInt();
        resultMsg = in.readString();
        bestImage = in.readString();
        croppedFaceImage = in.readString();
        // The two rectangles come from one Bundle keyed bestFaceRect and croppedFaceRect, matching
        // the Bundle built in writeToParcel; a rect written as null reads back as null.
        Bundle rectBundle = in.readBundle();
        this.bestFaceRect = rectBundle.getParcelable("bestFaceRect");
        this.croppedFaceRect = rectBundle.getParcelable("croppedFaceRect");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(times);
        dest.writeFloat(duration);
        dest.writeInt(random);
        dest.writeInt(rule);
        dest.writeInt(level);
        dest.writeInt(result);
        dest.writeString(resultMsg);
        dest.writeString(bestImage);
        dest.writeString(croppedFaceImage);
        // Rect is itself Parcelable, so both rectangles go into one Bundle; it is written last
        // because the reader takes it last.
        Bundle bestBundle = new Bundle();
        bestBundle.putParcelable("bestFaceRect", bestFaceRect);
        bestBundle.putParcelable("croppedFaceRect", croppedFaceRect);
        dest.writeBundle(bestBundle);
    }
}
