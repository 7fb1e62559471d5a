/*
 * Returns the plain ImageView imageViewOriginal from the Preview's binding, fetched through
 * Preview.accessBinding when invoke runs; a Kotlin zero-argument function.
 */
package me.imgbase.imgplay.android.views;

import android.widget.ImageView;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class PreviewOriginalImageViewFactory extends Lambda implements
        Function0 {
    final Preview preview;

    PreviewOriginalImageViewFactory(Preview preview) {
        super(0);
        this.preview = preview;
    }

    @Override
    public final ImageView invoke() {
        return Preview.accessBinding(preview).imageViewOriginal;
    }
}
