/*
 * Returns the GPUImageView held in the Preview's binding, read through Preview.accessBinding only
 * when invoke runs; a Kotlin zero-argument function.
 */
package me.imgbase.imgplay.android.views;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class PreviewImageViewFactory extends Lambda implements
        Function0 {
    final Preview preview;

    PreviewImageViewFactory(Preview preview) {
        super(0);
        this.preview = preview;
    }

    @Override
    public final GPUImageView invoke() {
        return Preview.accessBinding(preview).imageView;
    }
}
