// Stand-in for the ShareSDK platform API: a share target that keeps what it was asked to share
// and reports the share as completed to its listener.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
    public static final int ACTION_FOLLOWING_USER = 6;
    public static final int ACTION_TIMELINE = 7;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private PlatformActionListener listener;
    private ShareParams lastShareParams;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        lastShareParams = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** The params of the last share, or null. */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setImageData(android.graphics.Bitmap imageData) {
            params.put("imageData", imageData);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        /** Every value set so far, keyed by the setter's name without "set" (e.g. "titleUrl"). */
        public HashMap<String, Object> toMap() {
            return new HashMap<>(params);
        }
    }
}
