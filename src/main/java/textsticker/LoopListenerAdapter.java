/*
 * Adapts a Kotlin one-argument function to VideoLoopDialog's listener and passes each selected
 * loop count to it as a boxed Integer.
 */
package textsticker;

import kotlin.jvm.functions.Function1;

public final class LoopListenerAdapter implements VideoLoopDialog.OnLoopSelectedListener {

    final Function1 listener;

    @Override
    public void onLoopSelected(int loopCount) {
        listener.invoke(loopCount);
    }

    LoopListenerAdapter(Function1 listener) {
        this.listener = listener;
    }
}
