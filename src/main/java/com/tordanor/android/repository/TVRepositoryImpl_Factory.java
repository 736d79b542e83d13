/*
 * Assembles TVRepositoryImpl for Dagger from five sources: live channels, EPG, catch-up, library
 * and a SharedPreferencesGet accessor. The factory only holds the providers, and nothing is
 * resolved until get() runs. Each repository therefore receives whatever those providers return at
 * that moment. create() and the constructor are equivalent entry points, while newInstance() takes
 * dependencies that are already built.
 */
package com.tordanor.android.repository;

import com.tordanor.android.catchup_core.CatchupRepository;
import com.tordanor.android.epg_core.EpgRepository;
import com.tordanor.android.library_core.LibraryRepository;
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;
import com.tordanor.android.repository.tv.repository.LiveRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TVRepositoryImpl_Factory implements Factory<TVRepositoryImpl> {
  private final Provider<LiveRepository> liveRepositoryProvider;

  /**
   * Declared with the EpgRepository interface type, so any EpgRepository binding satisfies it
   * despite the field's name.
   */
  private final Provider<EpgRepository> epgRepositoryImplProvider;

  private final Provider<CatchupRepository> catchupRepositoryProvider;

  private final Provider<LibraryRepository> libraryRepositoryProvider;

  private final Provider<SharedPreferencesGet> sharedPreferencesProvider;

  public TVRepositoryImpl_Factory(Provider<LiveRepository> liveRepositoryProvider,
      Provider<EpgRepository> epgRepositoryImplProvider,
      Provider<CatchupRepository> catchupRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<SharedPreferencesGet> sharedPreferencesProvider) {
    this.liveRepositoryProvider = liveRepositoryProvider;
    this.epgRepositoryImplProvider = epgRepositoryImplProvider;
    this.catchupRepositoryProvider = catchupRepositoryProvider;
    this.libraryRepositoryProvider = libraryRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Resolves all five providers left to right in constructor parameter order and builds a fresh
   * repository each time; nothing is cached between calls.
   */
  @Override
  public TVRepositoryImpl get() {
    return new TVRepositoryImpl(liveRepositoryProvider.get(), epgRepositoryImplProvider.get(), catchupRepositoryProvider.get(), libraryRepositoryProvider.get(), sharedPreferencesProvider.get());
  }

  public static TVRepositoryImpl_Factory create(
      Provider<LiveRepository> liveRepositoryProvider,
      Provider<EpgRepository> epgRepositoryImplProvider,
      Provider<CatchupRepository> catchupRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<SharedPreferencesGet> sharedPreferencesProvider) {
    return new TVRepositoryImpl_Factory(liveRepositoryProvider, epgRepositoryImplProvider, catchupRepositoryProvider, libraryRepositoryProvider, sharedPreferencesProvider);
  }

  /**
   * Arguments are handed positionally to the TVRepositoryImpl constructor, so this parameter order
   * must stay aligned with it.
   */
  public static TVRepositoryImpl newInstance(LiveRepository liveRepository,
      EpgRepository epgRepositoryImpl, CatchupRepository catchupRepository,
      LibraryRepository libraryRepository, SharedPreferencesGet sharedPreferences) {
    return new TVRepositoryImpl(liveRepository, epgRepositoryImpl, catchupRepository, libraryRepository, sharedPreferences);
  }
}
