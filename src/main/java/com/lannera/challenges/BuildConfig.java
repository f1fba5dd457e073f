package com.lannera.challenges;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
