/*
 * Replaces a ListPreference dialog's default title with a view inflated from a layout resource.
 * All other dialog behavior comes from ListPreference.
 */
package me.imgbase.imgplay.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.imgbase.imgplay.android.R;

public final class MediaSortPreference extends ListPreference {

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        int layoutResId = R.layout.layout_sort_preference_title;
        View view = inflater.inflate(layoutResId, (ViewGroup) null);
        builder.setCustomTitle(view);
    }

    public MediaSortPreference(Context context) {
        super(context);
    }

    public MediaSortPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaSortPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaSortPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
