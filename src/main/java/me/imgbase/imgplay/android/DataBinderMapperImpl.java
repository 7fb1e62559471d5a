/*
 * Lookup tables that the AndroidX data binding runtime uses to turn an inflated layout into its
 * binding object. A layout resource id is first mapped through layoutIds to a local number from 1
 * to 31. getDataBinder then checks the root view's tag against that layout's expected string and
 * constructs the matching binding class. getLayoutId runs the other way, from a tag string to a
 * resource id, and convertBrIdToString turns a variable id into its name; both use tables in
 * nested classes that are built on first use. Unknown layouts give null or 0.
 */
package me.imgbase.imgplay.android;

import app.databinding.EditorBinding;
import app.databinding.TextToolbarBindingImpl;
import app.databinding.ImageSelectBindingImpl;
import app.databinding.ProUpgradeBinding;
import app.databinding.ContentLayoutBinding;
import app.databinding.PreviewLayoutBindingImpl;
import app.databinding.YoutubePlayerBinding;
import app.databinding.VideoTrimBinding;
import app.databinding.PhotoCountBindingImpl;
import app.databinding.CropFragmentBindingImpl;
import app.databinding.TextEffectEditBinding;
import app.databinding.ImageTextBindingImpl;
import app.databinding.FilterItemBindingImpl;
import app.databinding.FontPreviewBinding;
import app.databinding.ImageSelectItemBinding;
import app.databinding.CameraSelectItemBindingImpl;
import app.databinding.ShareActionItemBindingImpl;
import app.databinding.ListViewBinding;
import app.databinding.RecyclerFilterBinding;
import app.databinding.GridFontPickerBinding;
import app.databinding.PickActionSelectorBindingImpl;
import app.databinding.PreviewBindingImpl;
import app.databinding.RateUsBannerBindingImpl;
import app.databinding.StartGuideDialogBindingImpl;
import app.databinding.TextToolsBinding;
import app.databinding.TextEffectSettingsBinding;
import databinding.TextStickerViewBinding;
import app.databinding.TimelineTrimmerBindingImpl;
import app.databinding.VideoLoopDialogBindingImpl;
import app.databinding.ToolbarTitleBinding;
import app.databinding.PickTitleBindingImpl;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats anything not above 0 as a layout it does not handle. Adding a layout
   * needs a new number here, a put in layoutIds, a case in getDataBinder and an entry in
   * InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ACTIVITYEDITOR = 1;

  private static final int LAYOUT_ACTIVITYLICENSE = 2;

  private static final int LAYOUT_ACTIVITYPICK = 3;

  private static final int LAYOUT_ACTIVITYPRO = 4;

  private static final int LAYOUT_ACTIVITYSETTINGS = 5;

  private static final int LAYOUT_ACTIVITYSHARE = 6;

  private static final int LAYOUT_ACTIVITYSTARTGUIDEVIDEO = 7;

  private static final int LAYOUT_ACTIVITYVIDEOTRIM = 8;

  private static final int LAYOUT_FOOTERIMAGESELECT = 9;

  private static final int LAYOUT_FRAGMENTCROP = 10;

  private static final int LAYOUT_FRAGMENTTEXTEDIT = 11;

  private static final int LAYOUT_GRIDVIEWITEMIMAGESELECT = 12;

  private static final int LAYOUT_ITEMFILTER = 13;

  private static final int LAYOUT_ITEMFONTPICKER = 14;

  private static final int LAYOUT_ITEMIMAGESELECT = 15;

  private static final int LAYOUT_ITEMIMAGESELECTCAMERA = 16;

  private static final int LAYOUT_ITEMSHAREACTION = 17;

  private static final int LAYOUT_LAYOUTEXPORTTYPEDIALOG = 18;

  private static final int LAYOUT_LAYOUTFILTER = 19;

  private static final int LAYOUT_LAYOUTFONTPICKER = 20;

  private static final int LAYOUT_LAYOUTPICKACTIONSELECTOR = 21;

  private static final int LAYOUT_LAYOUTPREVIEW = 22;

  private static final int LAYOUT_LAYOUTRATEUSBANNER = 23;

  private static final int LAYOUT_LAYOUTSTARTGUIDEDIALOG = 24;

  private static final int LAYOUT_LAYOUTTEXTEDITTOOLS = 25;

  private static final int LAYOUT_LAYOUTTEXTEFFECTSELECT = 26;

  private static final int LAYOUT_LAYOUTTEXTSTICKERVIEW = 27;

  private static final int LAYOUT_LAYOUTTIMELINETRIMMER = 28;

  private static final int LAYOUT_LAYOUTVIDEOLOOPDIALOG = 29;

  private static final int LAYOUT_TOOLBAR = 30;

  /**
   * Highest local number; it equals the 31 layouts, which is also the initial capacity of
   * layoutIds.
   */
  private static final int LAYOUT_TOOLBARPICK = 31;

  /**
   * Maps resource id to local number; the switch in getDataBinder sees only the local number.
   */
  private static final SparseIntArray layoutIds;

  static {
    // Filled once when the class loads; each of the 31 puts uses a different local number, so no
    // two layouts share a case.
    layoutIds = new SparseIntArray(31);
    layoutIds.put(R.layout.activity_editor, LAYOUT_ACTIVITYEDITOR);
    layoutIds.put(R.layout.activity_license, LAYOUT_ACTIVITYLICENSE);
    layoutIds.put(R.layout.activity_pick, LAYOUT_ACTIVITYPICK);
    layoutIds.put(R.layout.activity_pro, LAYOUT_ACTIVITYPRO);
    layoutIds.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    layoutIds.put(R.layout.activity_share, LAYOUT_ACTIVITYSHARE);
    layoutIds.put(R.layout.activity_start_guide_video, LAYOUT_ACTIVITYSTARTGUIDEVIDEO);
    layoutIds.put(R.layout.activity_video_trim, LAYOUT_ACTIVITYVIDEOTRIM);
    layoutIds.put(R.layout.footer_image_select, LAYOUT_FOOTERIMAGESELECT);
    layoutIds.put(R.layout.fragment_crop, LAYOUT_FRAGMENTCROP);
    layoutIds.put(R.layout.fragment_text_edit, LAYOUT_FRAGMENTTEXTEDIT);
    layoutIds.put(R.layout.grid_view_item_image_select, LAYOUT_GRIDVIEWITEMIMAGESELECT);
    layoutIds.put(R.layout.item_filter, LAYOUT_ITEMFILTER);
    layoutIds.put(R.layout.item_font_picker, LAYOUT_ITEMFONTPICKER);
    layoutIds.put(R.layout.item_image_select, LAYOUT_ITEMIMAGESELECT);
    layoutIds.put(R.layout.item_image_select_camera, LAYOUT_ITEMIMAGESELECTCAMERA);
    layoutIds.put(R.layout.item_share_action, LAYOUT_ITEMSHAREACTION);
    layoutIds.put(R.layout.layout_export_type_dialog, LAYOUT_LAYOUTEXPORTTYPEDIALOG);
    layoutIds.put(R.layout.layout_filter, LAYOUT_LAYOUTFILTER);
    layoutIds.put(R.layout.layout_font_picker, LAYOUT_LAYOUTFONTPICKER);
    layoutIds.put(R.layout.layout_pick_action_selector, LAYOUT_LAYOUTPICKACTIONSELECTOR);
    layoutIds.put(R.layout.layout_preview, LAYOUT_LAYOUTPREVIEW);
    layoutIds.put(R.layout.layout_rate_us_banner, LAYOUT_LAYOUTRATEUSBANNER);
    layoutIds.put(R.layout.layout_start_guide_dialog, LAYOUT_LAYOUTSTARTGUIDEDIALOG);
    layoutIds.put(R.layout.layout_text_edit_tools, LAYOUT_LAYOUTTEXTEDITTOOLS);
    layoutIds.put(R.layout.layout_text_effect_select, LAYOUT_LAYOUTTEXTEFFECTSELECT);
    layoutIds.put(R.layout.layout_text_sticker_view, LAYOUT_LAYOUTTEXTSTICKERVIEW);
    layoutIds.put(R.layout.layout_timeline_trimmer, LAYOUT_LAYOUTTIMELINETRIMMER);
    layoutIds.put(R.layout.layout_video_loop_dialog, LAYOUT_LAYOUTVIDEOLOOPDIALOG);
    layoutIds.put(R.layout.toolbar, LAYOUT_TOOLBAR);
    layoutIds.put(R.layout.toolbar_pick, LAYOUT_TOOLBARPICK);
  }

  @Override
  public List collectDependencies() {
    // Returns a new list on each call that holds one new instance of the library's base adapters
    // mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: R.layout.item_filter gives 13 and leads to the item_filter case; an id that is not
    // in the table gives 0 and goes straight to the final return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout, a root with no tag is an error and throws, rather than producing a
      // null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each of the 31 cases either returns a binding or throws, so nothing falls through. The tag
      // must equal the string layout/<name>_0 exactly; equals is called on the literal, so a tag
      // of any object type is compared without a cast.
      switch(localizedLayoutId) {
        // Example: an activity_editor root tagged layout/activity_editor_0 yields EditorBinding;
        // the same root tagged layout/item_filter_0 throws IllegalArgumentException with that tag
        // in the message.
        case  LAYOUT_ACTIVITYEDITOR: {
          if ("layout/activity_editor_0".equals(tag)) {
            return new EditorBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_editor is invalid. Received: " + tag);
        }
        // LicenseActivity inflates activity_license through DataBindingUtil.setContentView and
        // stores the result as a TextToolbarBinding, so the class built here has to stay
        // assignable to that type.
        case  LAYOUT_ACTIVITYLICENSE: {
          if ("layout/activity_license_0".equals(tag)) {
            return new TextToolbarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_license is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPICK: {
          if ("layout/activity_pick_0".equals(tag)) {
            // activity_pick binds to ImageSelectBindingImpl. grid_view_item_image_select below
            // uses ImageTextBindingImpl, and the two are not interchangeable.
            return new ImageSelectBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_pick is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRO: {
          if ("layout/activity_pro_0".equals(tag)) {
            return new ProUpgradeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_pro is invalid. Received: " + tag);
        }
        // Binding class names do not follow layout names (activity_settings builds
        // ContentLayoutBinding, activity_share builds PreviewLayoutBindingImpl), so each pairing
        // is kept only by the case that creates it.
        case  LAYOUT_ACTIVITYSETTINGS: {
          if ("layout/activity_settings_0".equals(tag)) {
            return new ContentLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHARE: {
          if ("layout/activity_share_0".equals(tag)) {
            return new PreviewLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_share is invalid. Received: " + tag);
        }
        // activity_start_guide_video builds YoutubePlayerBinding, while layout_start_guide_dialog
        // further down builds StartGuideDialogBindingImpl.
        case  LAYOUT_ACTIVITYSTARTGUIDEVIDEO: {
          if ("layout/activity_start_guide_video_0".equals(tag)) {
            return new YoutubePlayerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_start_guide_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEOTRIM: {
          if ("layout/activity_video_trim_0".equals(tag)) {
            return new VideoTrimBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_trim is invalid. Received: " + tag);
        }
        case  LAYOUT_FOOTERIMAGESELECT: {
          if ("layout/footer_image_select_0".equals(tag)) {
            return new PhotoCountBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for footer_image_select is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCROP: {
          if ("layout/fragment_crop_0".equals(tag)) {
            return new CropFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_crop is invalid. Received: " + tag);
        }
        // fragment_text_edit builds TextEffectEditBinding; the similarly named
        // layout_text_effect_select builds TextEffectSettingsBinding, and layout_text_edit_tools
        // builds TextToolsBinding.
        case  LAYOUT_FRAGMENTTEXTEDIT: {
          if ("layout/fragment_text_edit_0".equals(tag)) {
            return new TextEffectEditBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_text_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_GRIDVIEWITEMIMAGESELECT: {
          if ("layout/grid_view_item_image_select_0".equals(tag)) {
            // grid_view_item_image_select binds to ImageTextBindingImpl, and item_image_select
            // binds to ImageSelectItemBinding.
            return new ImageTextBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for grid_view_item_image_select is invalid. Received: " + tag);
        }
        // item_filter builds FilterItemBindingImpl, and layout_filter builds
        // RecyclerFilterBinding; their tags differ only in prefix, so mixing up the two layouts'
        // roots throws here.
        case  LAYOUT_ITEMFILTER: {
          if ("layout/item_filter_0".equals(tag)) {
            return new FilterItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_filter is invalid. Received: " + tag);
        }
        // item_font_picker builds FontPreviewBinding, while layout_font_picker builds
        // GridFontPickerBinding.
        case  LAYOUT_ITEMFONTPICKER: {
          if ("layout/item_font_picker_0".equals(tag)) {
            return new FontPreviewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_font_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMIMAGESELECT: {
          if ("layout/item_image_select_0".equals(tag)) {
            return new ImageSelectItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_image_select is invalid. Received: " + tag);
        }
        // The camera item has its own layout and binding, separate from item_image_select, so each
        // kind of view is checked against its own tag.
        case  LAYOUT_ITEMIMAGESELECTCAMERA: {
          if ("layout/item_image_select_camera_0".equals(tag)) {
            return new CameraSelectItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_image_select_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSHAREACTION: {
          if ("layout/item_share_action_0".equals(tag)) {
            return new ShareActionItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_share_action is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTEXPORTTYPEDIALOG: {
          if ("layout/layout_export_type_dialog_0".equals(tag)) {
            return new ListViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_export_type_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFILTER: {
          if ("layout/layout_filter_0".equals(tag)) {
            return new RecyclerFilterBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFONTPICKER: {
          if ("layout/layout_font_picker_0".equals(tag)) {
            return new GridFontPickerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_font_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPICKACTIONSELECTOR: {
          if ("layout/layout_pick_action_selector_0".equals(tag)) {
            return new PickActionSelectorBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_pick_action_selector is invalid. Received: " + tag);
        }
        // layout_preview builds PreviewBindingImpl, which is a different class from the
        // PreviewLayoutBindingImpl built for activity_share.
        case  LAYOUT_LAYOUTPREVIEW: {
          if ("layout/layout_preview_0".equals(tag)) {
            return new PreviewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTRATEUSBANNER: {
          if ("layout/layout_rate_us_banner_0".equals(tag)) {
            return new RateUsBannerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_rate_us_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSTARTGUIDEDIALOG: {
          if ("layout/layout_start_guide_dialog_0".equals(tag)) {
            return new StartGuideDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_start_guide_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTEXTEDITTOOLS: {
          if ("layout/layout_text_edit_tools_0".equals(tag)) {
            return new TextToolsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_text_edit_tools is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTEXTEFFECTSELECT: {
          if ("layout/layout_text_effect_select_0".equals(tag)) {
            return new TextEffectSettingsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_text_effect_select is invalid. Received: " + tag);
        }
        // TextStickerViewBinding is imported from the databinding package rather than
        // app.databinding, unlike the other binding classes here.
        case  LAYOUT_LAYOUTTEXTSTICKERVIEW: {
          if ("layout/layout_text_sticker_view_0".equals(tag)) {
            return new TextStickerViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_text_sticker_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTIMELINETRIMMER: {
          if ("layout/layout_timeline_trimmer_0".equals(tag)) {
            return new TimelineTrimmerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_timeline_trimmer is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVIDEOLOOPDIALOG: {
          if ("layout/layout_video_loop_dialog_0".equals(tag)) {
            return new VideoLoopDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_video_loop_dialog is invalid. Received: " + tag);
        }
        // toolbar builds ToolbarTitleBinding, and toolbar_pick below builds PickTitleBindingImpl;
        // each root must carry its own tag.
        case  LAYOUT_TOOLBAR: {
          if ("layout/toolbar_0".equals(tag)) {
            return new ToolbarTitleBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARPICK: {
          if ("layout/toolbar_pick_0".equals(tag)) {
            return new PickTitleBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_pick is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId has no entry in layoutIds; null signals that this mapper has no
    // binding for that layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // For a known layout, only the first view's tag is checked, and only for being present; no
    // binding is built from an array, so this method returns null unless it throws.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/toolbar_0" gives R.layout.toolbar; the same name with any other suffix has
    // no entry and gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing happens only after the null check, so an unknown tag cannot cause a
    // NullPointerException here.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry; 25, for instance, has no entry in the
    // table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Names of the variable ids that the bindings pass to notifyPropertyChanged. Bindings of
   * different layouts use some ids for different names (2 is item in item_filter, 24 is title in
   * toolbar_pick); the table keeps one name for each.
   */
  private static class InnerBrLookup {
    /**
     * Initial capacity 27 equals the number of puts: ids 0 to 24, then 26 and 27. Several names
     * appear under two ids (listener at 2 and 11, enabled at 10 and 18, title at 15 and 23,
     * subtitle at 16 and 24), so a name does not identify one id.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(27);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "model");
      sKeys.put(2, "listener");
      sKeys.put(3, "filter");
      sKeys.put(4, "font");
      sKeys.put(5, "item");
      sKeys.put(6, "showPreview");
      sKeys.put(7, "showBanner");
      sKeys.put(8, "bold");
      sKeys.put(9, "toolsVisible");
      sKeys.put(10, "enabled");
      sKeys.put(11, "listener");
      sKeys.put(12, "pickUp");
      sKeys.put(13, "expanded");
      sKeys.put(14, "position");
      sKeys.put(15, "title");
      sKeys.put(16, "subtitle");
      sKeys.put(17, "loading");
      sKeys.put(18, "enabled");
      sKeys.put(19, "busy");
      sKeys.put(20, "textStyle");
      sKeys.put(21, "filterText");
      sKeys.put(22, "pickListener");
      sKeys.put(23, "title");
      sKeys.put(24, "subtitle");
      sKeys.put(26, "editable");
      sKeys.put(27, "selected");
    }
  }

  /**
   * Built on the first getLayoutId call, because a nested class runs its static block when it is
   * first used.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds the same 31 layouts as layoutIds, keyed by the tag strings that getDataBinder checks;
     * the two tables and the switch must list the same layouts.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(31);

    static {
      sKeys.put("layout/activity_editor_0", R.layout.activity_editor);
      sKeys.put("layout/activity_license_0", R.layout.activity_license);
      sKeys.put("layout/activity_pick_0", R.layout.activity_pick);
      sKeys.put("layout/activity_pro_0", R.layout.activity_pro);
      sKeys.put("layout/activity_settings_0", R.layout.activity_settings);
      sKeys.put("layout/activity_share_0", R.layout.activity_share);
      sKeys.put("layout/activity_start_guide_video_0", R.layout.activity_start_guide_video);
      sKeys.put("layout/activity_video_trim_0", R.layout.activity_video_trim);
      sKeys.put("layout/footer_image_select_0", R.layout.footer_image_select);
      sKeys.put("layout/fragment_crop_0", R.layout.fragment_crop);
      sKeys.put("layout/fragment_text_edit_0", R.layout.fragment_text_edit);
      sKeys.put("layout/grid_view_item_image_select_0", R.layout.grid_view_item_image_select);
      sKeys.put("layout/item_filter_0", R.layout.item_filter);
      sKeys.put("layout/item_font_picker_0", R.layout.item_font_picker);
      sKeys.put("layout/item_image_select_0", R.layout.item_image_select);
      sKeys.put("layout/item_image_select_camera_0", R.layout.item_image_select_camera);
      sKeys.put("layout/item_share_action_0", R.layout.item_share_action);
      sKeys.put("layout/layout_export_type_dialog_0", R.layout.layout_export_type_dialog);
      sKeys.put("layout/layout_filter_0", R.layout.layout_filter);
      sKeys.put("layout/layout_font_picker_0", R.layout.layout_font_picker);
      sKeys.put("layout/layout_pick_action_selector_0", R.layout.layout_pick_action_selector);
      sKeys.put("layout/layout_preview_0", R.layout.layout_preview);
      sKeys.put("layout/layout_rate_us_banner_0", R.layout.layout_rate_us_banner);
      sKeys.put("layout/layout_start_guide_dialog_0", R.layout.layout_start_guide_dialog);
      sKeys.put("layout/layout_text_edit_tools_0", R.layout.layout_text_edit_tools);
      sKeys.put("layout/layout_text_effect_select_0", R.layout.layout_text_effect_select);
      sKeys.put("layout/layout_text_sticker_view_0", R.layout.layout_text_sticker_view);
      sKeys.put("layout/layout_timeline_trimmer_0", R.layout.layout_timeline_trimmer);
      sKeys.put("layout/layout_video_loop_dialog_0", R.layout.layout_video_loop_dialog);
      sKeys.put("layout/toolbar_0", R.layout.toolbar);
      sKeys.put("layout/toolbar_pick_0", R.layout.toolbar_pick);
    }
  }
}
