/*
 * Shared error stream: presenters post a failed DataResult, and the main-frame activity observes it
 * to start a background re-login or open the error screen. A second stream carries the errors of
 * the account creation form, which that form shows itself. Each pair of getters returns the same
 * LiveData. Written in Java so that results of any data type can be posted to it.
 */
package com.tordanor.android.base_ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.tordanor.android.base_core.domain.DataResult;

public class ErrorProcessing {

    private final MutableLiveData<DataResult<Object>> errorLiveData = new MutableLiveData<>();

    public MutableLiveData<DataResult<Object>> getErrorDataForPost() {
        return errorLiveData;
    }

    public LiveData<DataResult<Object>> getErrorDataForObserve() {
        return errorLiveData;
    }

    private final MutableLiveData<DataResult<Object>> createProfileErrorLiveData = new MutableLiveData<>();

    public MutableLiveData<DataResult<Object>> getCreateProfileErrorDataForPost() {
        return createProfileErrorLiveData;
    }

    public LiveData<DataResult<Object>> getCreateProfileErrorDataForObserve() {
        return createProfileErrorLiveData;
    }
}
