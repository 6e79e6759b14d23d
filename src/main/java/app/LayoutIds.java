package app;

/**
 * Not final, so the id can be reassigned at runtime.
 */
public final class LayoutIds {
    // Android layout resource id
    public static int layoutId = 2131492864;
}
