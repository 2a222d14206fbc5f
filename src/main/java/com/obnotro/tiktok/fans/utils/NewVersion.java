package com.obnotro.tiktok.fans.utils;

/**
 * Upgrade notice sent with the config: whether the app must upgrade, the dialog text and the
 * store link.
 */
public class NewVersion {
    public boolean mustUpgrade;
    public String upgradeTitle;
    public String upgradeContent;
    public String upgradeUrl;

    public boolean isMustUpgrade() {
        return mustUpgrade;
    }

    public String getUpgradeTitle() {
        return upgradeTitle;
    }

    public String getUpgradeContent() {
        return upgradeContent;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }
}
