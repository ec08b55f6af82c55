/*
 * Decides whether a URL is an ad by checking it against two string-array resources, one for ad
 * networks and one for ad images; murl names the image used in place of ad images.
 */
package kaixin.kuaidi2;

import android.content.Context;

public class ADFilterTool {
    //广告图片换成的占位图（assets中）
    public static String murl = "ad_placeholder.png";

    //网址属于广告网络时返回true
    public static boolean hasAd(Context context, String url) {
        return containsAny(context, R.array.adBlockUrl, url);
    }

    //网址是广告图片时返回true
    public static boolean hasAdImage(Context context, String url) {
        return containsAny(context, R.array.adImageUrl, url);
    }

    //网址含有列表中任一项时返回true
    private static boolean containsAny(Context context, int listId, String url) {
        // The array is read from resources on every call. A match is any substring, so an entry
        // can hit anywhere in the URL, including the path or query. A null url throws at contains.
        for (String part : context.getResources().getStringArray(listId)) {
            if (url.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
