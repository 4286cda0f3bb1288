/*
 * Plain bean for one update offer, filled through setters. updateType chooses between link and
 * jumpLink, and upgradeMethod decides whether the dialog can be dismissed. Title and content are
 * what the dialog shows, and versionName and versionCode describe the new version.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * A new version as the game's native code hands it to UpdateManger: the dialog's title and
 * content, the package's link, or the page to jump to, and how to update.
 */
public class UpdateInfoDate {
    private String title;
    private String content;
    /** The package to download (updateType 1). */
    private String link;
    /** The page to open instead (updateType 2); a TapTap link opens the TapTap app. */
    private String jumpLink;
    private String versionName;
    private int versionCode;
    /** 1 downloads and installs the package, 2 opens jumpLink. */
    private int updateType;
    /** 1 optional (the dialog can be cancelled), otherwise forced. */
    private int upgradeMethod;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getJumpLink() {
        return jumpLink;
    }

    public void setJumpLink(String jumpLink) {
        this.jumpLink = jumpLink;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public int getUpgradeMethod() {
        return upgradeMethod;
    }

    public void setUpgradeMethod(int upgradeMethod) {
        this.upgradeMethod = upgradeMethod;
    }
}
