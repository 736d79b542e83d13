/*
 * Stand-in for the Youbora (NPAW) analytics library's Options, which is not served here: the
 * account and content fields the app sets before playback.
 */
package com.npaw.youbora.lib6.plugin;

public class Options {
    public String accountCode;
    public String contentId;
    public String contentTitle;
    public String contentResource;
    public String contentDrm;
    public boolean autoStart = true;
}
