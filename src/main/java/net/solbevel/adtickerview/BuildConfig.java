package net.solbevel.adtickerview;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
