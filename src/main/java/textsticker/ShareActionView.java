/*
 * Frame layout that stands for one share target. The constructor stores the target, then inflates
 * an item layout into itself that shows the target's label and a matching icon. getShareAction
 * returns the stored target unchanged.
 */
package textsticker;

import app.databinding.ShareActionItemBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.effect.ShareTarget;

import me.imgbase.imgplay.android.R;

public final class ShareActionView extends FrameLayout {

    public ShareActionView(Context context, ShareTarget shareAction) {
        super(context);
        // Must be assigned before updateIcon runs, because updateIcon reads it for both the label
        // and the icon choice.
        this.shareAction = shareAction;
        updateIcon();
    }

    private void updateIcon() {
        // attachToRoot is true, so the inflated layout becomes this view's child; the binding is
        // only a local and is not kept after this method returns.
        ShareActionItemBinding binding = ShareActionItemBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.titleText.setText(shareAction.getLabel(getContext()));

        // Each listed target gets its own drawable. A target with no case here falls to default
        // and keeps whatever image the layout declares. FACEBOOK sits after default, but switch
        // matching does not depend on case order, so it still gets its icon.
        switch (shareAction) {
            case INSTAGRAM:
                binding.imageView.setImageResource(R.drawable.ic_instagram);
                break;
            case TWITTER:
                binding.imageView.setImageResource(R.drawable.ic_twitter);
                break;
            case LINE:
                binding.imageView.setImageResource(R.drawable.ic_line);
                break;
            case WECHAT:
                binding.imageView.setImageResource(R.drawable.ic_wechat);
                break;
            case MESSENGER:
                binding.imageView.setImageResource(R.drawable.ic_messenger);
                break;
            case WHATSAPP:
                binding.imageView.setImageResource(R.drawable.ic_whatsapp);
                break;
            case KAKAOTALK:
                binding.imageView.setImageResource(R.drawable.ic_kakaotalk);
                break;
            case QQ:
                binding.imageView.setImageResource(R.drawable.ic_qq);
                break;
            case WEIBO:
                binding.imageView.setImageResource(R.drawable.ic_weibo);
                break;
            case TUMBLR:
                binding.imageView.setImageResource(R.drawable.ic_tumblr);
                break;
            case MESSAGE:
                binding.imageView.setImageResource(R.drawable.ic_message);
                break;
            case MAIL:
                binding.imageView.setImageResource(R.drawable.ic_mail);
                break;
            case SAVE:
                binding.imageView.setImageResource(R.drawable.ic_download);
                break;
            case MORE:
                binding.imageView.setImageResource(R.drawable.ic_more);
                break;
            default:
                break;
            case FACEBOOK:
                binding.imageView.setImageResource(R.drawable.ic_facebook);
                break;
        }

    }

    public final ShareTarget getShareAction() {
        return shareAction;
    }

    private final ShareTarget shareAction;
}
