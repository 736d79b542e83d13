/*
 * Stand-in for the Youbora (NPAW) analytics library's Options, which is not served here: the
 * account, content, user, network and device fields the app sets for its analytics.
 */
package com.npaw.youbora.lib6.plugin;

public class Options {
    public String accountCode;
    public String contentId;
    public String contentTitle;
    public String contentResource;
    public String contentDrm;
    public String contentPackage;
    public boolean autoStart = true;
    public boolean parseCdnNode;
    public boolean parseCdnSwitchHeader;
    public String userAnonymousId;
    public String username;
    public String networkIP;
    public String networkIsp;
    public String deviceId;
    public String appReleaseVersion;
    private boolean parseManifest;
    private String deviceModel;

    public boolean isParseManifest() {
        return parseManifest;
    }

    public void setParseManifest(boolean parseManifest) {
        this.parseManifest = parseManifest;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
