/*
 * Owns a SavedStateRegistry tied to one owner's lifecycle and drives its attach, restore and save
 * steps. registerRestarter must run while the lifecycle is still INITIALIZED. It adds a Recreator
 * observer and attaches the registry to the lifecycle. performRestore registers first if that
 * hasn't happened yet and refuses to run once the owner has reached STARTED. saveState writes the
 * registry's contents into the bundle that is passed in. Instances come from the static create or
 * Companion.create.
 */
package lifecycle;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateRestarter {

    public static final Companion Companion = new Companion(null);

    public static final SavedStateRestarter create(SavedStateRegistryOwner owner) {
        return Companion.create(owner);
    }

    private final SavedStateRegistryOwner owner;
    private final SavedStateRegistry savedStateController;
    /**
     * Set after a successful registration so that performRestore does not attach a second time.
     */
    private boolean restarted;

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final SavedStateRestarter create(SavedStateRegistryOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateRestarter(owner, null);
        }

        private Companion() {
        }

    }

    public SavedStateRestarter(SavedStateRegistryOwner lifecycleOwner, DefaultConstructorMarker marker) {
        this(lifecycleOwner);
    }

    private SavedStateRestarter(SavedStateRegistryOwner lifecycleOwner) {
        this.owner = lifecycleOwner;
        this.savedStateController = new SavedStateRegistry();
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateController;
    }

    public final void registerRestarter() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Any later lifecycle state throws, so registration has to happen before the owner moves
        // past initialization.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage".toString());
        } else {
            lifecycle.addObserver(new Recreator(this.owner));
            this.savedStateController.performAttach(lifecycle);
            this.restarted = true;
        }
    }

    public final void performRestore(Bundle savedState) {
        if (!this.restarted) {
            this.registerRestarter();
        }

        // State may only be restored before the owner has reached STARTED.
        Lifecycle lifecycle = this.owner.getLifecycle();
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
            throw new IllegalStateException(message.toString());
        } else {
            this.savedStateController.performRestore(savedState);
        }
    }

    /**
     * The bundle must not be null; the registry writes its saved state into it.
     */
    public final void saveState(Bundle outBundle) {
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.savedStateController.performSave(outBundle);
    }

}
