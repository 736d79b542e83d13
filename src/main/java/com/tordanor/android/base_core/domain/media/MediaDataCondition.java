/*
 * Where playback stands: the current position and the duration, both in milliseconds. A plain Java
 * value class, so that callers read it both as currentPosition and as getCurrentPosition().
 */
package com.tordanor.android.base_core.domain.media;

public class MediaDataCondition {
  private final long currentPosition;

  private final long duration;

  public MediaDataCondition(long currentPosition, long duration) {
    this.currentPosition = currentPosition;
    this.duration = duration;
  }

  public long getCurrentPosition() {
    return currentPosition;
  }

  public long getDuration() {
    return duration;
  }
}
