package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name: it hands layouts to the app's mapper
 * (com.app.bart.DataBinderMapperImpl), which in turn adds the library's own.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Layouts that this mapper does not know are looked up in the app's mapper added here.
    addMapper(new com.app.bart.DataBinderMapperImpl());
  }
}
