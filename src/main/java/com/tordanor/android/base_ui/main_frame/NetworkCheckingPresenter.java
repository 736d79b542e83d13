/*
 * The lost-network flow behind the no-network overlay: checks the connection to the server (with
 * a count of tries), publishes the overlay's state and resumes work once the server answers.
 * Written in Java so that callers may read its getters as properties.
 */
package com.tordanor.android.base_ui.main_frame;

import androidx.lifecycle.LiveData;

import com.tordanor.android.base_ui.common.OutSideEventManager;

import java.net.URL;

public interface NetworkCheckingPresenter extends NetworkConnectionRequest {

    /**
     * The overlay's states: hidden, checking, no connection, success shown, and back to work
     * (reloading the current screen's data).
     */
    enum WaitNetworkScreenState {
        HIDED,
        CONNECT_CHECKING,
        CONNECT_ABSENT,
        CONNECT_SHOW_CHECK_SUCCESSFUL,
        RESUME_TO_WORK_WITH_REFRESH_DATA
    }

    void onReceiveOutSideEventListener(OutSideEventManager outSideEventManager);

    URL getServerUrl();

    String getServerHost();

    LiveData<WaitNetworkScreenState> getNetworkConnectionState();

    void onConnectionDetailsContinueWorking();

    void recreateApiMechanism();

    boolean isCheckingConnectInBackground();

    void setCheckingConnectInBackground(boolean isCheckingConnectInBackground);

    void startConnectionChecking();

    void cancelConnectionChecking();

    int getConnectionTryingCount();

    void increaseConnectionTryingCount();

    void clearConnectionTryingCount();
}
