/*
 * Dagger factory for TimerModule.provideTimer: get() asks the module for its GlobalTimer on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.base_ui.GlobalTimer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TimerModule_ProvideTimerFactory implements Factory<GlobalTimer> {
  private final TimerModule module;

  public TimerModule_ProvideTimerFactory(TimerModule module) {
    this.module = module;
  }

  @Override
  public GlobalTimer get() {
    return provideTimer(module);
  }

  public static TimerModule_ProvideTimerFactory create(TimerModule module) {
    return new TimerModule_ProvideTimerFactory(module);
  }

  public static GlobalTimer provideTimer(TimerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTimer());
  }
}
