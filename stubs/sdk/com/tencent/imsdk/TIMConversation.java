// Stand-in for the Tencent IM SDK (com.tencent.imsdk): one conversation with a peer. It holds the messages
// last fetched from the stand-in server (GET /v1/im/messages) and the read mark (/v1/im/read); TIMConversationExt
// delegates its paging, unread count and read mark here.
package com.tencent.imsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final String peer;
    private List<TIMMessage> messages = new ArrayList<>(); // newest first
    private volatile long readSeq;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    /** Up to count messages older than last (null = from the newest), newest first. */
    public void getMessage(final int count, final TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        TIMManager.run(() -> {
            String me = TIMManager.getInstance().getLoginUser();
            if (me.isEmpty()) {
                TIMManager.post(() -> cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
                return;
            }
            final JSONObject r = TIMManager.http("GET", "/v1/im/messages",
                    "identifier=" + TIMManager.enc(me) + "&peer=" + TIMManager.enc(peer));
            final int err = r.optInt("err", -1);
            final List<TIMMessage> page = new ArrayList<>();
            if (err == 0) {
                JSONArray a = r.optJSONArray("messages");
                List<TIMMessage> all = new ArrayList<>();
                for (int i = a == null ? -1 : a.length() - 1; i >= 0; i--) {
                    JSONObject m = a.optJSONObject(i);
                    all.add(new TIMMessage(m.optLong("seq"), m.optLong("time"), new TIMCustomElem(m.optString("data"))));
                }
                synchronized (this) {
                    messages = all;
                    readSeq = Math.max(readSeq, r.optLong("read_seq"));
                }
                for (TIMMessage m : all) {
                    if (page.size() < count && (last == null || m.seq < last.seq)) {
                        page.add(m);
                    }
                }
            }
            TIMManager.post(() -> {
                if (err == 0) {
                    cb.onSuccess(page);
                } else {
                    cb.onError(err, r.optString("msg"));
                }
            });
        });
    }

    /** Messages of the last fetch newer than the read mark. */
    public synchronized long getUnreadMessageNum() {
        long n = 0;
        for (TIMMessage m : messages) {
            if (m.seq > readSeq) {
                n++;
            }
        }
        return n;
    }

    /** Marks read up to msg (null = all fetched). */
    public void setReadMessage(final TIMMessage msg, final TIMCallBack cb) {
        TIMManager.run(() -> {
            final long seq;
            synchronized (this) {
                seq = msg != null ? msg.seq : messages.isEmpty() ? 0 : messages.get(0).seq;
            }
            String me = TIMManager.getInstance().getLoginUser();
            final JSONObject r = me.isEmpty() ? new JSONObject() : TIMManager.http("POST", "/v1/im/read",
                    "identifier=" + TIMManager.enc(me) + "&peer=" + TIMManager.enc(peer) + "&seq=" + seq);
            final int err = me.isEmpty() ? TIMManager.ERR_NOT_LOGGED_IN : r.optInt("err", -1);
            if (err == 0) {
                synchronized (this) {
                    readSeq = Math.max(readSeq, seq);
                }
            }
            if (cb != null) {
                TIMManager.post(() -> {
                    if (err == 0) {
                        cb.onSuccess();
                    } else {
                        cb.onError(err, r.optString("msg", "not logged in"));
                    }
                });
            }
        });
    }
}
