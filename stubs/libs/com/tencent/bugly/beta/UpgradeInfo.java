// Stand-in for Bugly's upgrade description (no upgrade is ever offered here, so none is created).
package com.tencent.bugly.beta;

public class UpgradeInfo {

    public String versionName;
    /** 安装包大小（字节） */
    public long fileSize;
    /** 发布时间（毫秒） */
    public long publishTime;
}
