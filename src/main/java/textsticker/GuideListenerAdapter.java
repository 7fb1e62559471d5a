/*
 * Adapts a Kotlin no-argument function to StartGuideDialog's close listener and invokes it each
 * time the guide reports it was closed.
 */
package textsticker;

import kotlin.jvm.functions.Function0;

public final class GuideListenerAdapter implements StartGuideDialog.OnGuideClosedListener {

    final Function0 listener;

    @Override
    public void onGuideClosed() {
        listener.invoke();
    }

    GuideListenerAdapter(Function0 listener) {
        this.listener = listener;
    }
}
