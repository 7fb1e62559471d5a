/*
 * Supplies the share destinations for an adapter-backed view, choosing one of four fixed
 * ShareTarget orders from the application locale once, at construction. It tests for the Korean
 * language first, then country China, then country US, and uses the default order otherwise. Each
 * row is a ShareActionView whose view id and item id are both the target's order value.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.effect.ShareTarget;
import util.PurchaseUtils;
import textsticker.ShareActionView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Locale;

import me.imgbase.imgplay.android.ApplicationLoader;

public final class ShareTargetAdapter extends BaseAdapter {

    private final ShareTarget[] chineseTargets;

    private final ShareTarget[] defaultTargets;

    private final ShareTarget[] koreanTargets;

    private final ArrayList targets;

    private final ShareTarget[] usTargets;

    private final Context context;

    public ShareTargetAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        defaultTargets = new ShareTarget[]{ShareTarget.SAVE, ShareTarget.INSTAGRAM, ShareTarget.FACEBOOK, ShareTarget.TWITTER, ShareTarget.LINE, ShareTarget.WHATSAPP, ShareTarget.MESSENGER, ShareTarget.MORE};
        koreanTargets = new ShareTarget[]{ShareTarget.SAVE, ShareTarget.KAKAOTALK, ShareTarget.INSTAGRAM, ShareTarget.FACEBOOK, ShareTarget.TWITTER, ShareTarget.LINE, ShareTarget.MESSENGER, ShareTarget.MORE};
        chineseTargets = new ShareTarget[]{ShareTarget.SAVE, ShareTarget.WECHAT, ShareTarget.WEIBO, ShareTarget.QQ, ShareTarget.MAIL, ShareTarget.INSTAGRAM, ShareTarget.MORE};
        usTargets = new ShareTarget[]{ShareTarget.SAVE, ShareTarget.INSTAGRAM, ShareTarget.FACEBOOK, ShareTarget.TWITTER, ShareTarget.TUMBLR, ShareTarget.WHATSAPP, ShareTarget.MESSENGER, ShareTarget.MORE};
        targets = new ArrayList();
        Locale locale = ApplicationLoader.Companion.getLocale();
        ShareTarget[] shareTargetArr = defaultTargets;
        // The first test compares language while the next two compare country, so a
        // Korean-language locale with country CN still gets koreanTargets.
        if (PurchaseUtils.areEqual(Locale.KOREAN.getLanguage(), locale.getLanguage())) {
            shareTargetArr = koreanTargets;
        } else if (PurchaseUtils.areEqual(Locale.CHINA.getCountry(), locale.getCountry())) {
            shareTargetArr = chineseTargets;
        } else if (PurchaseUtils.areEqual(Locale.US.getCountry(), locale.getCountry())) {
            shareTargetArr = usTargets;
        }
        // Copying into targets fixes the list for the adapter's lifetime, so later locale changes
        // are not picked up.
        CollectionsKt.addAll(targets, shareTargetArr);
    }

    @Override
    public int getCount() {
        return targets.size();
    }

    @Override
    public Object getItem(int i) {
        Object obj = targets.get(i);
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        return obj;
    }

    @Override
    public long getItemId(int i) {
        // The target's order value, not the position, is used as the item id.
        return ((ShareTarget) targets.get(i)).getOrder();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ShareActionView shareActionView;
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // A recycled view is reused only if it already shows the target at this position. Any
        // other convertView is cast, then replaced by a new ShareActionView.
        if (view == null || ((ShareActionView) view).getShareAction() != targets.get(i)) {
            Object obj = targets.get(i);
            Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
            ShareTarget shareTarget = (ShareTarget) obj;
            shareActionView = new ShareActionView(context, shareTarget);
            // This view id matches what getItemId returns for the same row.
            shareActionView.setId(shareTarget.getOrder());
        } else {
            shareActionView = (ShareActionView) view;
        }
        return shareActionView;
    }
}
