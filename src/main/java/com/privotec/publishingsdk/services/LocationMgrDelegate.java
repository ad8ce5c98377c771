package com.privotec.publishingsdk.services;

/**
 * The app's side of the interstitial locations: it shows the mute alert.
 */
public interface LocationMgrDelegate {
    void displayMuteAlert(String title, String okButtonTitle, String dontShowAgainButtonTitle, String content,
            String muteId);
}
