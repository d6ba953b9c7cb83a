package androidx.databinding;

/**
 * The Android Gradle plugin generates this class for every app that uses data binding:
 * DataBindingUtil loads it in its static initializer. A Maven build must supply it. The app's own
 * mapper brings the base adapters mapper in as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private is enough, since DataBindingUtil lives in this same package.
     */
    DataBinderMapperImpl() {
        addMapper(new me.circle24.app.DataBinderMapperImpl());
    }
}
