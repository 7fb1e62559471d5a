/*
 * Inflates each listed layout through its generated binding and fails if any view field of the
 * binding stays null. Each name is looked up in DataBinderMapperImpl under the tag
 * "layout/<name>_0" and must map to that layout's R.layout id. All nulls found are collected so
 * one run names every missing view. A second test checks the toolbar binding's title and subtitle.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import me.imgbase.imgplay.android.DataBinderMapperImpl;
import me.imgbase.imgplay.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The layouts are compiled without the data-binding processor, so each one must carry the tags and
 * ids its binding class looks up, and the mapper must resolve its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBindingLayoutsTest {

  /**
   * Only the layouts named here are checked.
   */
  private static final String[] LAYOUTS = {"activity_editor", "activity_license", "activity_pick",
      "activity_pro", "activity_settings", "activity_share", "activity_start_guide_video",
      "activity_video_trim", "footer_image_select", "fragment_crop", "fragment_text_edit",
      "grid_view_item_image_select", "item_filter", "item_font_picker", "item_image_select",
      "item_image_select_camera", "item_share_action", "layout_export_type_dialog", "layout_filter",
      "layout_font_picker", "layout_pick_action_selector", "layout_preview",
      "layout_rate_us_banner", "layout_start_guide_dialog", "layout_text_edit_tools",
      "layout_text_effect_select", "layout_text_sticker_view", "layout_timeline_trimmer",
      "layout_video_loop_dialog", "toolbar", "toolbar_pick"};

  @Test
  public void everyBoundLayoutFillsEveryViewOfItsBinding() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // GPUImageView (layout_preview) refuses to start on a device without OpenGL ES 2.
    ConfigurationInfo gl = new ConfigurationInfo();
    gl.reqGlEsVersion = 0x20000;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    // AppTheme is applied so theme attributes in the layouts resolve.
    Context context = new ContextThemeWrapper(app, R.style.AppTheme);
    DataBinderMapperImpl mapper = new DataBinderMapperImpl();
    List<String> missing = new ArrayList<>();
    for (String name : LAYOUTS) {
      int layoutId = mapper.getLayoutId("layout/" + name + "_0");
      // Reads the R.layout constant by reflection, by the same name.
      assertEquals(name, R.layout.class.getField(name).getInt(null), layoutId);
      // A parent is passed but not attached to, so layout parameters resolve.
      ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), layoutId,
          new FrameLayout(context), false);
      assertNotNull(name, binding);
      // Runs the binding expressions once, so a view they touch must be there.
      binding.executePendingBindings();
      // Walks from the generated class up to, but not into, ViewDataBinding, so fields of each
      // generated level are checked.
      for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
        for (Field field : c.getDeclaredFields()) {
          int mod = field.getModifiers();
          // Final instance fields are the bound views; static fields are skipped.
          if (Modifier.isFinal(mod) && !Modifier.isStatic(mod)) {
            field.setAccessible(true);
            if (field.get(binding) == null) {
              missing.add(name + "." + field.getName());
            }
          }
        }
      }
    }
    assertTrue("views not found: " + missing, missing.isEmpty());
  }

  @Test
  public void toolbarHidesAnEmptyTitleAndShowsTheSubtitle() {
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    ToolbarBinding toolbar = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.toolbar, null, false);
    toolbar.setTitle("");
    toolbar.setSubtitle("Trim");
    // Binding changes are deferred until executed, so each assertion follows an
    // executePendingBindings call.
    toolbar.executePendingBindings();
    // An empty title hides the title view.
    assertEquals(android.view.View.GONE, toolbar.titleText.getVisibility());
    assertEquals("Trim", toolbar.subtitleText.getText().toString());
    toolbar.setTitle("Edit");
    toolbar.executePendingBindings();
    // A non-empty title shows it again.
    assertEquals(android.view.View.VISIBLE, toolbar.titleText.getVisibility());
    assertEquals("Edit", toolbar.titleText.getText().toString());
  }
}
