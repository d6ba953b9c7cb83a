package me.circle24.app;

/**
 * The ids of the variables the header layouts bind, as the data binding compiler would generate
 * them; the values are the ones the bindings pass to notifyPropertyChanged.
 */
public class BR {
    /**
     * In data binding, id 0 stands for every property at once.
     */
    public static final int _all = 0;
    public static final int clickListener = 1;
    public static final int clearListener = 1;
    public static final int refreshClickListener = 2;
    public static final int searchListener = 3;
    public static final int item = 4;
}
