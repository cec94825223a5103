package cn.galbelor.gifgif.account;

import android.content.SharedPreferences;

import com.alibaba.fastjson.annotation.JSONField;

import cn.galbelor.gifgif.utils.SharedHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息
 */
public class Account {


    private static final String PREFS_KEY = "AccountData";

    /**
     * uid。为-1时表示没登录
     */
    @JSONField(name = "id")
    public long id = -1;

    /**
     * 个人信息的url
     */
    @JSONField(name = "url")
    public String url = "";

    /**
     * 访问令牌
     */
    @JSONField(name = "token")
    public String token = "";

    /**
     * 昵称
     */
    @JSONField(name = "name")
    public String name = "";


    @JSONField(name = "new")
    public int isNew;


    @JSONField(name = "post_cnt")
    public int postCount;

    @JSONField(name = "like_cnt")
    public int likeCount;

    @JSONField(name = "badge")
    public int badge;


    /**
     * A new instance reflects whatever was last saved to prefs.
     */
    public Account() {
        loadFromPrefs();
    }

    /**
     * Only id, url, token and name are persisted. The counts, badge and isNew keep their defaults.
     * A stored object without "id" loads id as 0, not -1.
     */
    private void loadFromPrefs() {
        SharedPreferences prefs = SharedHolder.getPrefs();
        String data = prefs.getString(PREFS_KEY, null);
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                this.id = json.optLong("id");
                this.url = json.optString("url");
                this.token = json.optString("token");
                this.name = json.optString("name");

            } catch (JSONException e) {
            }
        }
    }


    /**
     * Resets the fields to the logged-out state and persists it immediately.
     */
    public void clear() {
        id = -1L;
        url = "";
        token = "";
        name = "";
        saveToPrefs();
    }

    public void saveToPrefs() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("url", this.url);
            json.put("token", this.token);
            json.put("name", this.name);
        } catch (JSONException e) {

            // 永远不会发生
        }

        SharedPreferences.Editor editor = SharedHolder.getPrefs().edit();
        editor.putString(PREFS_KEY, json.toString());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public String getToken() {
        return token;
    }

    public long getId() {
        return id;
    }

    /**
     * Only -1 means logged out. Any other value, including 0, counts as logged in.
     */
    public boolean isLoggedIn() {
        return id != -1;
    }

    public void logout() {
        clear();
    }

    public boolean canPublish() {
        return isLoggedIn();
    }

    /**
     * No screen turns push off.
     */
    public boolean isPushEnabled() {
        return true;
    }
}
