package com.cyrivik.qsgkpb.kugou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
