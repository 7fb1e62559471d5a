/*
 * Shows the settings screen. It inflates the layout through data binding and installs the bound
 * toolbar as the action bar, with an up arrow and the settings subtitle. It then places
 * SettingsFragment in the content frame; the up arrow acts as back.
 */
package me.imgbase.imgplay.android

import android.os.Bundle
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import app.databinding.ContentLayoutBinding

/**
 * Hosts SettingsFragment (a framework PreferenceFragment, so it goes through the framework
 * fragment manager) in the content frame below the toolbar.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: ContentLayoutBinding = DataBindingUtil.setContentView(this, R.layout.activity_settings)

        setSupportActionBar(binding.toolbarBinding.toolbar)
        initToolbar()
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_yellow_leftarrow)
            binding.toolbarBinding.setSubtitle(getString(R.string.settings))
        }

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing here would build a second one.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.content, SettingsFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
