/*
 * Turns a banner's link type and target string into a screen launch. Types 1 and 2 first make sure
 * the target has a scheme, then open it in the in-app web screen (type 1) or hand it to any app
 * that can view it (type 2). Type 4 opens the news detail screen and passes the target as its id.
 * Each launched intent carries FLAG_ACTIVITY_NEW_TASK, so the caller may pass a non-Activity
 * context.
 */
package com.hs.jiaobei.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.news.ui.NewsDetailActivcity;

public class BannerClickUtil {
    public static void click(Context mContext, int hyperlinkType, String jumpUrl){
        switch (hyperlinkType) {
            case 1:
                // 1 和 2 共用下面的链接处理
            case 2:
                // A null or empty target returns here, before any intent is built, so tapping such
                // a banner opens nothing.
                if (TextUtils.isEmpty(jumpUrl)) return;
                if (!jumpUrl.startsWith("http")) {
                    jumpUrl = "http://" + jumpUrl;
                }
                if (hyperlinkType == 1) {
                    Intent toRegisterIntent = new Intent(mContext, WebActivity.class);
                    toRegisterIntent.putExtra("url", jumpUrl);
                    toRegisterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(toRegisterIntent);
                } else if (hyperlinkType == 2) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(jumpUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case 3:
                break;
            case 4:
                Intent intent = new Intent(mContext, NewsDetailActivcity.class);
                // For type 4 the raw jumpUrl is the news id; it gets no emptiness check and no
                // prefix.
                intent.putExtra("newsId", jumpUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
        }
    }

}
