package qsbk.app.werewolf.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播流地址消息
 */
public class StreamAddressMessage extends BaseMessage {

    /**
     * 推流地址
     */
    @JsonProperty("p")
    public String push;

    /**
     * 拉流地址
     */
    @JsonProperty("f")
    public List<String> pull;

    /**
     * pull地址模板
     */
    @JsonProperty("m")
    public String pullTemplate;

    @JsonIgnore
    public List<String> getPullAddresses() {
        // Returns null when pull is null or the template is null or empty, so callers must handle
        // null.
        if (pull == null || TextUtils.isEmpty(pullTemplate)) {
            return null;
        }

        // 用模板替换 "$" 生成完整地址
        List<String> addresses = new ArrayList<>(pull);
        for (int i = 0; i < pull.size(); i++) {
            // Fills a new list and leaves pull as received, so a second call gives the same
            // addresses; every "$" is replaced, e.g. template "a/$/b" with entry "x" gives "a/x/b".
            addresses.set(i, pullTemplate.replace("$", pull.get(i)));
        }

        return addresses;
    }

    @JsonIgnore
    public String getPushAddress() {
        return push;
    }
}
