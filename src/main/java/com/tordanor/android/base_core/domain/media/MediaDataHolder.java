/*
 * Gives the player controls the current playback condition of the screen that owns the player.
 * Declared in Java so that callers read it both as currentMediaCondition and as
 * getCurrentMediaCondition().
 */
package com.tordanor.android.base_core.domain.media;

public interface MediaDataHolder {
  MediaDataCondition getCurrentMediaCondition();
}
