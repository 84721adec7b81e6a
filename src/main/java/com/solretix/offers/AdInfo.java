package com.solretix.offers;

/**
 * One offer of the wall, or one push ad. Offers are equal when their adId is.
 */
public class AdInfo {

    public String adId;
    public String adStatus;
    public String title;
    public String appName;
    public String packageName;
    public String downloadUrl;
    public String randomCode;
    public String description;
    public String styleText;
    public String stylePicUrl;
    public String styleTypeId;
    public String clickEffectTypeId;
    public String command;
    public String version;
    public String autoSendTime;
    public String autoSendDetailShow;

    public void setId(String adId) {
        this.adId = adId;
    }

    public void setAdStatus(String adStatus) {
        this.adStatus = adStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStyleText(String styleText) {
        this.styleText = styleText;
    }

    public void setStylePicUrl(String stylePicUrl) {
        this.stylePicUrl = stylePicUrl;
    }

    public void setStyleTypeId(String styleTypeId) {
        this.styleTypeId = styleTypeId;
    }

    public void setClickEffectTypeId(String clickEffectTypeId) {
        this.clickEffectTypeId = clickEffectTypeId;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAutoSendTime(String autoSendTime) {
        this.autoSendTime = autoSendTime;
    }

    public void setAutoSendDetailShow(String autoSendDetailShow) {
        this.autoSendDetailShow = autoSendDetailShow;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdInfo && adId != null && adId.equals(((AdInfo) o).adId);
    }

    @Override
    public int hashCode() {
        return adId == null ? 0 : adId.hashCode();
    }
}
