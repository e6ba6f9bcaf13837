package com.zallatia.userapp;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
