/*
 * Plain data holder with public fields for an image's paths, a token, an upload flag and a Bitmap.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class FeedBackImageBean implements Serializable {
    public String imagePath;
    public boolean isRemoveAble;
    public String token;
    public int isUpload;
    public String localPath;
    public Bitmap bitmap;
}
