// Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushTextMessage (SDK not served).
// One pushed message: title, content and the custom content (a JSON string); missing parts read as "".
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.customContent = customContent == null ? "" : customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
