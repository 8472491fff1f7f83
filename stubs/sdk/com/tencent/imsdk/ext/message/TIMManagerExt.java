// Stand-in for the Tencent IM SDK message extension (com.tencent.imsdk.ext.message): the conversation list.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;

import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt INSTANCE = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return INSTANCE;
    }

    /** The conversations opened since login. */
    public List<TIMConversation> getConversationList() {
        return TIMManager.getInstance().getConversations();
    }
}
