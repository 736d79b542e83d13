/*
 * Wires the application's object graph: the nested Builder collects seven modules and an
 * application Context, and the constructor runs initialize. initialize links providers in a chain
 * that starts at the API gateway, the shared-preference gateway and the database DAOs, then passes
 * through data sources, repositories and use cases, and ends at presenters. Each feature (login,
 * VOD, error, main, live TV, catch-up, EPG, library, settings, apps, main frame, media) has an
 * inner subcomponent, and its mobile and STB children map ViewModel classes to providers. Those
 * children give a ViewModelFactory to fragments or activities through members injectors. Inner
 * classes read the root's provider fields directly, so they only work once the constructor has
 * finished initialize. Scope is set by wrapping: DoubleCheck gives one instance per root
 * component, SingleCheck gives one per owning component, and a bare factory gives a new instance
 * on every get().
 */
package com.tordanor.android.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.AppConfigImpl;
import com.tordanor.android.AppConfigImpl_Factory;
import com.tordanor.android.ApplicationTordanor;
import com.tordanor.android.ApplicationTordanor_MembersInjector;
import com.tordanor.android.apps.StbAppsFragment;
import com.tordanor.android.apps.StbAppsViewModel;
import com.tordanor.android.apps.StbAppsViewModel_Factory;
import com.tordanor.android.apps.di.StbAppsFragmentSubComponent;
import com.tordanor.android.base_core.domain.AppConfig;
import com.tordanor.android.base_core.domain.DictionaryProvider;
import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_core.domain.main_frame.MainFrameRepository;
import com.tordanor.android.base_core.domain.main_frame.MainFrameUseCase;
import com.tordanor.android.base_core.domain.main_frame.MainFrameUseCase_Factory;
import com.tordanor.android.base_core.domain.main_screen.MainScreenRepository;
import com.tordanor.android.base_core.domain.main_screen.MainScreenUseCase;
import com.tordanor.android.base_core.domain.main_screen.MainScreenUseCase_Factory;
import com.tordanor.android.base_core.domain.maintenance.MaintenanceRepository;
import com.tordanor.android.base_core.domain.tv_core.TVRepository;
import com.tordanor.android.base_ui.AnnouncementsProcessing;
import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.main_frame.MainFramePresenter;
import com.tordanor.android.base_ui.main_frame.MainFramePresenterImpl;
import com.tordanor.android.base_ui.main_frame.MainFramePresenterImpl_Factory;
import com.tordanor.android.base_ui.main_screen.MainScreenPresenterImpl;
import com.tordanor.android.base_ui.main_screen.MainScreenPresenterImpl_Factory;
import com.tordanor.android.base_ui.main_screen.MainScreenPresenterUI;
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;
import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactory;
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactory_Factory;
import com.tordanor.android.catchup_core.CatchupRepository;
import com.tordanor.android.catchup_core.CatchupUseCase;
import com.tordanor.android.catchup_core.CatchupUseCase_Factory;
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel;
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel_Factory;
import com.tordanor.android.catchup_ui.presentation.mobile.channels.MobileCatchupFragment;
import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent;
import com.tordanor.android.catchup_ui.presentation.mobile.play.MobileCatchupPlayFragment;
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammesFragment;
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupFragment;
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupViewModel;
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupViewModel_Factory;
import com.tordanor.android.catchup_ui.presentation.stb.di.StbCatchupFragmentSubComponent;
import com.tordanor.android.catchup_ui.presentation.stb.player.StbCatchupPlayerFragment;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl_Factory;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI;
import com.tordanor.android.data_db.db.catchup.CatchupDao;
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl;
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl_Factory;
import com.tordanor.android.data_db.db.drmlicense.DrmPersistentLicenseDao;
import com.tordanor.android.data_db.db.drmlicense.MediaDataSourceImpl;
import com.tordanor.android.data_db.db.drmlicense.MediaDataSourceImpl_Factory;
import com.tordanor.android.data_db.db.tv.TvDao;
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl;
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl_Factory;
import com.tordanor.android.data_db.db.vod.VodDao;
import com.tordanor.android.data_db.db.vod.VodDbSourceImpl;
import com.tordanor.android.data_db.db.vod.VodDbSourceImpl_Factory;
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences;
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences_Factory;
import com.tordanor.android.di.apps.AppsSubComponentImpl;
import com.tordanor.android.di.catchup.CatchupSubComponentImpl;
import com.tordanor.android.di.epg.EpgSubComponentImpl;
import com.tordanor.android.di.error.ErrorSubComponentImpl;
import com.tordanor.android.di.library.LibrarySubComponentImpl;
import com.tordanor.android.di.login.LoginSubcomponentImpl;
import com.tordanor.android.di.main.MainSubComponentImpl;
import com.tordanor.android.di.mainFrame.MainFrameSubComponentImpl;
import com.tordanor.android.di.media.MediaSubcomponentImpl;
import com.tordanor.android.di.settings.SettingsSubComponentImpl;
import com.tordanor.android.di.tv.LIveSubComponentImpl;
import com.tordanor.android.di.vod.VodSubcomponentImpl;
import com.tordanor.android.epg_core.EpgRepository;
import com.tordanor.android.epg_core.EpgUseCase;
import com.tordanor.android.epg_core.EpgUseCase_Factory;
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgFragment;
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgFragment_MembersInjector;
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgViewModel;
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgViewModel_Factory;
import com.tordanor.android.epg_ui.presentation.mobile.di.MobileEpgFragmentSubComponent;
import com.tordanor.android.epg_ui.presentation.stb.StbEpgFragment;
import com.tordanor.android.epg_ui.presentation.stb.StbEpgFragment_MembersInjector;
import com.tordanor.android.epg_ui.presentation.stb.StbEpgViewModel;
import com.tordanor.android.epg_ui.presentation.stb.StbEpgViewModel_Factory;
import com.tordanor.android.epg_ui.presentation.stb.di.StbEpgFragmentSubComponent;
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl;
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl_Factory;
import com.tordanor.android.error_core.ErrorUseCase;
import com.tordanor.android.error_core.ErrorUseCase_Factory;
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorFragment;
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorViewModel;
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorViewModel_Factory;
import com.tordanor.android.error_feature.presentation.mobile.di.MobileErrorFragmentSubcomponent;
import com.tordanor.android.error_feature.presentation.stb.StbErrorFragment;
import com.tordanor.android.error_feature.presentation.stb.StbErrorViewModel;
import com.tordanor.android.error_feature.presentation.stb.StbErrorViewModel_Factory;
import com.tordanor.android.error_feature.presentation.stb.di.StbErrorFragmentSubcomponent;
import com.tordanor.android.error_feature.presenter.ErrorPresenterImpl;
import com.tordanor.android.error_feature.presenter.ErrorPresenterImpl_Factory;
import com.tordanor.android.library_core.LibraryRepository;
import com.tordanor.android.library_core.LibraryUseCase;
import com.tordanor.android.library_core.LibraryUseCase_Factory;
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryFragment;
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryPlayerFragment;
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryViewModel;
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryViewModel_Factory;
import com.tordanor.android.library_ui.presentation.mobile.di.MobileLibraryFragmentSubComponent;
import com.tordanor.android.library_ui.presentation.stb.StbLibraryFragment;
import com.tordanor.android.library_ui.presentation.stb.StbLibraryViewModel;
import com.tordanor.android.library_ui.presentation.stb.StbLibraryViewModel_Factory;
import com.tordanor.android.library_ui.presentation.stb.di.StbLibraryFragmentSubComponent;
import com.tordanor.android.library_ui.presentation.stb.player.StbLibraryPlayerFragment;
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl;
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl_Factory;
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;
import com.tordanor.android.login_core.LoginRepository;
import com.tordanor.android.login_core.LoginSystemProvider;
import com.tordanor.android.login_core.LoginUseCase;
import com.tordanor.android.login_core.LoginUseCase_Factory;
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginChooseProfileFragment;
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginCreateProfileFragment;
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment;
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginViewModel;
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginViewModel_Factory;
import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent;
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment;
import com.tordanor.android.login_ui.presentation.stb.StbLoginViewModel;
import com.tordanor.android.login_ui.presentation.stb.StbLoginViewModel_Factory;
import com.tordanor.android.login_ui.presentation.stb.di.StbLoginFragmentSubcomponent;
import com.tordanor.android.login_ui.presenter.LoginPresenter;
import com.tordanor.android.login_ui.presenter.LoginPresenterImpl;
import com.tordanor.android.login_ui.presenter.LoginPresenterImpl_Factory;
import com.tordanor.android.repository.TVRepositoryImpl;
import com.tordanor.android.repository.TVRepositoryImpl_Factory;
import com.tordanor.android.repository.catchup.CatchupRepositoryImpl;
import com.tordanor.android.repository.catchup.CatchupRepositoryImpl_Factory;
import com.tordanor.android.repository.catchup.data_source.CatchupDbSource;
import com.tordanor.android.repository.catchup.data_source.CatchupInternalDataSource;
import com.tordanor.android.repository.catchup.data_source.CatchupInternalDataSource_Factory;
import com.tordanor.android.repository.catchup.data_source.CatchupNetDataSource;
import com.tordanor.android.repository.catchup.data_source.CatchupNetDataSource_Factory;
import com.tordanor.android.repository.epg.data_source.EpgInternalDataSource;
import com.tordanor.android.repository.epg.data_source.EpgInternalDataSource_Factory;
import com.tordanor.android.repository.epg.data_source.EpgNetDataSource;
import com.tordanor.android.repository.epg.data_source.EpgNetDataSource_Factory;
import com.tordanor.android.repository.epg.repository.EpgRepositoryImpl;
import com.tordanor.android.repository.epg.repository.EpgRepositoryImpl_Factory;
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;
import com.tordanor.android.repository.gateways.net.ApiGet;
import com.tordanor.android.repository.library.LibraryRepositoryImpl;
import com.tordanor.android.repository.library.LibraryRepositoryImpl_Factory;
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource;
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource_Factory;
import com.tordanor.android.repository.login.data_source.LoginNetDataSource;
import com.tordanor.android.repository.login.data_source.LoginNetDataSource_Factory;
import com.tordanor.android.repository.login.data_source.LoginSharedPrefDataSource;
import com.tordanor.android.repository.login.data_source.LoginSharedPrefDataSource_Factory;
import com.tordanor.android.repository.login.repository.LoginRepositoryImpl;
import com.tordanor.android.repository.login.repository.LoginRepositoryImpl_Factory;
import com.tordanor.android.repository.main_frame.MainFrameRepositoryImpl;
import com.tordanor.android.repository.main_frame.MainFrameRepositoryImpl_Factory;
import com.tordanor.android.repository.main_frame.MaintenanceRepositoryImpl;
import com.tordanor.android.repository.main_frame.MaintenanceRepositoryImpl_Factory;
import com.tordanor.android.repository.main_frame.data_source.MainFrameNetSource;
import com.tordanor.android.repository.main_frame.data_source.MainFrameNetSource_Factory;
import com.tordanor.android.repository.main_screen.MainScreenRepositoryImpl;
import com.tordanor.android.repository.main_screen.MainScreenRepositoryImpl_Factory;
import com.tordanor.android.repository.media.MediaRepositoryImpl;
import com.tordanor.android.repository.media.MediaRepositoryImpl_Factory;
import com.tordanor.android.repository.media.data_source.MediaRepositoryDataSource;
import com.tordanor.android.repository.settings.SettingsRepositoryImpl;
import com.tordanor.android.repository.settings.SettingsRepositoryImpl_Factory;
import com.tordanor.android.repository.settings.data_source.SettingsSharedPrefDataSource;
import com.tordanor.android.repository.settings.data_source.SettingsSharedPrefDataSource_Factory;
import com.tordanor.android.repository.tv.data_source.TvDbSource;
import com.tordanor.android.repository.tv.data_source.TvNetDataSource;
import com.tordanor.android.repository.tv.data_source.TvNetDataSource_Factory;
import com.tordanor.android.repository.tv.repository.LiveRepository;
import com.tordanor.android.repository.tv.repository.LiveRepositoryImpl;
import com.tordanor.android.repository.tv.repository.LiveRepositoryImpl_Factory;
import com.tordanor.android.repository.vod.data_source.VodDbDataSource;
import com.tordanor.android.repository.vod.data_source.VodNetDataSource;
import com.tordanor.android.repository.vod.data_source.VodNetDataSource_Factory;
import com.tordanor.android.repository.vod.repository.VodRepositoryImpl;
import com.tordanor.android.repository.vod.repository.VodRepositoryImpl_Factory;
import com.tordanor.android.settings_core.SettingsRepository;
import com.tordanor.android.settings_core.SettingsUseCase;
import com.tordanor.android.settings_core.SettingsUseCase_Factory;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsAccountInformationFragment;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsDeviceInformationFragment;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsFragment;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsGlobalSettingsFragment;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsThemesFragment;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsViewModel;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsViewModel_Factory;
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent;
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsCreateProfileFragment;
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsEditProfileFragment;
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsProfilesFragment;
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsFragment;
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsViewModel;
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsViewModel_Factory;
import com.tordanor.android.settings_ui.presentation.stb.di.StbSettingsFragmentSubComponent;
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenter;
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenterImpl;
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenterImpl_Factory;
import com.tordanor.android.tv_core.TvUseCase;
import com.tordanor.android.tv_core.TvUseCase_Factory;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvListFragment;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvListFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvMainFragment;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvMainFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvPlayerFragment;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvPlayerFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvViewModel;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvViewModel_Factory;
import com.tordanor.android.tv_ui.presentation.mobile.di.MobileLiveFragmentSubComponent;
import com.tordanor.android.tv_ui.presentation.stb.TvLiveMainFragment;
import com.tordanor.android.tv_ui.presentation.stb.TvLiveMainFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.stb.TvLiveSearchFragment;
import com.tordanor.android.tv_ui.presentation.stb.TvLiveSearchFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel;
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel_Factory;
import com.tordanor.android.tv_ui.presentation.stb.di.StbLiveFragmentSubComponent;
import com.tordanor.android.tv_ui.presentation.stb.tv_list.TvLiveListFragment;
import com.tordanor.android.tv_ui.presentation.stb.tv_list.TvLiveListFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment;
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment_MembersInjector;
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl;
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl_Factory;
import com.tordanor.android.tv_ui.presenter.LivePresenterUI;
import com.tordanor.android.ui_mobile.MobileMainFrameViewModel;
import com.tordanor.android.ui_mobile.MobileMainFrameViewModel_Factory;
import com.tordanor.android.ui_mobile.MobileSingleActivity;
import com.tordanor.android.ui_mobile.MobileSingleActivity_MembersInjector;
import com.tordanor.android.ui_mobile.di.MobileMainFrameSubComponent;
import com.tordanor.android.ui_mobile.main.MobileMainFragment;
import com.tordanor.android.ui_mobile.main.MobileMainFragment_MembersInjector;
import com.tordanor.android.ui_mobile.main.MobileMainViewModel;
import com.tordanor.android.ui_mobile.main.MobileMainViewModel_Factory;
import com.tordanor.android.ui_mobile.main.di.MobileMainFragmentSubComponent;
import com.tordanor.android.ui_stb.mainframe.StbMainFrameViewModel;
import com.tordanor.android.ui_stb.mainframe.StbMainFrameViewModel_Factory;
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity;
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity_MembersInjector;
import com.tordanor.android.ui_stb.mainframe.di.StbMainFrameSubComponent;
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.StbMainFragment;
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.StbMainFragment_MembersInjector;
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.StbMainViewModel;
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.StbMainViewModel_Factory;
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.di.StbMainFragmentSubComponent;
import com.tordanor.android.vod_core.VodRepository;
import com.tordanor.android.vod_core.VodUseCase;
import com.tordanor.android.vod_core.VodUseCase_Factory;
import com.tordanor.android.vod_core.movies.MoviesUseCase;
import com.tordanor.android.vod_core.movies.MoviesUseCase_Factory;
import com.tordanor.android.vod_core.tv_show.TvShowUseCase;
import com.tordanor.android.vod_core.tv_show.TvShowUseCase_Factory;
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment;
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodSearchFragment;
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodViewModel;
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodViewModel_Factory;
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesCategoryContentFragment;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesListFragment;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesMainFragment;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesViewModel;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesViewModel_Factory;
import com.tordanor.android.vod_ui.presentation.mobile.movies.preview.MobileVodPreviewFragment;
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowFragment;
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowViewModel;
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowViewModel_Factory;
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview.MobileTvShowPreviewFragment;
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesCategoryContentFragment;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesListFragment;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesMainFragment;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesPreviewFragment;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesSearchFragment;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel_Factory;
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.StbMoviesPlayerFragment;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowMainFragment;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowPlayerFragment;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel_Factory;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview.StbTvShowPreviewFragment;
import com.tordanor.android.vod_ui.presenter.VodPresenterImpl;
import com.tordanor.android.vod_ui.presenter.VodPresenterImpl_Factory;
import com.tordanor.android.vod_ui.presenter.VodPresenterUi;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl_Factory;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl_Factory;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI;
import com.tordanor.media_core.MediaDomain;
import com.tordanor.media_core.MediaDomain_Factory;
import com.tordanor.media_core.MediaRepository;
import com.tordanor.media_ui.presentation.mobile.MobileMediaFragment;
import com.tordanor.media_ui.presentation.mobile.MobileMediaViewModel;
import com.tordanor.media_ui.presentation.mobile.MobileMediaViewModel_Factory;
import com.tordanor.media_ui.presentation.mobile.di.MobileMediaFragmentSubcomponent;
import com.tordanor.media_ui.presentation.stb.StbMediaFragment;
import com.tordanor.media_ui.presentation.stb.StbMediaViewModel;
import com.tordanor.media_ui.presentation.stb.StbMediaViewModel_Factory;
import com.tordanor.media_ui.presentation.stb.di.StbMediaFragmentSubcomponent;
import com.tordanor.media_ui.presenter.MediaPresenterImpl;
import com.tordanor.media_ui.presenter.MediaPresenterImpl_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

/**
 * Root component; its constructor is private, so builder() is the only way to create one. Every
 * provider field below is filled once by initialize during construction and never reassigned. The
 * inner subcomponent classes are non-static so that they can reuse these same provider objects,
 * which is how a DoubleCheck-wrapped presenter created here is shared by all feature screens.
 */
public final class DaggerApplicationComponentImpl implements ApplicationComponentImpl {
	/**
	 * DoubleCheck-wrapped, so one SharedPreferencesGet is shared by every consumer wired here:
	 * login, VOD, TV database, EPG, catch-up, the aggregate TV repository, main frame, media and
	 * settings.
	 */
	private Provider<SharedPreferencesGet> provideSharedPreferencesProvider;
	/**
	 * One memoized ApiGet handed to every network data source (login, VOD, TV, EPG, catch-up,
	 * library, main frame), so they all share the same gateway instance.
	 */
	private Provider<ApiGet> provideApiProvider;
	/**
	 * Read only by injectApplicationTordanor; no repository or presenter here depends on the
	 * dictionary.
	 */
	private Provider<DictionaryProvider> provideDictionaryProvider;
	/**
	 * A bare factory, so every get() builds a new LoginNetDataSource. The login repository, the
	 * main frame repository and the settings repository each receive their own instance, not a
	 * shared one.
	 */
	private Provider<LoginNetDataSource> loginNetDataSourceProvider;
	private Provider<LoginSharedPrefDataSource> loginSharedPrefDataSourceProvider;
	/**
	 * Unscoped implementation provider; its only consumer is the DoubleCheck wrapper below, which
	 * turns it into a single shared LoginRepository.
	 */
	private Provider<LoginRepositoryImpl> loginRepositoryImplProvider;
	/**
	 * Interface binding, memoized; it is also reused by both error subcomponents to build
	 * ErrorUseCase, so login and error screens see the same repository object.
	 */
	private Provider<LoginRepository> provideLoginRepositoryProvider;
	/**
	 * Login-specific system provider from SystemModule, consumed by LoginUseCase and ErrorUseCase
	 * alongside the general SystemProvider.
	 */
	private Provider<LoginSystemProvider> provideSystemProvider;
	/**
	 * General SystemProvider, the most widely shared dependency: application injection, AppConfig,
	 * login, catch-up presenter, main frame, settings, apps, media and the STB main view model all
	 * read this one memoized instance.
	 */
	private Provider<SystemProvider> provideBaseCoreSystemProvider;
	private Provider<LoginUseCase> loginUseCaseProvider;
	private Provider<LoginPresenterImpl> loginPresenterImplProvider;
	/**
	 * Single ErrorProcessing instance, injected into the application and passed to nearly every
	 * presenter, so errors from any feature reach the same observer object.
	 */
	private Provider<ErrorProcessing> provideErrorObserverProvider;
	private Provider<LoginPresenter> provideLoginPresenterProvider;
	private Provider<VodNetDataSource> vodNetDataSourceProvider;
	private Provider<VodDao> provideVodDaoProvider;
	private Provider<VodDbSourceImpl> vodDbSourceImplProvider;
	private Provider<VodDbDataSource> provideVodDbSourceProvider;
	private Provider<VodRepositoryImpl> vodRepositoryImplProvider;
	private Provider<VodRepository> provideVodRepositoryProvider;
	/**
	 * SingleCheck caches the first VodUseCase it builds without locking; under concurrent first
	 * access more than one may be constructed, but only one is retained and returned afterwards.
	 */
	private Provider<VodUseCase> vodUseCaseProvider;
	/**
	 * Unscoped; only read through provideVodPresenterProvider, whose DoubleCheck makes
	 * VodPresenterImpl a single instance shared by VOD, main and main frame view models.
	 */
	private Provider<VodPresenterImpl> vodPresenterImplProvider;
	private Provider<VodPresenterUi> provideVodPresenterProvider;
	private Provider<TvShowUseCase> tvShowUseCaseProvider;
	private Provider<TvShowPresenterImpl> tvShowPresenterImplProvider;
	private Provider<TvShowPresenterUI> provideTvShowPresenterProvider;
	private Provider<MoviesUseCase> moviesUseCaseProvider;
	private Provider<MoviesPresenterImpl> moviesPresenterImplProvider;
	private Provider<MoviesPresenterUI> provideMoviesPresenterProvider;
	private Provider<TvNetDataSource> tvNetDataSourceProvider;
	private Provider<TvDao> provideTvDaoProvider;
	private Provider<TvDbSourceImpl> tvDbSourceImplProvider;
	private Provider<TvDbSource> provideTvDbSourceProvider;
	private Provider<LiveRepositoryImpl> liveRepositoryImplProvider;
	/**
	 * Named for TV but typed as LiveRepository; it is one of the four repositories combined into
	 * TVRepositoryImpl.
	 */
	private Provider<LiveRepository> provideTvRepositoryProvider;
	private Provider<EpgNetDataSource> epgNetDataSourceProvider;
	private Provider<EpgInternalDataSource> epgInternalDataSourceProvider;
	private Provider<EpgRepositoryImpl> epgRepositoryImplProvider;
	private Provider<EpgRepository> provideEpgRepositoryProvider;
	private Provider<CatchupNetDataSource> catchupNetDataSourceProvider;
	private Provider<CatchupDao> provideCatchupDaoProvider;
	private Provider<CatchupDbSourceImpl> catchupDbSourceImplProvider;
	private Provider<CatchupDbSource> provideCatchupDbSourceProvider;
	private Provider<CatchupInternalDataSource> catchupInternalDataSourceProvider;
	private Provider<CatchupRepositoryImpl> catchupRepositoryImplProvider;
	private Provider<CatchupRepository> provideCatchupRepositoryProvider;
	private Provider<LibraryNetDataSource> libraryNetDataSourceProvider;
	private Provider<LibraryRepositoryImpl> libraryRepositoryImplProvider;
	private Provider<LibraryRepository> provideLibraryRepositoryProvider;
	/**
	 * SingleCheck here and a DoubleCheck on top in provideAppRepositoryProvider; the outer wrapper
	 * is what consumers read, so concurrent callers still get one instance.
	 */
	private Provider<TVRepositoryImpl> tVRepositoryImplProvider;
	/**
	 * The aggregate TVRepository that TV, catch-up, EPG, main screen, maintenance and main frame
	 * code all read; replacing its binding changes data for all of them at once.
	 */
	private Provider<TVRepository> provideAppRepositoryProvider;
	private Provider<MainScreenRepositoryImpl> mainScreenRepositoryImplProvider;
	private Provider<MainScreenRepository> provideMainScreenRepositoryProvider;
	private Provider<MainScreenUseCase> mainScreenUseCaseProvider;
	private Provider<MainScreenPresenterImpl> mainScreenPresenterImplProvider;
	private Provider<MainScreenPresenterUI> provideMainScreenPresenterProvider;
	private Provider<TvUseCase> tvUseCaseProvider;
	private Provider<CatchupUseCase> catchupUseCaseProvider;
	private Provider<LivePresenterImpl> livePresenterImplProvider;
	private Provider<LivePresenterUI> provideTvPresenterProvider;
	private Provider<CatchupPresenterImpl> catchupPresenterImplProvider;
	private Provider<CatchupPresenterUI> provideCatchupPresenterForUIProvider;
	/**
	 * Memoized announcement observer, read only when the application object is injected and by the
	 * main frame presenter.
	 */
	private Provider<AnnouncementsProcessing> provideAnnouncementObserverProvider;
	/**
	 * One GlobalTimer instance, injected into the main fragments, all live TV fragments and both
	 * EPG fragments, so they observe the same timer object.
	 */
	private Provider<GlobalTimer> provideTimerProvider;
	private Provider<LibraryUseCase> libraryUseCaseProvider;
	private Provider<LibraryPresenterImpl> libraryPresenterImplProvider;
	private Provider<LibraryPresenterUI> provideLibraryPresenterProvider;
	/**
	 * InstanceFactory always returns the Context passed to the builder; no new object is created
	 * on get().
	 */
	private Provider<Context> applicationContextProvider;
	/**
	 * Unscoped: each get() builds a new TordanorSharedPreferences from the context; its only
	 * consumer is AppConfigImpl_Factory.
	 */
	private Provider<TordanorSharedPreferences> tordanorSharedPreferencesProvider;
	private Provider<MainFrameNetSource> mainFrameNetSourceProvider;
	private Provider<MainFrameRepositoryImpl> mainFrameRepositoryImplProvider;
	private Provider<MainFrameRepository> provideMainFrameRepositoryProvider;
	private Provider<DrmPersistentLicenseDao> provideDrmPersistentLicenseDaoProvider;
	private Provider<MediaDataSourceImpl> mediaDataSourceImplProvider;
	private Provider<MediaRepositoryDataSource> provideMediaDataSourceProvider;
	private Provider<MediaRepositoryImpl> mediaRepositoryImplProvider;
	private Provider<MediaRepository> provideMediaRepositoryProvider;
	private Provider<MaintenanceRepositoryImpl> maintenanceRepositoryImplProvider;
	/**
	 * Memoized maintenance repository that spans the aggregate TV, VOD and media repositories;
	 * read only by MainFrameUseCase.
	 */
	private Provider<MaintenanceRepository> provideMaintenceRepositoryProvider;
	private Provider<MainFrameUseCase> mainFrameUseCaseProvider;
	private Provider<AppConfigImpl> appConfigImplProvider;
	/**
	 * Memoized AppConfig used by MainFrameUseCase and SettingsUseCase. The application object does
	 * not get this instance; it receives one built by getAppConfigImpl instead.
	 */
	private Provider<AppConfig> provideAppConfigProvider;
	private Provider<MainFramePresenterImpl> mainFramePresenterImplProvider;
	private Provider<MainFramePresenter> provideMainFramePresenterProvider;
	/**
	 * Final, so it must be assigned in the constructor; read only by getTordanorSharedPreferences.
	 */
	private final Context applicationContext;


	/**
	 * Builds a new TordanorSharedPreferences on every call, with no caching; getAppConfigImpl calls
	 * it once for each application injection.
	 */
	private TordanorSharedPreferences getTordanorSharedPreferences() {
		return new TordanorSharedPreferences(applicationContext);
	}

	/**
	 * Reached only from Builder.build, which has already rejected a null context and null required
	 * modules and filled in defaults for the optional ones.
	 */
	private DaggerApplicationComponentImpl(RepositoryModule repositoryModuleParam, SystemModule systemModuleParam,
			ErrorModule errorModuleParam, DbModule dbModuleParam, TimerModule timerModuleParam,
			AnnouncementsModule announcementsModuleParam, DictionaryModule dictionaryModuleParam,
			Context applicationContextParam) {
		// Assigned before initialize so that helper methods reading the field are usable as soon
		// as construction ends; initialize itself works from the parameter copy.
		this.applicationContext = applicationContextParam;
		// Must complete before any provideXComponent call, because every inner subcomponent reads
		// root provider fields that initialize fills; before this call they are null.
		initialize(repositoryModuleParam, systemModuleParam, errorModuleParam, dbModuleParam,
        timerModuleParam, announcementsModuleParam, dictionaryModuleParam, applicationContextParam);
	}


	/**
	 * Returns a fresh Builder each time; calling build() on two builders yields two independent
	 * graphs with separate singletons.
	 */
	public static ApplicationComponentImpl.Builder builder() {
		return new Builder();
	}

	/**
	 * Builds a new AppConfigImpl on each call from the memoized SystemProvider and a fresh
	 * TordanorSharedPreferences. The result is a different object from the one cached in
	 * provideAppConfigProvider, so state held inside AppConfigImpl is not shared between the
	 * application and main frame or settings code.
	 */
	private AppConfigImpl getAppConfigImpl() {
		return new AppConfigImpl(provideBaseCoreSystemProvider.get(), getTordanorSharedPreferences());
	}

	/**
	 * Raw (Provider) casts are needed because Provider<Impl> is not a Provider<Interface> in Java
	 * generics; the annotation silences the resulting unchecked warnings. Statement order is a
	 * hard rule: each create call stores the field's current value, so a provider read before it
	 * is assigned would be captured as null.
	 */
	@SuppressWarnings("unchecked")
	private void initialize(final RepositoryModule repositoryModuleParam, final SystemModule systemModuleParam,
			final ErrorModule errorModuleParam, final DbModule dbModuleParam, final TimerModule timerModuleParam,
			final AnnouncementsModule announcementsModuleParam, final DictionaryModule dictionaryModuleParam,
			final Context applicationContextParam) {
		// Created first because most presenter factories further down take it as an argument.
		this.provideErrorObserverProvider = DoubleCheck.provider(ErrorModule_ProvideErrorObserverFactory.create(errorModuleParam));
		this.provideAnnouncementObserverProvider = DoubleCheck.provider(AnnouncementsModule_ProvideAnnouncementObserverFactory.create(announcementsModuleParam));
		// Memoized before its first consumer, LoginUseCase_Factory, and later reused by catch-up,
		// AppConfig, main frame, settings, apps and media wiring.
		this.provideBaseCoreSystemProvider = DoubleCheck.provider(SystemModule_ProvideBaseCoreSystemProviderFactory.create(systemModuleParam));
		this.provideDictionaryProvider = DoubleCheck.provider(DictionaryModule_ProvideDictionaryProviderFactory.create(dictionaryModuleParam));
		// Assigned before any network data source factory, since each of them captures this
		// provider at creation.
		this.provideApiProvider = DoubleCheck.provider(RepositoryModule_ProvideApiFactory.create(repositoryModuleParam));
		// Captures provideApiProvider set just above; the resulting provider is also reused later
		// by the main frame and settings repositories.
		this.loginNetDataSourceProvider = LoginNetDataSource_Factory.create(provideApiProvider);
		// Must precede the login, VOD, TV, EPG, catch-up, aggregate, main frame and media data
		// source factories that capture it.
		this.provideSharedPreferencesProvider = DoubleCheck.provider(RepositoryModule_ProvideSharedPreferencesFactory.create(repositoryModuleParam));
		this.loginSharedPrefDataSourceProvider = LoginSharedPrefDataSource_Factory.create(provideSharedPreferencesProvider);
		// Combines the network and shared-preference login sources; still unscoped until wrapped
		// on the next line.
		this.loginRepositoryImplProvider = LoginRepositoryImpl_Factory.create(loginNetDataSourceProvider, loginSharedPrefDataSourceProvider);
		// DoubleCheck turns the impl provider into one shared LoginRepository for login, error and
		// (through LoginUseCase) main frame code.
		this.provideLoginRepositoryProvider = DoubleCheck.provider((Provider) loginRepositoryImplProvider);
		this.provideSystemProvider = DoubleCheck.provider(SystemModule_ProvideSystemProviderFactory.create(systemModuleParam));
		// LoginUseCase is unscoped, so LoginPresenterImpl and MainFramePresenterImpl each receive
		// their own LoginUseCase over the shared repository and system providers.
		this.loginUseCaseProvider = LoginUseCase_Factory.create(provideLoginRepositoryProvider, provideSystemProvider, provideBaseCoreSystemProvider);
		this.loginPresenterImplProvider = LoginPresenterImpl_Factory.create(loginUseCaseProvider, provideErrorObserverProvider);
		// The memoized LoginPresenter is what both login view models and the STB main frame view
		// model receive, so all three act on one presenter.
		this.provideLoginPresenterProvider = DoubleCheck.provider((Provider) loginPresenterImplProvider);
		this.vodNetDataSourceProvider = VodNetDataSource_Factory.create(provideApiProvider);
		// One VodDao per graph; DbModule decides how it is obtained.
		this.provideVodDaoProvider = DoubleCheck.provider(DbModule_ProvideVodDaoFactory.create(dbModuleParam));
		this.vodDbSourceImplProvider = VodDbSourceImpl_Factory.create(provideVodDaoProvider);
		// Memoized VOD database source, so VodRepositoryImpl always sees the same instance.
		this.provideVodDbSourceProvider = DoubleCheck.provider((Provider) vodDbSourceImplProvider);
		// VOD repository reads from the network source, the database source and shared
		// preferences; wrapped on the next line so VOD, main screen and maintenance share one
		// instance.
		this.vodRepositoryImplProvider = VodRepositoryImpl_Factory.create(vodNetDataSourceProvider, provideVodDbSourceProvider, provideSharedPreferencesProvider);
		this.provideVodRepositoryProvider = DoubleCheck.provider((Provider) vodRepositoryImplProvider);
		this.vodUseCaseProvider = SingleCheck.provider(VodUseCase_Factory.create(provideVodRepositoryProvider));
		this.vodPresenterImplProvider = VodPresenterImpl_Factory.create(vodUseCaseProvider, provideErrorObserverProvider);
		this.provideVodPresenterProvider = DoubleCheck.provider((Provider) vodPresenterImplProvider);
		// TV show and movies use cases (this and the next group) sit on the same memoized
		// VodRepository as VodUseCase, so they observe the same repository state.
		this.tvShowUseCaseProvider = SingleCheck.provider(TvShowUseCase_Factory.create(provideVodRepositoryProvider));
		this.tvShowPresenterImplProvider = TvShowPresenterImpl_Factory.create(tvShowUseCaseProvider, provideErrorObserverProvider);
		this.provideTvShowPresenterProvider = DoubleCheck.provider((Provider) tvShowPresenterImplProvider);
		this.moviesUseCaseProvider = SingleCheck.provider(MoviesUseCase_Factory.create(provideVodRepositoryProvider));
		this.moviesPresenterImplProvider = MoviesPresenterImpl_Factory.create(moviesUseCaseProvider, provideErrorObserverProvider);
		// Single MoviesPresenter reused by VOD, main, main frame and STB VOD view models.
		this.provideMoviesPresenterProvider = DoubleCheck.provider((Provider) moviesPresenterImplProvider);
		this.tvNetDataSourceProvider = TvNetDataSource_Factory.create(provideApiProvider);
		this.provideTvDaoProvider = DoubleCheck.provider(DbModule_ProvideTvDaoFactory.create(dbModuleParam));
		// Unlike the VOD and catch-up database sources, the TV database source also takes shared
		// preferences.
		this.tvDbSourceImplProvider = TvDbSourceImpl_Factory.create(provideTvDaoProvider, provideSharedPreferencesProvider);
		this.provideTvDbSourceProvider = DoubleCheck.provider((Provider) tvDbSourceImplProvider);
		// LiveRepositoryImpl joins the TV network and database sources; it is memoized on the next
		// line before TVRepositoryImpl captures it.
		this.liveRepositoryImplProvider = LiveRepositoryImpl_Factory.create(tvNetDataSourceProvider, provideTvDbSourceProvider);
		this.provideTvRepositoryProvider = DoubleCheck.provider((Provider) liveRepositoryImplProvider);
		this.epgNetDataSourceProvider = EpgNetDataSource_Factory.create(provideApiProvider);
		this.epgInternalDataSourceProvider = EpgInternalDataSource_Factory.create(provideSharedPreferencesProvider);
		// EPG repository uses the network source plus an internal source backed only by shared
		// preferences; neither source is scoped.
		this.epgRepositoryImplProvider = EpgRepositoryImpl_Factory.create(epgNetDataSourceProvider, epgInternalDataSourceProvider);
		this.provideEpgRepositoryProvider = DoubleCheck.provider((Provider) epgRepositoryImplProvider);
		this.catchupNetDataSourceProvider = CatchupNetDataSource_Factory.create(provideApiProvider);
		this.provideCatchupDaoProvider = DoubleCheck.provider(DbModule_ProvideCatchupDaoFactory.create(dbModuleParam));
		this.catchupDbSourceImplProvider = CatchupDbSourceImpl_Factory.create(provideCatchupDaoProvider);
		this.provideCatchupDbSourceProvider = DoubleCheck.provider((Provider) catchupDbSourceImplProvider);
		// The catch-up internal source combines shared preferences with the memoized catch-up
		// database source.
		this.catchupInternalDataSourceProvider = CatchupInternalDataSource_Factory.create(provideSharedPreferencesProvider, provideCatchupDbSourceProvider);
		this.catchupRepositoryImplProvider = CatchupRepositoryImpl_Factory.create(catchupNetDataSourceProvider, catchupInternalDataSourceProvider);
		this.provideCatchupRepositoryProvider = DoubleCheck.provider((Provider) catchupRepositoryImplProvider);
		this.libraryNetDataSourceProvider = LibraryNetDataSource_Factory.create(provideApiProvider);
		// Library repository has a network source only; no DAO or preferences are involved.
		this.libraryRepositoryImplProvider = LibraryRepositoryImpl_Factory.create(libraryNetDataSourceProvider);
		this.provideLibraryRepositoryProvider = DoubleCheck.provider((Provider) libraryRepositoryImplProvider);
		// Aggregates live, EPG, catch-up and library repositories plus preferences; this must come
		// after the four repository wrappers above are assigned, or it would capture nulls.
		this.tVRepositoryImplProvider = SingleCheck.provider(TVRepositoryImpl_Factory.create(provideTvRepositoryProvider, provideEpgRepositoryProvider, provideCatchupRepositoryProvider, provideLibraryRepositoryProvider, provideSharedPreferencesProvider));
		this.provideAppRepositoryProvider = DoubleCheck.provider((Provider) tVRepositoryImplProvider);
		// Main screen repository combines the aggregate TV repository with the VOD repository.
		this.mainScreenRepositoryImplProvider = MainScreenRepositoryImpl_Factory.create(provideAppRepositoryProvider, provideVodRepositoryProvider);
		this.provideMainScreenRepositoryProvider = DoubleCheck.provider((Provider) mainScreenRepositoryImplProvider);
		// Unscoped, so every new MainScreenPresenterImpl gets a new MainScreenUseCase; the
		// presenter itself is memoized below, so in practice only one is built.
		this.mainScreenUseCaseProvider = MainScreenUseCase_Factory.create(provideMainScreenRepositoryProvider);
		this.mainScreenPresenterImplProvider = MainScreenPresenterImpl_Factory.create(mainScreenUseCaseProvider, provideErrorObserverProvider);
		this.provideMainScreenPresenterProvider = DoubleCheck.provider((Provider) mainScreenPresenterImplProvider);
		// TvUseCase and CatchupUseCase both sit on the aggregate repository and are cached with
		// SingleCheck; EPG wiring in subcomponents also reads tvUseCaseProvider.
		this.tvUseCaseProvider = SingleCheck.provider(TvUseCase_Factory.create(provideAppRepositoryProvider));
		this.catchupUseCaseProvider = SingleCheck.provider(CatchupUseCase_Factory.create(provideAppRepositoryProvider));
		// LivePresenterImpl takes the TV use case, the error observer and the catch-up use case,
		// in that argument order.
		this.livePresenterImplProvider = LivePresenterImpl_Factory.create(tvUseCaseProvider, provideErrorObserverProvider, catchupUseCaseProvider);
		this.provideTvPresenterProvider = DoubleCheck.provider((Provider) livePresenterImplProvider);
		// CatchupPresenterImpl also takes the base system provider and the TV use case, so
		// catch-up and live presenters share one TvUseCase.
		this.catchupPresenterImplProvider = CatchupPresenterImpl_Factory.create(catchupUseCaseProvider, provideErrorObserverProvider, provideBaseCoreSystemProvider, tvUseCaseProvider);
		this.provideCatchupPresenterForUIProvider = DoubleCheck.provider((Provider) catchupPresenterImplProvider);
		// Created late but before any fragment injection, since fragments only read it through
		// subcomponents built after construction.
		this.provideTimerProvider = DoubleCheck.provider(TimerModule_ProvideTimerFactory.create(timerModuleParam));
		// Library use case cached with SingleCheck over the memoized library repository.
		this.libraryUseCaseProvider = SingleCheck.provider(LibraryUseCase_Factory.create(provideLibraryRepositoryProvider));
		this.libraryPresenterImplProvider = LibraryPresenterImpl_Factory.create(libraryUseCaseProvider, provideErrorObserverProvider);
		// The memoized LibraryPresenter is shared by library, STB main and both main frame view
		// models.
		this.provideLibraryPresenterProvider = DoubleCheck.provider((Provider) libraryPresenterImplProvider);
		// Wraps the builder's context so factories that expect a Provider<Context> can consume it.
		this.applicationContextProvider = InstanceFactory.create(applicationContextParam);
		this.tordanorSharedPreferencesProvider = TordanorSharedPreferences_Factory.create(applicationContextProvider);
		// AppConfigImpl_Factory builds from the shared system provider and a new
		// TordanorSharedPreferences per get(); memoized on the next line.
		this.appConfigImplProvider = AppConfigImpl_Factory.create(provideBaseCoreSystemProvider, tordanorSharedPreferencesProvider);
		this.provideAppConfigProvider = DoubleCheck.provider((Provider) appConfigImplProvider);
		this.mainFrameNetSourceProvider = MainFrameNetSource_Factory.create(provideApiProvider);
		// The main frame repository reuses the unscoped login network source provider, so it
		// receives its own LoginNetDataSource instance.
		this.mainFrameRepositoryImplProvider = MainFrameRepositoryImpl_Factory.create(provideSharedPreferencesProvider, mainFrameNetSourceProvider, loginNetDataSourceProvider);
		this.provideMainFrameRepositoryProvider = DoubleCheck.provider((Provider) mainFrameRepositoryImplProvider);
		// Memoized DAO for persistent DRM licences; the media data source is its only consumer.
		this.provideDrmPersistentLicenseDaoProvider = DoubleCheck.provider(DbModule_ProvideDrmPersistentLicenseDaoFactory.create(dbModuleParam));
		// Media data source needs both the licence DAO and shared preferences.
		this.mediaDataSourceImplProvider = MediaDataSourceImpl_Factory.create(provideDrmPersistentLicenseDaoProvider, provideSharedPreferencesProvider);
		this.provideMediaDataSourceProvider = DoubleCheck.provider((Provider) mediaDataSourceImplProvider);
		this.mediaRepositoryImplProvider = MediaRepositoryImpl_Factory.create(provideMediaDataSourceProvider);
		// Shared MediaRepository read by the maintenance repository here and by MediaDomain in
		// both media subcomponents.
		this.provideMediaRepositoryProvider = DoubleCheck.provider((Provider) mediaRepositoryImplProvider);
		// Maintenance spans the aggregate TV, VOD and media repositories; it must follow the media
		// wrapper above.
		this.maintenanceRepositoryImplProvider = MaintenanceRepositoryImpl_Factory.create(provideAppRepositoryProvider, provideVodRepositoryProvider, provideMediaRepositoryProvider);
		this.provideMaintenceRepositoryProvider = DoubleCheck.provider((Provider) maintenanceRepositoryImplProvider);
		// MainFrameUseCase depends on five providers: AppConfig, main frame repository, system
		// provider, maintenance repository and the aggregate TV repository. It is unscoped but
		// only reached through the memoized presenter.
		this.mainFrameUseCaseProvider = MainFrameUseCase_Factory.create(provideAppConfigProvider, provideMainFrameRepositoryProvider, provideBaseCoreSystemProvider, provideMaintenceRepositoryProvider, provideAppRepositoryProvider);
		// Main frame presenter receives its own LoginUseCase plus the error and announcement
		// observers and the system provider.
		this.mainFramePresenterImplProvider = MainFramePresenterImpl_Factory.create(mainFrameUseCaseProvider, loginUseCaseProvider, provideErrorObserverProvider, provideAnnouncementObserverProvider, provideBaseCoreSystemProvider);
		// Last step; both main frame subcomponents read this memoized presenter.
		this.provideMainFramePresenterProvider = DoubleCheck.provider((Provider) mainFramePresenterImplProvider);
	}

	/**
	 * Performs member injection on the application object; may be called more than once, each call
	 * assigning fresh helper objects such as AppConfigImpl.
	 */
	@Override
	public void inject(ApplicationTordanor applicationTordanor) {
		injectApplicationTordanor(applicationTordanor);
	}

	/**
	 * Each call returns a new login subcomponent; it has no state, so repeated calls are cheap.
	 */
	@Override
	public LoginSubcomponentImpl provideLoginComponent() {
		return new LoginSubcomponentImplImpl();
	}

	@Override
	public VodSubcomponentImpl provideVodComponent() {
		return new VodSubcomponentImplImpl();
	}

	/**
	 * New error subcomponent per call; its children build unscoped error use cases and presenters.
	 */
	@Override
	public ErrorSubComponentImpl provideErrorComponent() {
		return new ErrorSubComponentImplImpl();
	}

	/**
	 * New main subcomponent per call; all presenters it uses come from the root and are shared.
	 */
	@Override
	public MainSubComponentImpl provideMainComponent() {
		return new MainSubComponentImplImpl();
	}

	@Override
	public LIveSubComponentImpl provideTvComponent() {
		return new LIveSubComponentImplImpl();
	}

	/**
	 * New catch-up subcomponent per call; it reuses the root's memoized catch-up presenter.
	 */
	@Override
	public CatchupSubComponentImpl provideCatchupComponent() {
		return new CatchupSubComponentImplImpl();
	}

	/**
	 * New EPG subcomponent per call; EPG use cases are cached only inside each child, so every
	 * child has its own.
	 */
	@Override
	public EpgSubComponentImpl provideEpgComponent() {
		return new EpgSubComponentImplImpl();
	}

	@Override
	public LibrarySubComponentImpl provideLibraryComponent() {
		return new LibrarySubComponentImplImpl();
	}

	/**
	 * Unlike most features, this constructor runs its own initialize, so every call creates a
	 * separate cache and a separate SettingsPresenter instance.
	 */
	@Override
	public SettingsSubComponentImpl provideSettingsComponent() {
		return new SettingsSubComponentImplImpl();
	}

	/**
	 * Apps subcomponent exposes only an STB child.
	 */
	@Override
	public AppsSubComponentImpl provideAppsComponent() {
		return new AppsSubComponentImplImpl();
	}

	/**
	 * New main frame subcomponent per call; its children hold their own EPG use case caches.
	 */
	@Override
	public MainFrameSubComponentImpl provideMainFrameComponent() {
		return new MainFrameSubComponentImplImpl();
	}

	/**
	 * New media subcomponent per call; the media domain and presenter are unscoped in its
	 * children.
	 */
	@Override
	public MediaSubcomponentImpl provideMediaComponent() {
		return new MediaSubcomponentImplImpl();
	}

	/**
	 * Order of injection: error observer, announcement observer, system provider, app config,
	 * dictionary. The first three and the dictionary are memoized and so identical across calls;
	 * the app config is newly built each time.
	 */
	private ApplicationTordanor injectApplicationTordanor(ApplicationTordanor instance) {
		ApplicationTordanor_MembersInjector.injectErrorProcessing(instance, provideErrorObserverProvider.get());
		ApplicationTordanor_MembersInjector.injectAnnouncementsProcessing(instance, provideAnnouncementObserverProvider.get());
		ApplicationTordanor_MembersInjector.injectSystemProvider(instance, provideBaseCoreSystemProvider.get());
		// getAppConfigImpl reads the same memoized SystemProvider that was injected just above, so
		// the application's AppConfigImpl wraps that instance.
		ApplicationTordanor_MembersInjector.injectAppConfig(instance, getAppConfigImpl());
		ApplicationTordanor_MembersInjector.injectDictionaryProvider(instance, provideDictionaryProvider.get());
		return instance;
	}

	/**
	 * Holds no state; non-static so its children can read the root's memoized login presenter.
	 */
	private final class LoginSubcomponentImplImpl implements LoginSubcomponentImpl {
		private LoginSubcomponentImplImpl() {


		}

		@Override
		public MobileLoginFragmentSubcomponent provideMobileComponent() {
			return new MobileLoginFragmentSubcomponentImpl();
		}

		@Override
		public StbLoginFragmentSubcomponent provideStbComponent() {
			return new StbLoginFragmentSubcomponentImpl();
		}

		/**
		 * Serves three mobile login fragments with one ViewModelFactory that knows only
		 * MobileLoginViewModel.
		 */
		private final class MobileLoginFragmentSubcomponentImpl implements MobileLoginFragmentSubcomponent {
			private Provider<MobileLoginViewModel> mobileLoginViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			/**
			 * Map keyed by ViewModel class with providers as values; it is passed to
			 * ViewModelFactory_Factory below.
			 */
			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			/**
			 * Typed as the androidx ViewModelProvider.Factory, which is what the base fragment's
			 * injector accepts.
			 */
			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private MobileLoginFragmentSubcomponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// The view model factory is unscoped, so each get() builds a new
				// MobileLoginViewModel, but every one wraps the single shared LoginPresenter.
				this.mobileLoginViewModelProvider = MobileLoginViewModel_Factory.create((Provider) provideLoginPresenterProvider);
				// builder(1) sizes the map for its one entry; a new view model class needs a
				// second put and a larger size.
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileLoginViewModel.class, (Provider) mobileLoginViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				// SingleCheck caches the first ViewModelFactory, so all three fragments injected
				// through this instance share it; a new child from provideMobileComponent gets a
				// fresh one.
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(MobileLoginFragment mobileLoginFragment) {
				injectMobileLoginFragment(mobileLoginFragment);
			}

			@Override
			public void inject(MobileLoginChooseProfileFragment mobileLoginChooseProfileFragment) {
				injectMobileLoginChooseProfileFragment(mobileLoginChooseProfileFragment);
			}

			@Override
			public void inject(MobileLoginCreateProfileFragment mobileLoginCreateProfileFragment) {
				injectMobileLoginCreateProfileFragment(mobileLoginCreateProfileFragment);
			}

			/**
			 * All three mobile login fragments take the same path through
			 * MobileBaseFragment_MembersInjector and differ only in the declared type.
			 */
			private MobileLoginFragment injectMobileLoginFragment(MobileLoginFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileLoginChooseProfileFragment injectMobileLoginChooseProfileFragment(MobileLoginChooseProfileFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileLoginCreateProfileFragment injectMobileLoginCreateProfileFragment(MobileLoginCreateProfileFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}

		/**
		 * STB counterpart serving one fragment; the map holds only StbLoginViewModel.
		 */
		private final class StbLoginFragmentSubcomponentImpl implements StbLoginFragmentSubcomponent {
			private Provider<StbLoginViewModel> stbLoginViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private StbLoginFragmentSubcomponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Built on the same memoized LoginPresenter as the mobile view model, so mobile
				// and STB login share presenter state.
				this.stbLoginViewModelProvider = StbLoginViewModel_Factory.create((Provider) provideLoginPresenterProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbLoginViewModel.class, (Provider) stbLoginViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(StbLoginFragment stbLoginFragment) {
				injectStbLoginFragment(stbLoginFragment);
			}

			/**
			 * STB fragments go through StbBaseFragment_MembersInjector rather than the mobile base
			 * injector.
			 */
			private StbLoginFragment injectStbLoginFragment(StbLoginFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Stateless parent for the mobile and STB VOD children.
	 */
	private final class VodSubcomponentImplImpl implements VodSubcomponentImpl {
		private VodSubcomponentImplImpl() {


		}

		@Override
		public MobileVodFragmentSubcomponent provideMobileComponent() {
			return new MobileVodFragmentSubcomponentImpl();
		}

		@Override
		public StbVodFragmentSubcomponent provideStbComponent() {
			return new StbVodFragmentSubcomponentImpl();
		}

		/**
		 * The only child here whose map holds three view models, so all eight mobile VOD fragments
		 * resolve view models from one factory.
		 */
		private final class MobileVodFragmentSubcomponentImpl implements MobileVodFragmentSubcomponent {
			private Provider<MobileVodViewModel> mobileVodViewModelProvider;

			private Provider<MobileTvShowViewModel> mobileTvShowViewModelProvider;

			private Provider<MobileMoviesViewModel> mobileMoviesViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private MobileVodFragmentSubcomponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Each VOD view model wraps a root-level memoized presenter; none of the
				// presenters are created per subcomponent.
				this.mobileVodViewModelProvider = MobileVodViewModel_Factory.create((Provider) provideVodPresenterProvider);
				this.mobileTvShowViewModelProvider = MobileTvShowViewModel_Factory.create((Provider) provideTvShowPresenterProvider);
				// MobileMoviesViewModel takes two presenters, movies then VOD, in that order.
				this.mobileMoviesViewModelProvider = MobileMoviesViewModel_Factory.create((Provider) provideMoviesPresenterProvider, (Provider) provideVodPresenterProvider);
				// builder(3) matches the three put calls; the VOD, TV show and movies classes are
				// the keys a fragment can ask for.
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(3).put(MobileVodViewModel.class, (Provider) mobileVodViewModelProvider).put(MobileTvShowViewModel.class, (Provider) mobileTvShowViewModelProvider).put(MobileMoviesViewModel.class, (Provider) mobileMoviesViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				// One factory per child instance, built on first injection and reused by every
				// fragment injected afterwards.
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(MobileVodFragment mobileVodFragment) {
				injectMobileVodFragment(mobileVodFragment);
			}

			@Override
			public void inject(MobileVodPreviewFragment mobileVodPreviewFragment) {
				injectMobileVodPreviewFragment(mobileVodPreviewFragment);
			}

			@Override
			public void inject(MobileMoviesListFragment mobileMoviesListFragment) {
				injectMobileMoviesListFragment(mobileMoviesListFragment);
			}

			@Override
			public void inject(MobileTvShowPreviewFragment mobileTvShowPreviewFragment) {
				injectMobileTvShowPreviewFragment(mobileTvShowPreviewFragment);
			}

			@Override
			public void inject(MobileTvShowFragment mobileTvShowFragment) {
				injectMobileTvShowFragment(mobileTvShowFragment);
			}

			@Override
			public void inject(MobileVodSearchFragment mobileVodSearchFragment) {
				injectMobileVodSearchFragment(mobileVodSearchFragment);
			}

			@Override
			public void inject(MobileMoviesMainFragment mobileMoviesMainFragment) {
				injectMobileMoviesMainFragment(mobileMoviesMainFragment);
			}

			@Override
			public void inject(MobileMoviesCategoryContentFragment mobileMoviesCategoryContentFragment) {
				injectMobileMoviesCategoryContentFragment(mobileMoviesCategoryContentFragment);
			}

			/**
			 * Each mobile VOD fragment receives only the view model factory; none of them gets the
			 * global timer.
			 */
			private MobileVodFragment injectMobileVodFragment(MobileVodFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileVodPreviewFragment injectMobileVodPreviewFragment(MobileVodPreviewFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileMoviesListFragment injectMobileMoviesListFragment(MobileMoviesListFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileTvShowPreviewFragment injectMobileTvShowPreviewFragment(MobileTvShowPreviewFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileTvShowFragment injectMobileTvShowFragment(MobileTvShowFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileVodSearchFragment injectMobileVodSearchFragment(MobileVodSearchFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileMoviesMainFragment injectMobileMoviesMainFragment(MobileMoviesMainFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileMoviesCategoryContentFragment injectMobileMoviesCategoryContentFragment(MobileMoviesCategoryContentFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}

		/**
		 * STB VOD child serves nine fragments with a two-entry map; there is no STB VOD view
		 * model, only movies and TV shows.
		 */
		private final class StbVodFragmentSubcomponentImpl implements StbVodFragmentSubcomponent {
			private Provider<StbMoviesViewModel> stbMoviesViewModelProvider;

			private Provider<StbTvShowViewModel> stbTvShowViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private StbVodFragmentSubcomponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// The STB movies view model takes only the movies presenter, unlike the mobile
				// one, which also takes the VOD presenter.
				this.stbMoviesViewModelProvider = StbMoviesViewModel_Factory.create((Provider) provideMoviesPresenterProvider);
				this.stbTvShowViewModelProvider = StbTvShowViewModel_Factory.create((Provider) provideTvShowPresenterProvider);
				// builder(2) for the movies and TV show entries.
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(StbMoviesViewModel.class, (Provider) stbMoviesViewModelProvider).put(StbTvShowViewModel.class, (Provider) stbTvShowViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(StbMoviesListFragment stbMoviesListFragment) {
				injectStbMoviesListFragment(stbMoviesListFragment);
			}

			@Override
			public void inject(StbMoviesPreviewFragment stbMoviesPreviewFragment) {
				injectStbMoviesPreviewFragment(stbMoviesPreviewFragment);
			}

			@Override
			public void inject(StbMoviesPlayerFragment stbMoviesPlayerFragment) {
				injectStbMoviesPlayerFragment(stbMoviesPlayerFragment);
			}

			@Override
			public void inject(StbMoviesMainFragment stbMoviesMainFragment) {
				injectStbMoviesMainFragment(stbMoviesMainFragment);
			}

			@Override
			public void inject(StbTvShowMainFragment stbTvShowMainFragment) {
				injectStbTvShowMainFragment(stbTvShowMainFragment);
			}

			@Override
			public void inject(StbTvShowPreviewFragment stbTvshowPreviewFragment) {
				injectStbTvShowPreviewFragment(stbTvshowPreviewFragment);
			}

			@Override
			public void inject(StbTvShowPlayerFragment stbTvShowPlayerFragment) {
				injectStbTvShowPlayerFragment(stbTvShowPlayerFragment);
			}

			@Override
			public void inject(StbMoviesCategoryContentFragment stbMoviesCategoryContentFragment) {
				injectStbMoviesCategoryContentFragment(stbMoviesCategoryContentFragment);
			}

			@Override
			public void inject(StbMoviesSearchFragment stbMoviesSearchFragment) {
				injectStbMoviesSearchFragment(stbMoviesSearchFragment);
			}

			/**
			 * The same factory is injected into list, preview, player, main, category and search
			 * fragments alike.
			 */
			private StbMoviesListFragment injectStbMoviesListFragment(StbMoviesListFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private StbMoviesPreviewFragment injectStbMoviesPreviewFragment(StbMoviesPreviewFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private StbMoviesPlayerFragment injectStbMoviesPlayerFragment(StbMoviesPlayerFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private StbMoviesMainFragment injectStbMoviesMainFragment(StbMoviesMainFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private StbTvShowMainFragment injectStbTvShowMainFragment(StbTvShowMainFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private StbTvShowPreviewFragment injectStbTvShowPreviewFragment(StbTvShowPreviewFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private StbTvShowPlayerFragment injectStbTvShowPlayerFragment(StbTvShowPlayerFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private StbMoviesCategoryContentFragment injectStbMoviesCategoryContentFragment(StbMoviesCategoryContentFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private StbMoviesSearchFragment injectStbMoviesSearchFragment(StbMoviesSearchFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Stateless parent for the error children.
	 */
	private final class ErrorSubComponentImplImpl implements ErrorSubComponentImpl {
		private ErrorSubComponentImplImpl() {


		}

		@Override
		public MobileErrorFragmentSubcomponent provideMobileComponent() {
			return new MobileErrorFragmentSubcomponentImpl();
		}

		@Override
		public StbErrorFragmentSubcomponent provideStbComponent() {
			return new StbErrorFragmentSubcomponentImpl();
		}

		/**
		 * Unlike the other features, this child builds its own presenter chain instead of using a
		 * memoized root presenter.
		 */
		private final class MobileErrorFragmentSubcomponentImpl implements MobileErrorFragmentSubcomponent {
			private Provider<ErrorUseCase> errorUseCaseProvider;

			private Provider<ErrorPresenterImpl> errorPresenterImplProvider;

			private Provider<MobileErrorViewModel> mobileErrorViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private MobileErrorFragmentSubcomponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// ErrorUseCase is unscoped and reuses the login repository and both system
				// providers; each get() makes a new use case.
				this.errorUseCaseProvider = ErrorUseCase_Factory.create((Provider) provideLoginRepositoryProvider, (Provider) provideSystemProvider, (Provider) provideBaseCoreSystemProvider);
				// Also unscoped, so each MobileErrorViewModel gets its own ErrorPresenterImpl and
				// ErrorUseCase rather than sharing one.
				this.errorPresenterImplProvider = ErrorPresenterImpl_Factory.create((Provider) errorUseCaseProvider);
				this.mobileErrorViewModelProvider = MobileErrorViewModel_Factory.create((Provider) errorPresenterImplProvider);
				// One-entry map; the error fragment can only obtain MobileErrorViewModel through
				// this factory.
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileErrorViewModel.class, (Provider) mobileErrorViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(MobileErrorFragment mobileErrorFragment) {
				injectMobileErrorFragment(mobileErrorFragment);
			}

			private MobileErrorFragment injectMobileErrorFragment(MobileErrorFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}

		/**
		 * STB error child, wired the same way as the mobile one but with StbErrorViewModel as the
		 * single map key.
		 */
		private final class StbErrorFragmentSubcomponentImpl implements StbErrorFragmentSubcomponent {
			private Provider<ErrorUseCase> errorUseCaseProvider;

			private Provider<ErrorPresenterImpl> errorPresenterImplProvider;

			private Provider<StbErrorViewModel> stbErrorViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private StbErrorFragmentSubcomponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Also a fresh ErrorUseCase per get(); no error state is shared between the mobile
				// and STB error screens.
				this.errorUseCaseProvider = ErrorUseCase_Factory.create((Provider) provideLoginRepositoryProvider, (Provider) provideSystemProvider, (Provider) provideBaseCoreSystemProvider);
				this.errorPresenterImplProvider = ErrorPresenterImpl_Factory.create((Provider) errorUseCaseProvider);
				this.stbErrorViewModelProvider = StbErrorViewModel_Factory.create((Provider) errorPresenterImplProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbErrorViewModel.class, (Provider) stbErrorViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(StbErrorFragment stbErrorFragment) {
				injectStbErrorFragment(stbErrorFragment);
			}

			private StbErrorFragment injectStbErrorFragment(StbErrorFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Stateless parent for the main screen children.
	 */
	private final class MainSubComponentImplImpl implements MainSubComponentImpl {
		private MainSubComponentImplImpl() {


		}

		@Override
		public MobileMainFragmentSubComponent provideMobileComponent() {
			return new MobileMainFragmentSubComponentImpl();
		}

		@Override
		public StbMainFragmentSubComponent provideStbComponent() {
			return new StbMainFragmentSubComponentImpl();
		}

		/**
		 * The mobile main view model gathers six shared presenters, so the main fragment shows
		 * data from several features.
		 */
		private final class MobileMainFragmentSubComponentImpl implements MobileMainFragmentSubComponent {
			private Provider<MobileMainViewModel> mobileMainViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private MobileMainFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Argument order: main screen, live, catch-up, TV show, VOD, movies presenters;
				// all are root singletons.
				this.mobileMainViewModelProvider = MobileMainViewModel_Factory.create((Provider) provideMainScreenPresenterProvider, (Provider) provideTvPresenterProvider, (Provider) provideCatchupPresenterForUIProvider, (Provider) provideTvShowPresenterProvider, (Provider) provideVodPresenterProvider, (Provider) provideMoviesPresenterProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileMainViewModel.class, (Provider) mobileMainViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(MobileMainFragment mobileMainFragment) {
				injectMobileMainFragment(mobileMainFragment);
			}

			/**
			 * Injects the view model factory first and then the shared GlobalTimer; the main
			 * fragment is one of the few mobile fragments that takes the timer.
			 */
			private MobileMainFragment injectMobileMainFragment(MobileMainFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				MobileMainFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}
		}

		/**
		 * STB main child; its view model uses a different set of presenters than the mobile one.
		 */
		private final class StbMainFragmentSubComponentImpl implements StbMainFragmentSubComponent {
			private Provider<StbMainViewModel> stbMainViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private StbMainFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Order: movies, live, catch-up, library, TV show presenters, then the base system
				// provider; unlike the mobile version it has no main screen or VOD presenter.
				this.stbMainViewModelProvider = StbMainViewModel_Factory.create((Provider) provideMoviesPresenterProvider, (Provider) provideTvPresenterProvider, (Provider) provideCatchupPresenterForUIProvider, (Provider) provideLibraryPresenterProvider, (Provider) provideTvShowPresenterProvider, (Provider) provideBaseCoreSystemProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbMainViewModel.class, (Provider) stbMainViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(StbMainFragment stbMainFragment) {
				injectStbMainFragment(stbMainFragment);
			}

			/**
			 * Both the factory and the shared timer are injected, matching the mobile main
			 * fragment.
			 */
			private StbMainFragment injectStbMainFragment(StbMainFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				StbMainFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Stateless parent for the live TV children.
	 */
	private final class LIveSubComponentImplImpl implements LIveSubComponentImpl {
		private LIveSubComponentImplImpl() {


		}

		@Override
		public MobileLiveFragmentSubComponent provideMobileComponent() {
			return new MobileLiveFragmentSubComponentImpl();
		}

		@Override
		public StbLiveFragmentSubComponent provideStbComponent() {
			return new StbLiveFragmentSubComponentImpl();
		}

		/**
		 * The mobile live child serves list, player and main fragments, all with the same factory
		 * and timer.
		 */
		private final class MobileLiveFragmentSubComponentImpl implements MobileLiveFragmentSubComponent {
			private Provider<MobileTvViewModel> mobileTvViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private MobileLiveFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// MobileTvViewModel wraps the single shared LivePresenter, which catch-up and main
				// screens also use.
				this.mobileTvViewModelProvider = MobileTvViewModel_Factory.create((Provider) provideTvPresenterProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileTvViewModel.class, (Provider) mobileTvViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(MobileTvListFragment mobileTvListFragment) {
				injectMobileTvListFragment(mobileTvListFragment);
			}

			@Override
			public void inject(MobileTvPlayerFragment mobileTvPlayerFragment) {
				injectMobileTvPlayerFragment(mobileTvPlayerFragment);
			}

			@Override
			public void inject(MobileTvMainFragment mobileTvMainFragment) {
				injectMobileTvMainFragment(mobileTvMainFragment);
			}

			/**
			 * Every mobile live fragment also gets the GlobalTimer, each through its own members
			 * injector class.
			 */
			private MobileTvListFragment injectMobileTvListFragment(MobileTvListFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				MobileTvListFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}

			private MobileTvPlayerFragment injectMobileTvPlayerFragment(MobileTvPlayerFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				MobileTvPlayerFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}

			private MobileTvMainFragment injectMobileTvMainFragment(MobileTvMainFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				MobileTvMainFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}
		}

		/**
		 * STB live child with four fragments, including search, over a single TvLiveViewModel
		 * entry.
		 */
		private final class StbLiveFragmentSubComponentImpl implements StbLiveFragmentSubComponent {
			private Provider<TvLiveViewModel> tvLiveViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private StbLiveFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Same shared LivePresenter as the mobile child, so mobile and STB live screens
				// act on one presenter.
				this.tvLiveViewModelProvider = TvLiveViewModel_Factory.create((Provider) provideTvPresenterProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(TvLiveViewModel.class, (Provider) tvLiveViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(TvLiveListFragment tvLiveListFragment) {
				injectTvLiveListFragment(tvLiveListFragment);
			}

			@Override
			public void inject(StbTvPlayerFragment stbTvPlayerFragment) {
				injectStbTvPlayerFragment(stbTvPlayerFragment);
			}

			@Override
			public void inject(TvLiveMainFragment tvLiveMainFragment) {
				injectTvLiveMainFragment(tvLiveMainFragment);
			}

			@Override
			public void inject(TvLiveSearchFragment tvLiveSearchFragment) {
				injectTvLiveSearchFragment(tvLiveSearchFragment);
			}

			/**
			 * As on mobile, all STB live fragments receive the timer after the view model factory.
			 */
			private TvLiveListFragment injectTvLiveListFragment(TvLiveListFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				TvLiveListFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}

			private StbTvPlayerFragment injectStbTvPlayerFragment(StbTvPlayerFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				StbTvPlayerFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}

			private TvLiveMainFragment injectTvLiveMainFragment(TvLiveMainFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				TvLiveMainFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}

			private TvLiveSearchFragment injectTvLiveSearchFragment(TvLiveSearchFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				TvLiveSearchFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Stateless parent for the catch-up children.
	 */
	private final class CatchupSubComponentImplImpl implements CatchupSubComponentImpl {
		private CatchupSubComponentImplImpl() {


		}

		@Override
		public MobileCatchupFragmentSubComponent provideMobileComponent() {
			return new MobileCatchupFragmentSubComponentImpl();
		}

		@Override
		public StbCatchupFragmentSubComponent provideStbComponent() {
			return new StbCatchupFragmentSubComponentImpl();
		}

		/**
		 * The mobile catch-up child serves channel, programme and playback fragments.
		 */
		private final class MobileCatchupFragmentSubComponentImpl implements MobileCatchupFragmentSubComponent {
			private Provider<MobileCatchupViewModel> mobileCatchupViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private MobileCatchupFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Wraps the memoized CatchupPresenterForUI, the same instance used by the main and
				// main frame view models.
				this.mobileCatchupViewModelProvider = MobileCatchupViewModel_Factory.create((Provider) provideCatchupPresenterForUIProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileCatchupViewModel.class, (Provider) mobileCatchupViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(MobileCatchupFragment mobileCatchupFragment) {
				injectMobileCatchupFragment(mobileCatchupFragment);
			}

			@Override
			public void inject(MobileCatchupProgrammesFragment mobileCatchupProgrammesFragment) {
				injectMobileCatchupProgrammesFragment(mobileCatchupProgrammesFragment);
			}

			@Override
			public void inject(MobileCatchupPlayFragment mobileCatchupPlayFragment) {
				injectMobileCatchupPlayFragment(mobileCatchupPlayFragment);
			}

			/**
			 * Catch-up fragments get only the view model factory; no timer is injected here.
			 */
			private MobileCatchupFragment injectMobileCatchupFragment(MobileCatchupFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileCatchupProgrammesFragment injectMobileCatchupProgrammesFragment(MobileCatchupProgrammesFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileCatchupPlayFragment injectMobileCatchupPlayFragment(MobileCatchupPlayFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}

		/**
		 * STB catch-up child, serving the list and player fragments.
		 */
		private final class StbCatchupFragmentSubComponentImpl implements StbCatchupFragmentSubComponent {
			private Provider<StbCatchupViewModel> stbCatchupViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private StbCatchupFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Same shared catch-up presenter as the mobile child.
				this.stbCatchupViewModelProvider = StbCatchupViewModel_Factory.create((Provider) provideCatchupPresenterForUIProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbCatchupViewModel.class, (Provider) stbCatchupViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(StbCatchupFragment stbCatchupFragment) {
				injectStbCatchupFragment(stbCatchupFragment);
			}

			@Override
			public void inject(StbCatchupPlayerFragment stbCatchupPlayerFragment) {
				injectStbCatchupPlayerFragment(stbCatchupPlayerFragment);
			}

			private StbCatchupFragment injectStbCatchupFragment(StbCatchupFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private StbCatchupPlayerFragment injectStbCatchupPlayerFragment(StbCatchupPlayerFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Stateless parent; the EPG state lives in each child.
	 */
	private final class EpgSubComponentImplImpl implements EpgSubComponentImpl {
		private EpgSubComponentImplImpl() {


		}

		@Override
		public MobileEpgFragmentSubComponent provideMobileComponent() {
			return new MobileEpgFragmentSubComponentImpl();
		}

		@Override
		public StbEpgFragmentSubComponent provideStbComponent() {
			return new StbEpgFragmentSubComponentImpl();
		}

		/**
		 * Builds its own EPG use case and presenter chain; the EPG presenter is not a root
		 * singleton.
		 */
		private final class MobileEpgFragmentSubComponentImpl implements MobileEpgFragmentSubComponent {
			private Provider<MobileEpgViewModel> mobileEpgViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private MobileEpgFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// SingleCheck caches one EpgUseCase per child instance; it must be assigned before
				// the next line captures it, or the presenter factory would hold null.
				this.epgUseCaseProvider = SingleCheck.provider(EpgUseCase_Factory.create((Provider) provideAppRepositoryProvider));
				// EpgPresenterImpl is unscoped: each new MobileEpgViewModel gets its own presenter
				// over this child's cached EpgUseCase and the root's TvUseCase.
				this.epgPresenterImplProvider = EpgPresenterImpl_Factory.create(epgUseCaseProvider, (Provider) tvUseCaseProvider, (Provider) provideErrorObserverProvider);
				this.mobileEpgViewModelProvider = MobileEpgViewModel_Factory.create((Provider) epgPresenterImplProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileEpgViewModel.class, (Provider) mobileEpgViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			/**
			 * Declared after initialize; Java field order does not matter, since these are
			 * assigned during construction before any injection reads them.
			 */
			private Provider<EpgUseCase> epgUseCaseProvider;

			private Provider<EpgPresenterImpl> epgPresenterImplProvider;

			@Override
			public void inject(MobileEpgFragment mobileEpgFragment) {
				injectMobileEpgFragment(mobileEpgFragment);
			}

			/**
			 * The EPG fragment receives the factory and then the shared GlobalTimer.
			 */
			private MobileEpgFragment injectMobileEpgFragment(MobileEpgFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				MobileEpgFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}
		}

		/**
		 * STB EPG child, wired like the mobile one; its EpgUseCase cache is separate from the
		 * mobile child's.
		 */
		private final class StbEpgFragmentSubComponentImpl implements StbEpgFragmentSubComponent {
			private Provider<StbEpgViewModel> stbEpgViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private StbEpgFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// This child's own EpgUseCase, independent of the one in the mobile EPG and main
				// frame children.
				this.epgUseCaseProvider = SingleCheck.provider(EpgUseCase_Factory.create((Provider) provideAppRepositoryProvider));
				this.epgPresenterImplProvider = EpgPresenterImpl_Factory.create(epgUseCaseProvider, (Provider) tvUseCaseProvider, (Provider) provideErrorObserverProvider);
				this.stbEpgViewModelProvider = StbEpgViewModel_Factory.create((Provider) epgPresenterImplProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbEpgViewModel.class, (Provider) stbEpgViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			private Provider<EpgUseCase> epgUseCaseProvider;

			private Provider<EpgPresenterImpl> epgPresenterImplProvider;

			@Override
			public void inject(StbEpgFragment stbEpgFragment) {
				injectStbEpgFragment(stbEpgFragment);
			}

			/**
			 * Factory and timer, in the same order as for the mobile EPG fragment.
			 */
			private StbEpgFragment injectStbEpgFragment(StbEpgFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				StbEpgFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Stateless parent for the library children.
	 */
	private final class LibrarySubComponentImplImpl implements LibrarySubComponentImpl {
		private LibrarySubComponentImplImpl() {


		}

		@Override
		public MobileLibraryFragmentSubComponent provideMobileComponent() {
			return new MobileLibraryFragmentSubComponentImpl();
		}

		@Override
		public StbLibraryFragmentSubComponent provideStbComponent() {
			return new StbLibraryFragmentSubComponentImpl();
		}

		/**
		 * Mobile library child serving the library list and player fragments.
		 */
		private final class MobileLibraryFragmentSubComponentImpl implements MobileLibraryFragmentSubComponent {
			private Provider<MobileLibraryViewModel> mobileLibraryViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private MobileLibraryFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Wraps the memoized LibraryPresenter shared with the main and main frame view
				// models.
				this.mobileLibraryViewModelProvider = MobileLibraryViewModel_Factory.create((Provider) provideLibraryPresenterProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileLibraryViewModel.class, (Provider) mobileLibraryViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(MobileLibraryFragment mobileLibraryFragment) {
				injectMobileLibraryFragment(mobileLibraryFragment);
			}

			@Override
			public void inject(MobileLibraryPlayerFragment mobileLibraryPlayerFragment) {
				injectMobileLibraryPlayerFragment(mobileLibraryPlayerFragment);
			}

			private MobileLibraryFragment injectMobileLibraryFragment(MobileLibraryFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileLibraryPlayerFragment injectMobileLibraryPlayerFragment(MobileLibraryPlayerFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}

		/**
		 * STB library child, with list and player fragments.
		 */
		private final class StbLibraryFragmentSubComponentImpl implements StbLibraryFragmentSubComponent {
			private Provider<StbLibraryViewModel> stbLibraryViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private StbLibraryFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Same shared library presenter as the mobile child.
				this.stbLibraryViewModelProvider = StbLibraryViewModel_Factory.create((Provider) provideLibraryPresenterProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbLibraryViewModel.class, (Provider) stbLibraryViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(StbLibraryFragment stbLibraryFragment) {
				injectStbLibraryFragment(stbLibraryFragment);
			}

			@Override
			public void inject(StbLibraryPlayerFragment stbLibraryPlayerFragment) {
				injectStbLibraryPlayerFragment(stbLibraryPlayerFragment);
			}

			private StbLibraryFragment injectStbLibraryFragment(StbLibraryFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private StbLibraryPlayerFragment injectStbLibraryPlayerFragment(StbLibraryPlayerFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}
	}

	/**
	 * The only feature parent with its own providers; its constructor runs initialize, so each
	 * instance builds a separate settings chain that its two children share.
	 */
	private final class SettingsSubComponentImplImpl implements SettingsSubComponentImpl {
		/**
		 * Unscoped; it is only reached through the presenter DoubleCheck below, so one use case is
		 * built for each parent instance.
		 */
		private Provider<SettingsUseCase> settingsUseCaseProvider;

		private Provider<SettingsPresenterImpl> settingsPresenterImplProvider;

		/**
		 * DoubleCheck per parent instance: the mobile and STB children of one parent share a
		 * SettingsPresenter, but a second provideSettingsComponent call gets a new one.
		 */
		private Provider<SettingsPresenter> provideSettingsPresenterProvider;

		/**
		 * initialize must run here because both children capture provideSettingsPresenterProvider
		 * when they are constructed.
		 */
		private SettingsSubComponentImplImpl() {
			initialize();
		}

		@SuppressWarnings("unchecked")
		private void initialize() {
			// Settings data source built over the root's shared preferences gateway.
			this.settingsSharedPrefDataSourceProvider = SettingsSharedPrefDataSource_Factory.create(provideSharedPreferencesProvider);
			// Repository combines the settings preference source with the root's unscoped login
			// network source provider, so it gets its own LoginNetDataSource.
			this.settingsRepositoryImplProvider = SettingsRepositoryImpl_Factory.create(settingsSharedPrefDataSourceProvider, loginNetDataSourceProvider);
			// Memoized for this parent instance only; it is not a root singleton.
			this.provideSettingsRepositoryProvider = DoubleCheck.provider((Provider) settingsRepositoryImplProvider);
			// SettingsUseCase takes the repository, the system provider and the memoized
			// AppConfig, in that order.
			this.settingsUseCaseProvider = SettingsUseCase_Factory.create((Provider) provideSettingsRepositoryProvider, (Provider) provideBaseCoreSystemProvider, (Provider) provideAppConfigProvider);
			this.settingsPresenterImplProvider = SettingsPresenterImpl_Factory.create((Provider) settingsUseCaseProvider, (Provider) provideErrorObserverProvider);
			// Must be assigned last, because it wraps the presenter factory built just above.
			this.provideSettingsPresenterProvider = DoubleCheck.provider((Provider) settingsPresenterImplProvider);
		}

		/**
		 * Declared after initialize, which is harmless: assignment happens in the constructor
		 * before any child reads these fields.
		 */
		private Provider<SettingsRepositoryImpl> settingsRepositoryImplProvider;

		private Provider<SettingsSharedPrefDataSource> settingsSharedPrefDataSourceProvider;

		private Provider<SettingsRepository> provideSettingsRepositoryProvider;

		@Override
		public MobileSettingsFragmentSubComponent provideMobileComponent() {
			return new MobileSettingsFragmentSubComponentImpl();
		}

		@Override
		public StbSettingsFragmentSubComponent provideStbComponent() {
			return new StbSettingsFragmentSubComponentImpl();
		}

		/**
		 * Mobile settings child serving eight fragments (main, account, device, global settings,
		 * themes and three profile screens) with one factory.
		 */
		private final class MobileSettingsFragmentSubComponentImpl implements MobileSettingsFragmentSubComponent {
			private Provider<MobileSettingsViewModel> mobileSettingsViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private MobileSettingsFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// The view model wraps the parent's settings presenter, so all mobile settings
				// fragments from one parent share it.
				this.mobileSettingsViewModelProvider = MobileSettingsViewModel_Factory.create((Provider) provideSettingsPresenterProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileSettingsViewModel.class, (Provider) mobileSettingsViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(MobileSettingsFragment mobileSettingsFragment) {
				injectMobileSettingsFragment(mobileSettingsFragment);
			}

			@Override
			public void inject(MobileSettingsAccountInformationFragment mobileSettingsAccountInformationFragment) {
				injectMobileSettingsAccountInformationFragment(mobileSettingsAccountInformationFragment);
			}

			@Override
			public void inject(MobileSettingsDeviceInformationFragment mobileSettingsDeviceInformationFragment) {
				injectMobileSettingsDeviceInformationFragment(mobileSettingsDeviceInformationFragment);
			}

			@Override
			public void inject(MobileSettingsGlobalSettingsFragment mobileSettingsGlobalSettingsFragment) {
				injectMobileSettingsGlobalSettingsFragment(mobileSettingsGlobalSettingsFragment);
			}

			@Override
			public void inject(MobileSettingsThemesFragment mobileSettingsThemesFragment) {
				injectMobileSettingsThemesFragment(mobileSettingsThemesFragment);
			}

			@Override
			public void inject(MobileSettingsProfilesFragment mobileSettingsProfilesFragment) {
				injectMobileSettingsProfilesFragment(mobileSettingsProfilesFragment);
			}

			@Override
			public void inject(MobileSettingsCreateProfileFragment mobileSettingsCreateProfileFragment) {
				injectMobileSettingsCreateProfileFragment(mobileSettingsCreateProfileFragment);
			}

			@Override
			public void inject(MobileSettingsEditProfileFragment mobileSettingsEditProfileFragment) {
				injectMobileSettingsEditProfileFragment(mobileSettingsEditProfileFragment);
			}

			/**
			 * All eight mobile settings fragments are injected identically; only the declared
			 * parameter type differs.
			 */
			private MobileSettingsFragment injectMobileSettingsFragment(MobileSettingsFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileSettingsAccountInformationFragment injectMobileSettingsAccountInformationFragment(MobileSettingsAccountInformationFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileSettingsDeviceInformationFragment injectMobileSettingsDeviceInformationFragment(MobileSettingsDeviceInformationFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileSettingsGlobalSettingsFragment injectMobileSettingsGlobalSettingsFragment(MobileSettingsGlobalSettingsFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileSettingsThemesFragment injectMobileSettingsThemesFragment(MobileSettingsThemesFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileSettingsProfilesFragment injectMobileSettingsProfilesFragment(MobileSettingsProfilesFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileSettingsCreateProfileFragment injectMobileSettingsCreateProfileFragment(MobileSettingsCreateProfileFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}

			private MobileSettingsEditProfileFragment injectMobileSettingsEditProfileFragment(MobileSettingsEditProfileFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}

		/**
		 * STB settings has a single fragment and a one-entry map.
		 */
		private final class StbSettingsFragmentSubComponentImpl implements StbSettingsFragmentSubComponent {
			private Provider<StbSettingsViewModel> stbSettingsViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private StbSettingsFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Uses the same parent-scoped presenter as the mobile child of the same parent.
				this.stbSettingsViewModelProvider = StbSettingsViewModel_Factory.create((Provider) provideSettingsPresenterProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbSettingsViewModel.class, (Provider) stbSettingsViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(StbSettingsFragment stbSettingsFragment) {
				injectStbSettingsFragment(stbSettingsFragment);
			}

			private StbSettingsFragment injectStbSettingsFragment(StbSettingsFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Stateless parent; only an STB child exists for apps.
	 */
	private final class AppsSubComponentImplImpl implements AppsSubComponentImpl {
		private AppsSubComponentImplImpl() {


		}

		@Override
		public StbAppsFragmentSubComponent provideStbComponent() {
			return new StbAppsFragmentSubComponentImpl();
		}

		/**
		 * STB apps child with one view model that needs no presenter.
		 */
		private final class StbAppsFragmentSubComponentImpl implements StbAppsFragmentSubComponent {
			private Provider<StbAppsViewModel> stbAppsViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private StbAppsFragmentSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// StbAppsViewModel is built directly from the base system provider, skipping the
				// repository and use case layers.
				this.stbAppsViewModelProvider = StbAppsViewModel_Factory.create((Provider) provideBaseCoreSystemProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbAppsViewModel.class, (Provider) stbAppsViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(StbAppsFragment stbAppsFragment) {
				injectStbAppsFragment(stbAppsFragment);
			}

			private StbAppsFragment injectStbAppsFragment(StbAppsFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Stateless parent for the main frame children, which inject activities rather than fragments.
	 */
	private final class MainFrameSubComponentImplImpl implements MainFrameSubComponentImpl {
		private MainFrameSubComponentImplImpl() {


		}

		@Override
		public MobileMainFrameSubComponent provideMobileComponent() {
			return new MobileMainFrameSubComponentImpl();
		}

		@Override
		public StbMainFrameSubComponent provideStbComponent() {
			return new StbMainFrameSubComponentImpl();
		}

		/**
		 * Mobile main frame child; the view model it supplies combines most feature presenters
		 * plus its own EPG presenter chain.
		 */
		private final class MobileMainFrameSubComponentImpl implements MobileMainFrameSubComponent {
			private Provider<MobileMainFrameViewModel> mobileMainFrameViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			/**
			 * Per-child EPG use case cache, separate from those in the EPG subcomponent.
			 */
			private Provider<EpgUseCase> epgUseCaseProvider;

			private Provider<EpgPresenterImpl> epgPresenterImplProvider;

			private MobileMainFrameSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Assigned before the next line captures it, so the EPG presenter factory does not
				// hold a null provider.
				this.epgUseCaseProvider = SingleCheck.provider(EpgUseCase_Factory.create((Provider) provideAppRepositoryProvider));
				this.epgPresenterImplProvider = EpgPresenterImpl_Factory.create(epgUseCaseProvider, (Provider) tvUseCaseProvider, (Provider) provideErrorObserverProvider);
				// Eight presenters in order: main frame, live, movies, catch-up, library, EPG, TV
				// show, VOD. All except EPG are root singletons; the EPG presenter is new per view
				// model get().
				this.mobileMainFrameViewModelProvider = MobileMainFrameViewModel_Factory.create((Provider) provideMainFramePresenterProvider, (Provider) provideTvPresenterProvider, (Provider) provideMoviesPresenterProvider, (Provider) provideCatchupPresenterForUIProvider, (Provider) provideLibraryPresenterProvider, (Provider) epgPresenterImplProvider, (Provider) provideTvShowPresenterProvider, (Provider) provideVodPresenterProvider);
				// One-entry map, so the activity's factory can only produce
				// MobileMainFrameViewModel.
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileMainFrameViewModel.class, (Provider) mobileMainFrameViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(MobileSingleActivity mobileSingleActivity) {
				injectMobileSingleActivity(mobileSingleActivity);
			}

			/**
			 * Uses the activity's own members injector, not the base fragment injector, and
			 * injects no timer.
			 */
			private MobileSingleActivity injectMobileSingleActivity(MobileSingleActivity instance) {
				MobileSingleActivity_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}

		/**
		 * STB main frame child, wired like the mobile one but with a different last presenter.
		 */
		private final class StbMainFrameSubComponentImpl implements StbMainFrameSubComponent {
			private Provider<StbMainFrameViewModel> stbMainFrameViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private Provider<EpgUseCase> epgUseCaseProvider;

			private Provider<EpgPresenterImpl> epgPresenterImplProvider;

			private StbMainFrameSubComponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// This child's own cached EpgUseCase, shared by any EPG presenters built here.
				this.epgUseCaseProvider = SingleCheck.provider(EpgUseCase_Factory.create((Provider) provideAppRepositoryProvider));
				this.epgPresenterImplProvider = EpgPresenterImpl_Factory.create(epgUseCaseProvider, (Provider) tvUseCaseProvider, (Provider) provideErrorObserverProvider);
				// Same order as mobile for the first seven presenters, but the eighth is the
				// shared LoginPresenter instead of the VOD presenter.
				this.stbMainFrameViewModelProvider = StbMainFrameViewModel_Factory.create((Provider) provideMainFramePresenterProvider, (Provider) provideTvPresenterProvider, (Provider) provideMoviesPresenterProvider, (Provider) provideCatchupPresenterForUIProvider, (Provider) provideLibraryPresenterProvider, (Provider) epgPresenterImplProvider, (Provider) provideTvShowPresenterProvider, (Provider) provideLoginPresenterProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbMainFrameViewModel.class, (Provider) stbMainFrameViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(StbSingleActivity stbSingleActivity) {
				injectStbSingleActivity(stbSingleActivity);
			}

			/**
			 * The STB activity receives only the view model factory.
			 */
			private StbSingleActivity injectStbSingleActivity(StbSingleActivity instance) {
				StbSingleActivity_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Stateless parent for the media children.
	 */
	private final class MediaSubcomponentImplImpl implements MediaSubcomponentImpl {
		private MediaSubcomponentImplImpl() {


		}

		@Override
		public MobileMediaFragmentSubcomponent provideMobileComponent() {
			return new MobileMediaFragmentSubcomponentImpl();
		}

		@Override
		public StbMediaFragmentSubcomponent provideStbComponent() {
			return new StbMediaFragmentSubcomponentImpl();
		}

		/**
		 * Mobile media child; the domain and presenter are built here and are not root singletons.
		 */
		private final class MobileMediaFragmentSubcomponentImpl implements MobileMediaFragmentSubcomponent {
			private Provider<MobileMediaViewModel> mobileMediaViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private Provider<MediaDomain> mediaDomainProvider;

			private Provider<MediaPresenterImpl> mediaPresenterImplProvider;

			private MobileMediaFragmentSubcomponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// MediaDomain is unscoped over the shared media repository and the system
				// provider, so each presenter gets its own domain object.
				this.mediaDomainProvider = MediaDomain_Factory.create((Provider) provideMediaRepositoryProvider, (Provider) provideBaseCoreSystemProvider);
				// Unscoped too: each MobileMediaViewModel gets a fresh presenter and domain.
				this.mediaPresenterImplProvider = MediaPresenterImpl_Factory.create(mediaDomainProvider);
				// The presenter provider is passed without a raw cast because its type already
				// matches what the view model factory expects.
				this.mobileMediaViewModelProvider = MobileMediaViewModel_Factory.create(mediaPresenterImplProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileMediaViewModel.class, (Provider) mobileMediaViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(MobileMediaFragment mobileMediaFragment) {
				injectMobileMediaFragment(mobileMediaFragment);
			}

			private MobileMediaFragment injectMobileMediaFragment(MobileMediaFragment instance) {
				MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}

		/**
		 * STB media child, wired the same way as the mobile one.
		 */
		private final class StbMediaFragmentSubcomponentImpl implements StbMediaFragmentSubcomponent {
			private Provider<StbMediaViewModel> stbMediaViewModelProvider;

			private Provider<ViewModelFactory> viewModelFactoryProvider;

			private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

			private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

			private Provider<MediaDomain> mediaDomainProvider;

			private Provider<MediaPresenterImpl> mediaPresenterImplProvider;

			private StbMediaFragmentSubcomponentImpl(
					) {


				initialize();

			}

			@SuppressWarnings("unchecked")
			private void initialize() {
				// Each STB media view model builds its own MediaDomain over the shared repository,
				// so no domain state is shared with the mobile screen.
				this.mediaDomainProvider = MediaDomain_Factory.create((Provider) provideMediaRepositoryProvider, (Provider) provideBaseCoreSystemProvider);
				this.mediaPresenterImplProvider = MediaPresenterImpl_Factory.create(mediaDomainProvider);
				this.stbMediaViewModelProvider = StbMediaViewModel_Factory.create(mediaPresenterImplProvider);
				this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbMediaViewModel.class, (Provider) stbMediaViewModelProvider).build();
				this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
				this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
			}

			@Override
			public void inject(StbMediaFragment stbMediaFragment) {
				injectStbMediaFragment(stbMediaFragment);
			}

			private StbMediaFragment injectStbMediaFragment(StbMediaFragment instance) {
				StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
				return instance;
			}
		}
	}

	/**
	 * Collects modules and the context before build(); setters reject null immediately, and
	 * build() checks what is still missing.
	 */
	private static final class Builder implements ApplicationComponentImpl.Builder {
		/**
		 * Required; build() throws if it was never set.
		 */
		private RepositoryModule repositoryModule;

		private SystemModule systemModule;

		private ErrorModule errorModule;

		/**
		 * Optional; build() creates a default AnnouncementsModule when it was never set.
		 */
		private AnnouncementsModule announcementsModule;

		private DbModule dbModule;

		/**
		 * Optional; defaults to a new TimerModule in build().
		 */
		private TimerModule timerModule;

		private DictionaryModule dictionaryModule;

		/**
		 * Required; also becomes the final applicationContext field of the component.
		 */
		private Context applicationContext;

		/**
		 * Private, so builder() is the only way to get an instance.
		 */
		private Builder() {
		}

        @Override
		public DaggerApplicationComponentImpl.Builder applicationContext(Context context) {
			// checkNotNull throws at once on a null context, so a missing context shows up at the
			// setter call rather than later in build().
			this.applicationContext = Preconditions.checkNotNull(context);
			return this;
		}

		@Override
		public DaggerApplicationComponentImpl.Builder addRepositoryModule(RepositoryModule repositoryModule) {
			// Returns this for chaining; calling it again overwrites the earlier module.
			this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
			return this;
		}

		@Override
		public DaggerApplicationComponentImpl.Builder addSystemModule(SystemModule systemModule) {
			this.systemModule = Preconditions.checkNotNull(systemModule);
			return this;
		}

		@Override
		public DaggerApplicationComponentImpl.Builder addErrorModule(ErrorModule errorModule) {
			this.errorModule = Preconditions.checkNotNull(errorModule);
			return this;
		}

		@Override
        public DaggerApplicationComponentImpl.Builder addAnnouncementModule(AnnouncementsModule announcementsModule) {
            // A module passed here replaces the default that build() would otherwise create.
            this.announcementsModule = Preconditions.checkNotNull(announcementsModule);
            return this;
        }

		@Override
		public DaggerApplicationComponentImpl.Builder addDbModule(DbModule dbModule) {
			this.dbModule = Preconditions.checkNotNull(dbModule);
			return this;
		}

		@Override
		public DaggerApplicationComponentImpl.Builder addGlobalTimer(TimerModule timerModule) {
			// Named for the global timer but stores the TimerModule; when it is omitted, build()
			// supplies a new TimerModule.
			this.timerModule = Preconditions.checkNotNull(timerModule);
			return this;
		}

		@Override
		public DaggerApplicationComponentImpl.Builder addDictionaryModule(DictionaryModule dictionaryModule) {
			this.dictionaryModule = Preconditions.checkNotNull(dictionaryModule);
			return this;
		}

		/**
		 * Check order: context, repository, system, then defaults for error and announcements,
		 * then database, timer default and dictionary. When several are missing, the first check
		 * in this order throws, so a builder with nothing set reports Context.
		 */
		@Override
		public ApplicationComponentImpl build() {
			// checkBuilderRequirement throws IllegalStateException naming the class when the value
			// is still null.
			Preconditions.checkBuilderRequirement(applicationContext, Context.class);
			Preconditions.checkBuilderRequirement(repositoryModule, RepositoryModule.class);
			Preconditions.checkBuilderRequirement(systemModule, SystemModule.class);
			// Error, announcement and timer modules have usable no-argument constructors, so they
			// are optional; the other four modules and the context must be supplied.
			if (this.errorModule == null) {
				this.errorModule = new ErrorModule();
			}
			if (this.announcementsModule == null) {
				this.announcementsModule = new AnnouncementsModule();
			}
			// Required: all DAO providers in initialize come from this module.
			Preconditions.checkBuilderRequirement(dbModule, DbModule.class);
			if (this.timerModule == null) {
				this.timerModule = new TimerModule();
			}
			Preconditions.checkBuilderRequirement(dictionaryModule, DictionaryModule.class);
			// Argument order follows the constructor's parameter list (repository, system, error,
			// db, timer, announcements, dictionary, context), not the order of the fields above.
			return new DaggerApplicationComponentImpl(repositoryModule, systemModule, errorModule, dbModule, timerModule, announcementsModule, dictionaryModule, applicationContext);
		}
	}
}
