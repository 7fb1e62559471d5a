package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name; the data-binding compiler normally generates
 * it. It hands each layout to the app's own mapper (which adds the library adapters' mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new me.imgbase.imgplay.android.DataBinderMapperImpl());
  }
}
