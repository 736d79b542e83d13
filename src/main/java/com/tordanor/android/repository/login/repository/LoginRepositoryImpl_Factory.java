/*
 * Dagger factory for LoginRepositoryImpl: each get() builds a new repository over the login
 * network and shared-preference sources.
 */
package com.tordanor.android.repository.login.repository;

import com.tordanor.android.repository.login.data_source.LoginNetDataSource;
import com.tordanor.android.repository.login.data_source.LoginSharedPrefDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Pairs the login network source provider with the shared-preference source provider and resolves
 * both only inside get(). Every path ends in the one constructor call in newInstance, whether it
 * is get(), create followed by get(), or a direct newInstance call.
 */
public final class LoginRepositoryImpl_Factory implements Factory<LoginRepositoryImpl> {
  private final Provider<LoginNetDataSource> netDataSourceProvider;

  private final Provider<LoginSharedPrefDataSource> loginSharedPrefDataSourceProvider;

  public LoginRepositoryImpl_Factory(Provider<LoginNetDataSource> netDataSourceProvider, Provider<LoginSharedPrefDataSource> loginSharedPrefDataSourceProvider) {
    this.netDataSourceProvider = netDataSourceProvider;
    this.loginSharedPrefDataSourceProvider = loginSharedPrefDataSourceProvider;
  }

  @Override
  public LoginRepositoryImpl get() {
    // The network source is fetched first and the preference source second, matching the parameter
    // order of newInstance. Each call builds a new repository around them.
    return newInstance(netDataSourceProvider.get(), loginSharedPrefDataSourceProvider.get());
  }

  public static LoginRepositoryImpl_Factory create(Provider<LoginNetDataSource> netDataSourceProvider, Provider<LoginSharedPrefDataSource> loginSharedPrefDataSourceProvider) {
    return new LoginRepositoryImpl_Factory(netDataSourceProvider, loginSharedPrefDataSourceProvider);
  }

  /**
   * Lets callers that already hold both sources build the repository without providers.
   */
  public static LoginRepositoryImpl newInstance(LoginNetDataSource netDataSource, LoginSharedPrefDataSource loginSharedPrefDataSource) {
    return new LoginRepositoryImpl(netDataSource, loginSharedPrefDataSource);
  }
}
