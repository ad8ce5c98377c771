package com.privotec.monsterhair;

public final class BuildConfig
{
  public static final boolean DEBUG = false;
}
