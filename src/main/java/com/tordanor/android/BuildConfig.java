/*
 * Build flags of the app, in the form of the generated BuildConfig: a plain login build (credentials
 * first, no launcher mode, no in-app registration, no autologin) that prefers ExoPlayer.
 */
package com.tordanor.android;

public final class BuildConfig {
  public static final boolean NORA_GO = false;
  public static final boolean STB_LAUNCHER = false;
  public static final boolean IN_APP_REGISTRATION = false;
  public static final boolean AUTOLOGIN = false;
  public static final boolean EXOPLAYER_PRIORITY = true;
}
