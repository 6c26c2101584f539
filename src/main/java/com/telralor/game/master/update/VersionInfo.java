/*
 * Gson maps an update-check JSON object onto these public fields by their serialized names;
 * UpdateChecker compares versionCode with the installed code.
 */
package com.telralor.game.master.update;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("updateType")
    public int updateType;  // 更新类型
    @SerializedName("version")
    public String version;  // 版本号
    @SerializedName("versionCode")
    public int versionCode;  // 版本号（数字）
    @SerializedName("updateUrl")
    public String updateUrl;  // 更新地址;
    @SerializedName("updateDescription")
    public String updateDescription;  // 更新描述;
}
