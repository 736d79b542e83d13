/*
 * Dagger factory for ErrorModule.provideErrorObserver: get() asks the module for its ErrorProcessing on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.base_ui.ErrorProcessing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ErrorModule_ProvideErrorObserverFactory implements Factory<ErrorProcessing> {
  private final ErrorModule module;

  public ErrorModule_ProvideErrorObserverFactory(ErrorModule module) {
    this.module = module;
  }

  @Override
  public ErrorProcessing get() {
    return provideErrorObserver(module);
  }

  public static ErrorModule_ProvideErrorObserverFactory create(ErrorModule module) {
    return new ErrorModule_ProvideErrorObserverFactory(module);
  }

  public static ErrorProcessing provideErrorObserver(ErrorModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideErrorObserver());
  }
}
