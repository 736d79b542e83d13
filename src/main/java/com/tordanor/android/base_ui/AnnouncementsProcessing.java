/*
 * Shared announcement streams: the network layer posts true when a response says new announcements
 * wait, the main frame then loads them and posts the list, and the activity shows them in a dialog.
 * Each pair of getters returns the same LiveData.
 */
package com.tordanor.android.base_ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.tordanor.android.base_core.domain.DataResult;
import com.tordanor.android.base_core.domain.announcement.AnnouncementList;

public class AnnouncementsProcessing {

    private final MutableLiveData<DataResult<AnnouncementList>> announcementsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> announcementsComesLiveData = new MutableLiveData<>();

    public MutableLiveData<DataResult<AnnouncementList>> getAnnouncementsDataForPost() {
        return announcementsLiveData;
    }

    public LiveData<DataResult<AnnouncementList>> getAnnouncementsDataForObserve() {
        return announcementsLiveData;
    }

    public MutableLiveData<Boolean> getAnnouncementsDataComesForPost() {
        return announcementsComesLiveData;
    }

    public LiveData<Boolean> getAnnouncementsDataComesForObserve() {
        return announcementsComesLiveData;
    }
}
