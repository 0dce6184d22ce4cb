// Stand-in for the ShareSDK QZone platform: only its name constant.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
