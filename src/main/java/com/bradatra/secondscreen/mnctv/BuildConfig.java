package com.bradatra.secondscreen.mnctv;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
