/*
 * Guide dialog with two actions. One opens StartGuideVideoActivity and leaves the dialog open; the
 * other notifies the close listener and then dismisses. The constructor builds both click handlers
 * before calling initView, because initView attaches them to the inflated views. setListener wraps
 * a Kotlin function in GuideListenerAdapter.
 */
package textsticker;

import app.databinding.StartGuideDialogBinding;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import kotlin.Pair;

import kotlin.jvm.functions.Function0;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import me.imgbase.imgplay.android.StartGuideVideoActivity;

public final class StartGuideDialog extends Dialog {

    public StartGuideDialog(Context context) {
        super(context);

        // Both handlers are created before initView runs, since initView reads these final fields;
        // if they were assigned afterwards, the views would get null handlers.
        onWatchClick = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intrinsics.checkNotNullParameter(StartGuideDialog.this, "this$0");
                Context context = StartGuideDialog.this.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                context.startActivity(new Intent(context, StartGuideVideoActivity.class));
            }
        };

        onSkipClick = view -> closeAndNotify();

        initView();
    }

    private void initView() {
        StartGuideDialogBinding binding = StartGuideDialogBinding.inflate(LayoutInflater.from(getContext()));
        Window window = getWindow();

        if (window != null) {
            // A transparent window background means only the inflated layout's own background is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(binding.getRoot());
        binding.guidePlayText.setOnClickListener(onWatchClick);
        binding.startButton.setOnClickListener(onSkipClick);

        // Clips the dialog's content to the root layout's outline, so children do not draw outside
        // its background shape.
        binding.rootLayout.setClipToOutline(true);
    }

    private void closeAndNotify() {
        // With no listener set, the dialog still dismisses.
        if (listener != null) {
            listener.onGuideClosed();
        }

        dismiss();
    }

    public final void setListener(Function0<kotlin.Unit> listener) {
        this.listener = new GuideListenerAdapter(listener);
    }

    private final View.OnClickListener onWatchClick;
    private final View.OnClickListener onSkipClick;

    private OnGuideClosedListener listener;

    public static interface OnGuideClosedListener {
        void onGuideClosed();
    }
}
