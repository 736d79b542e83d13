/*
 * Dagger module that maps the login presenter and repository interfaces onto their
 * implementations, each kept once per component. Those implementations must themselves be
 * obtainable from the graph.
 */
package com.tordanor.android.di.login

import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_ui.presenter.LoginPresenter
import com.tordanor.android.login_ui.presenter.LoginPresenterImpl
import com.tordanor.android.repository.login.repository.LoginRepositoryImpl

import dagger.Binds
import dagger.Module

@Module
interface LoginModule {

    @TordanorApplication
    @Binds
    fun provideLoginPresenter(loginPresenter: LoginPresenterImpl): LoginPresenter

    @TordanorApplication
    @Binds
    fun provideLoginRepository(loginRepositoryImpl: LoginRepositoryImpl): LoginRepository

}
