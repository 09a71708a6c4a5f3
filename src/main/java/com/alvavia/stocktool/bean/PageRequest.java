package com.alvavia.stocktool.bean;

/**
 * Plain holder with no validation. version and forcedUpgrade start at 0, and upgradePoint and
 * apkUrl start as null until set. Any value is accepted.
 */
public class PageRequest {

    private int version;

    private int forcedUpgrade;

    private String upgradePoint;

    private String apkUrl;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getForcedUpgrade() {
        return forcedUpgrade;
    }

    public void setForcedUpgrade(int forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
    }

    public String getUpgradePoint() {
        return upgradePoint;
    }

    public void setUpgradePoint(String upgradePoint) {
        this.upgradePoint = upgradePoint;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
}
