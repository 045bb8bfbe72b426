package cc.welrinex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
