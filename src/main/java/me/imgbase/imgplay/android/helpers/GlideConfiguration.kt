/*
 * Sets Glide's default request options so every image load prefers full ARGB_8888 decoding, and
 * leaves the component registry unchanged.
 */
package me.imgbase.imgplay.android.helpers

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.request.RequestOptions

class GlideConfiguration : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // ARGB_8888 keeps alpha at four bytes per pixel; PREFER lets Glide fall back to another
        // format when needed.
        builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
    }

    // No custom components are registered.
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {}
}
