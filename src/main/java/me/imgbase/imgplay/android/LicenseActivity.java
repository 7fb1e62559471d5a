/*
 * Activity that inflates activity_license, installs its embedded toolbar as the action bar with an
 * up arrow and a subtitle, and reads the raw license resource line by line into one string shown
 * in the binding's text view. onOptionsItemSelected goes back through onBackPressed for one menu
 * item id only.
 */
package me.imgbase.imgplay.android;

import android.os.Bundle;
import android.view.MenuItem;

import app.databinding.TextToolbarBinding;

import androidx.databinding.DataBindingUtil;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Activity showing the licenses read from the raw license resource.
 */
public final class LicenseActivity extends BaseActivity {
  /**
   * {@inheritDoc}
   * Reads the license info from the raw folder and shows it as
   * text.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // DataBinderMapperImpl builds this binding after checking that the root tag matches
    // activity_license.
    TextToolbarBinding dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_license);
    setSupportActionBar(dataBinding.toolbar.toolbar);

    androidx.appcompat.app.ActionBar actionBar;
    actionBar = getSupportActionBar();
    // When there is no action bar, the subtitle is not set either, because that call sits inside
    // this check.
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_yellow_leftarrow);
      actionBar.setDisplayShowTitleEnabled(false);
      dataBinding.toolbar.setSubtitle(getString(R.string.licenses));
    }

    InputStream maxResTEmp = getResources().openRawResource(R.raw.license);
    Intrinsics.checkNotNullExpressionValue(maxResTEmp, "openRawResource(...)");

    // Without a charset argument, InputStreamReader decodes with the platform default charset.
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(maxResTEmp));
    StringBuilder stringBuilder = new StringBuilder();
    try {
      while (true) {
        String line = bufferedReader.readLine();
        if (line == null) {
          break;
        }
        // readLine strips line endings, so a newline is appended after each line, including the
        // last one.
        stringBuilder.append(line);
        stringBuilder.append("\n");
      }
    } catch (IOException e) {
      // After a read error, the text view shows whatever was read before the error.
      e.printStackTrace();
    } finally {
      try {
        bufferedReader.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    dataBinding.textView.setText(stringBuilder.toString());
  }

  /**
   * {@inheritDoc}.
   * Goes back when the home item of the toolbar was selected.
   * Returns false for any other item.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");
    // Any other item id returns false without calling the superclass handler.
    if (item.getItemId() != 16908332) {
      return false;
    }
    onBackPressed();
    return true;
  }
}
