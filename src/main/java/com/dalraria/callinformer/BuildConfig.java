package com.dalraria.callinformer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
