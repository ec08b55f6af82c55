package kaixin.kuaidi2;

import android.content.Context;

public class ADFilterTool {
    //广告图片换成的占位图（assets中）
    public static String murl = "ad_placeholder.png";

    //网址属于广告网络时返回true
    public static boolean hasAd(Context context, String url) {
        for (String adHost : context.getResources().getStringArray(R.array.adBlockUrl)) {
            if (url.contains(adHost)) {
                return true;
            }
        }
        return false;
    }

    //网址是广告图片时返回true
    public static boolean hasAdtih(Context context, String url) {
        for (String adImage : context.getResources().getStringArray(R.array.adImageUrl)) {
            if (url.contains(adImage)) {
                return true;
            }
        }
        return false;
    }
}
