package me.imgbase.imgplay.android.helpers

import android.content.Context
import com.b.a.g_2
import com.b.a.h_2

class GlideConfiguration : com.b.a.f.a_2 {
    /**
     * Only this one builder call is made; no other builder settings are changed here.
     */
    override fun a(context: Context, builder: h_2) {
        builder.a(com.b.a.d.a_2.d)
    }

    // No custom components are registered.
    override fun a(context: Context, glide: g_2) {}
}
