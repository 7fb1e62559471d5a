/*
 * Stores a saved-state owner on a view as a tag under the ViewTagIds key; passing null clears it.
 */
package lifecycle;

import android.view.View;

import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeOwner {

    public static final void setViewOwner(View v, SavedStateRegistryOwner owner) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        v.setTag(ViewTagIds.viewTagKey, owner);
    }

}
