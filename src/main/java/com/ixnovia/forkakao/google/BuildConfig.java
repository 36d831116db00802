package com.ixnovia.forkakao.google;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
