package com.belvotor.batteryleft;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
