/*
 * Share destinations, each with a sort order, a string resource for its label and the package name
 * of the app it targets.
 */
package app.effect;

import android.content.Context;

import androidx.annotation.NonNull;

import me.imgbase.imgplay.android.R;

public enum ShareTarget {

    /**
     * Order values skip 1, and SAVE, MORE, MAIL and MESSAGE carry an empty package name.
     */
    SAVE(0, R.string.save, ""),
    MORE(2, R.string.more, ""),
    FACEBOOK(3, R.string.facebook, "com.facebook.katana"),
    INSTAGRAM(4, R.string.instagram, "com.instagram.android"),
    TWITTER(5, R.string.twitter, "com.twitter.android"),
    LINE(6, R.string.line, "jp.naver.line.android"),
    WECHAT(7, R.string.wechat, "com.tencent.mm"),
    MESSENGER(8, R.string.messenger, "com.facebook.orca"),
    WHATSAPP(9, R.string.whatsapp, "com.whatsapp"),
    KAKAOTALK(10, R.string.kakaotalk, "com.kakao.talk"),
    QQ(11, R.string.qq, "com.tencent.mobileqq"),
    WEIBO(12, R.string.sina_weibo, "com.sina.weibo"),
    MAIL(13, R.string.mail, ""),
    MESSAGE(14, R.string.message, ""),
    TUMBLR(15, R.string.tumblr, "com.tumblr");

    private final int order;

    private final int labelRes;

    @NonNull
    private final String packageName;

    ShareTarget(int order, int labelRes, @NonNull String packageName) {
        this.order = order;
        this.labelRes = labelRes;
        this.packageName = packageName;
    }

    public final int getOrder() {
        return this.order;
    }

    @NonNull
    public final String getLabel(@NonNull Context context) {
        // The label is resolved through the Context at call time, so it follows the current
        // resource configuration.
        return context.getString(labelRes);
    }

    @NonNull
    public final String getPackageName() {
        return this.packageName;
    }

}
