/*
 * Holds toast length constants and a static factory, makeText2, that builds a StyledToast themed
 * with R.style.ToastStyle.
 */
package analytics;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import toast.StyledToast;

import me.imgbase.imgplay.android.R;

public abstract  class AppToast extends Toast {

    public static final Companion COMPANION = new Companion(null);
    /**
     * Same values as Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
     */
    public static final int LENGTH_LONG = 1;
    public static final int LENGTH_SHORT = 0;

    protected AppToast() {
        super(null);
    }

    public static final  class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

        /**
         * Passes duration through unchanged. A null context or text throws before any toast is
         * built.
         */
        public static StyledToast makeText2(Context context, String text, int duration) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(text, "text");
            StyledToast toast = StyledToast.makeText(context, text, duration, R.style.ToastStyle);
            Intrinsics.checkNotNullExpressionValue(toast, "makeText(...)");
            return toast;
        }
}
