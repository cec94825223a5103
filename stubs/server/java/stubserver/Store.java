// Stand-in for the app's backend (replacement server): the state it keeps in memory and the logic of
// every endpoint. Identity comes from the request's token (a user) or h_did (a device).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Store {
    /** Page size where a request names none. */
    public static final int DEFAULT_CNT = 20;
    public static final int ERR_BAD_REQUEST = -1, ERR_LOGIN = -1001, ERR_INPUT = -1002, ERR_FORBIDDEN = -1003;
    public static final int ERR_NO_FACE = -2001, ERR_POST_GONE = -3002, ERR_NOT_FOUND = -4004;

    /** An error answered as HTTP 200 with errcode/ret = code and errorMsg. */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class User {
        public int id;
        public String token, loginType, loginKey, passwordHash, name;
        /** A media file name or an absolute URL; null = the default avatar. */
        public String avatar;
        public long created = System.currentTimeMillis();
    }

    public static final class Media {
        public int id, uploader, grey, swap, pos, font = 1, vib, color = 1, border = 1;
        public int views, shares, downloads, collects;
        public String file, still, kind = "library", text = "";
        public float size = 60, scale = 1;
        public List<String> tags = new ArrayList<>();
        public JSONArray identInfo;
        public long created = System.currentTimeMillis();

        public int hot() {
            return views + shares + downloads + collects;
        }
    }

    public static final class Pack {
        public int id, category, cover;
        public String name;
        public List<Integer> gifs = new ArrayList<>();
        public int favCount;
    }

    public static final class Category {
        public int id, icon;
        public String name;
    }

    public static final class Post {
        public int id, uid, sourcePid, favCnt;
        public String desc;
        public List<Integer> imgs = new ArrayList<>();
        public long created = System.currentTimeMillis();
        public boolean deleted;
    }

    public static final class Message {
        public int id, toUid, type;
        public String title, text;
        public long ct = System.currentTimeMillis() / 1000;
        public JSONObject data = new JSONObject();
        public boolean read;
    }

    private final File mediaDir;
    private final String mediaBase;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Media> media = new LinkedHashMap<>();
    final Map<Integer, Pack> packs = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, String> fonts = new TreeMap<>();
    final List<String> hotWords = new ArrayList<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Integer, Set<String>> likes = new HashMap<>(), packFavs = new HashMap<>();
    private final Map<String, String> pushBindings = new LinkedHashMap<>();
    private final List<JSONObject> pingbacks = new ArrayList<>();
    private final List<String> searches = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1, nextMedia = 1, nextPost = 1, nextMessage = 1000001; // message ids never meet post ids
    /** The requester of the request being handled (handle() is synchronized). */
    private User me;
    private String actor, did;

    Store(File mediaDir, String publicBase) {
        this.mediaDir = mediaDir;
        this.mediaBase = publicBase + "/media/";
    }

    // ---- requests ----

    /** Answers one API request; null when the endpoint is unknown. */
    synchronized JSONObject handle(String endpoint, JSONObject q, byte[] img) {
        me = userByToken(q.getString("token"));
        did = q.getString("h_did");
        actor = me != null ? "u:" + me.id : "d:" + did;
        JSONObject r = new JSONObject();
        switch (endpoint) {
            case "post/feed/v1/list":
                r = gifPage(library(HOT), q, 30, null);
                break;
            case "search/tag":
                r = search(q);
                break;
            case "search/hot_words":
                r = hotWords();
                break;
            case "post/feed/v1/all_packs":
            case "post/feed/v1/packages":
                r = packages(q, endpoint.endsWith("all_packs"));
                break;
            case "post/feed/v1/pack_detail": {
                Pack p = found(packs.get(q.getIntValue("pid")), "表情包不存在");
                List<Media> gifs = new ArrayList<>();
                for (int id : p.gifs) {
                    gifs.add(media.get(id));
                }
                r = gifPage(gifs, q, 30, p.name);
                break;
            }
            case "post/feed/v1/swap_list": {
                List<Media> templates = new ArrayList<>();
                for (Media m : library(BY_ID)) {
                    if (m.swap != 0 && m.grey == q.getIntValue("grey")) {
                        templates.add(m);
                    }
                }
                r = gifPage(templates, q, 30, null);
                break;
            }
            case "post/feed/v1/detail":
            case "post/feed/v1/rec_list":
                r = details(q, endpoint.endsWith("detail"));
                break;
            case "post/feed/v1/font": {
                String file = fonts.get(q.getIntValue("id"));
                found(file != null && new File(mediaDir, file).isFile() ? file : null, "字体不存在");
                r.put("url", url(file));
                break;
            }
            case "post/feed/v1/upload":
            case "post/feed/v1/upload_face": {
                BufferedImage image = MediaFiles.decode(img);
                if (image == null) {
                    throw new ApiError(ERR_NO_FACE, "未检测到人脸");
                }
                int w = image.getWidth(), h = image.getHeight();
                r = endpoint.endsWith("upload") ? MediaFiles.face(w, h, q.getIntValue("grey"))
                        : obj("general", MediaFiles.face(w, h, 0), "grey", MediaFiles.face(w, h, 1));
                break;
            }
            case "post/feed/v1/upload_img":
                r = gifItem(upload(img, q.getString("from")), "");
                break;
            case "post/feed/v1/create_post":
                r = createPost(q);
                break;
            case "post/feed/v1/posts":
            case "post/feed/v1/my_posts": {
                int uid = endpoint.endsWith("my_posts") ? login().id : 0;
                List<Post> list = new ArrayList<>();
                for (Post p : posts.values()) {
                    if (visible(p) && (uid == 0 || p.uid == uid)) {
                        list.add(0, p);
                    }
                }
                r.put("list", topics(page(list, q, 10, r)));
                break;
            }
            case "post/feed/v1/post_detail":
                r = postDetail(q);
                break;
            case "post/feed/v1/like_post":
                toggle(likes, livePost(q.getIntValue("id")).id, q.getIntValue("like") != 0);
                break;
            case "post/feed/v1/del_post": {
                // the message list deletes through the same path, with a message id
                if (messages.removeIf(m -> m.id == q.getIntValue("id") && me != null && m.toUid == me.id)) {
                    break;
                }
                Post p = livePost(q.getIntValue("id"));
                if (p.uid != login().id) {
                    throw new ApiError(ERR_FORBIDDEN, "只能删除自己的图帖");
                }
                p.deleted = true;
                break;
            }
            case "post/feed/v1/fav_package": {
                Pack p = found(packs.get(q.getIntValue("id")), "表情包不存在");
                p.favCount = toggle(packFavs, p.id, q.getIntValue("fav") != 0);
                break;
            }
            case "post/feed/v1/open_login":
                r = openLogin(q);
                break;
            case "post/feed/v1/edit_user":
                r = editUser(q);
                break;
            case "post/feed/v1/user_extra":
                r = account(login());
                break;
            case "push/bind":
            case "push/unbind": {
                String cid = q.getString("cid");
                if (notEmpty(cid) && endpoint.endsWith("unbind")) {
                    pushBindings.remove(cid);
                } else if (notEmpty(cid)) {
                    pushBindings.put(cid, actor);
                }
                break;
            }
            case "push/hist":
                r = history(q);
                break;
            case "post/feed/v1/get_badge":
                r.put("cnt", me == null ? 0 : unreadCount(me.id, 0));
                break;
            case "post/feed/v1/pingback":
                pingback(q, System.currentTimeMillis());
                break;
            case "post/feed/v1/batch_pingback": {
                JSONArray data = q.getJSONArray("data");
                for (int i = 0; data != null && i < data.size(); i++) {
                    pingback(data.getJSONObject(i), data.getJSONObject(i).getLongValue("time"));
                }
                break;
            }
            case "sns/oauth2/access_token":
                r = weixinToken(q);
                break;
            default:
                return null;
        }
        r.put("errcode", 0);
        r.put("ret", 0);
        return r;
    }

    private static final Comparator<Media> BY_ID = (a, b) -> Integer.compare(a.id, b.id);
    private static final Comparator<Media> HOT = (a, b) -> a.hot() != b.hot() ? Integer.compare(b.hot(), a.hot()) : Integer.compare(b.id, a.id);

    private List<Media> library(Comparator<Media> order) {
        List<Media> list = new ArrayList<>();
        for (Media m : media.values()) {
            if (m.kind.equals("library")) {
                list.add(m);
            }
        }
        Collections.sort(list, order);
        return list;
    }

    /** Cuts a page: offset = request offset + items returned, cnt echoes the request, more while items remain. */
    private static <T> List<T> page(List<T> all, JSONObject q, int defaultCnt, JSONObject r) {
        int cnt = q.getIntValue("cnt") > 0 ? q.getIntValue("cnt") : defaultCnt;
        int offset = Math.max(0, q.getIntValue("offset")), from = Math.min(offset, all.size());
        List<T> page = new ArrayList<>(all.subList(from, Math.min(all.size(), from + cnt)));
        r.put("offset", offset + page.size());
        r.put("cnt", cnt);
        r.put("more", offset + page.size() < all.size() ? 1 : 0);
        return page;
    }

    private JSONObject gifPage(List<Media> all, JSONObject q, int defaultCnt, String label) {
        JSONObject r = new JSONObject();
        JSONArray list = new JSONArray();
        for (Media m : page(all, q, defaultCnt, r)) {
            list.add(gifItem(m, label));
        }
        r.put("list", list);
        return r;
    }

    private JSONObject search(JSONObject q) {
        String text = q.getString("text") == null ? "" : q.getString("text").trim();
        List<Media> hits = new ArrayList<>();
        if (!text.isEmpty()) {
            searches.add(text);
            for (Media m : library(BY_ID)) {
                boolean hit = false;
                for (String tag : m.tags) {
                    hit |= tag.contains(text);
                }
                for (Pack p : packs.values()) {
                    hit |= p.gifs.contains(m.id) && p.name.contains(text);
                }
                if (hit) {
                    hits.add(m);
                }
            }
        }
        return gifPage(hits, q, 45, null);
    }

    private JSONObject hotWords() {
        List<String> words = new ArrayList<>(hotWords);
        Collections.sort(words, (a, b) -> Integer.compare(Collections.frequency(searches, b), Collections.frequency(searches, a)));
        JSONObject r = new JSONObject();
        r.put("list", words);
        return r;
    }

    private JSONObject packages(JSONObject q, boolean all) {
        if (!all) {
            found(categories.get(q.getIntValue("cid")), "分类不存在");
        }
        List<Pack> list = new ArrayList<>();
        for (Pack p : packs.values()) {
            if (all || p.category == q.getIntValue("cid")) {
                list.add(p);
            }
        }
        JSONObject r = new JSONObject();
        JSONArray items = new JSONArray(), cates = new JSONArray();
        for (Pack p : page(list, q, 15, r)) {
            items.add(coverItem(p.id, media.get(p.cover), p.name));
        }
        for (Category c : categories.values()) {
            if (all && q.getIntValue("offset") <= 0) {
                cates.add(coverItem(c.id, media.get(c.icon), c.name));
            }
        }
        r.put("list", items);
        r.put("cates", cates);
        return r;
    }

    /** detail: the requested GIF's detail, then the first page of related ones; rec_list: a page of related ones. */
    private JSONObject details(JSONObject q, boolean withHead) {
        Media head = media.get(q.getIntValue("img_id"));
        String url = q.getString("url") == null ? "" : q.getString("url").replaceAll("\\?.*", "");
        for (Media m : media.values()) {
            head = head == null && url.equals(url(m.file)) ? m : head;
        }
        JSONObject r = new JSONObject();
        JSONArray list = new JSONArray();
        if (withHead && head != null) {
            list.add(detail(head));
        }
        for (Media m : page(related(head, q.getIntValue("grey")), withHead ? new JSONObject() : q, DEFAULT_CNT, r)) {
            list.add(detail(m));
        }
        r.put("list", list);
        r.put("recGifDetailJson", list);
        r.put("count", r.get("cnt"));
        return r;
    }

    /** Library media of the same grey: sharing a package or a tag with the item first, then by hot. */
    private List<Media> related(Media item, int grey) {
        final Set<Integer> near = new HashSet<>();
        for (Media m : media.values()) {
            for (Pack p : packs.values()) {
                if (item != null && p.gifs.contains(item.id) && p.gifs.contains(m.id)) {
                    near.add(m.id);
                }
            }
            if (item != null && !Collections.disjoint(item.tags, m.tags)) {
                near.add(m.id);
            }
        }
        List<Media> list = new ArrayList<>();
        for (Media m : library(HOT)) {
            if (m != item && m.grey == grey) {
                list.add(m);
            }
        }
        Collections.sort(list, (a, b) -> Boolean.compare(!near.contains(a.id), !near.contains(b.id)));
        return list;
    }

    private Media upload(byte[] img, String from) {
        User user = login();
        String ext = img == null ? null : MediaFiles.extension(img);
        if (ext == null || MediaFiles.decode(img) == null) {
            throw new ApiError(ERR_INPUT, "图片无法识别");
        }
        Media m = new Media();
        m.id = nextMedia++;
        m.file = "u" + m.id + "." + ext;
        m.kind = "avatar".equals(from) ? "avatar" : "post_img";
        m.uploader = user.id;
        try {
            Files.write(new File(mediaDir, m.file).toPath(), img);
            m.still = MediaFiles.writeStill(mediaDir, m.file);
        } catch (IOException e) {
            throw new ApiError(ERR_INPUT, "图片保存失败: " + e.getMessage());
        }
        media.put(m.id, m);
        if (m.kind.equals("avatar")) {
            user.avatar = m.file;
        }
        return m;
    }

    private JSONObject createPost(JSONObject q) {
        User user = login();
        String desc = q.getString("desc") == null ? "" : q.getString("desc");
        JSONArray ids = q.getJSONArray("ids");
        if (desc.length() > 200 || ids == null || ids.isEmpty() || ids.size() > 9) {
            throw new ApiError(ERR_INPUT, "图帖需要1-9张图、200字以内");
        }
        List<Integer> imgs = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Media m = media.get(ids.getIntValue(i));
            if (m == null || m.uploader != user.id) {
                throw new ApiError(ERR_INPUT, "图片不存在: " + ids.get(i));
            }
            imgs.add(m.id);
        }
        Post parent = q.getIntValue("pid") == 0 ? null : livePost(q.getIntValue("pid"));
        if (parent != null && parent.sourcePid != 0) {
            parent = livePost(parent.sourcePid);
        }
        return topic(addPost(0, user.id, desc, imgs, parent == null ? 0 : parent.id));
    }

    private JSONObject postDetail(JSONObject q) {
        Post post = livePost(q.getIntValue("id"));
        List<Post> replies = replies(post.id);
        Post shown = posts.get(q.getIntValue("reply_id"));
        if (shown != null && replies.remove(shown)) {
            replies.add(0, shown);
        }
        JSONObject r = new JSONObject();
        JSONArray list = topics(page(replies, q, DEFAULT_CNT, r));
        if (q.getIntValue("reply_only") == 0) {
            list.add(0, topic(post));
        }
        r.put("list", list);
        return r;
    }

    private JSONObject openLogin(JSONObject q) {
        String type = q.getString("type"), openid = q.getString("openid"), code = q.getString("code");
        String phone = q.getString("phone"), password = q.getString("password");
        String key = notEmpty(openid) ? "open:" + type + ":" + openid : notEmpty(code) ? "code:" + type + ":" + code
                : notEmpty(phone) ? "phone:" + phone : null;
        if (key == null) {
            throw new ApiError(ERR_INPUT, "缺少登录凭据");
        }
        User user = null;
        for (User u : users.values()) {
            user = key.equals(u.loginKey) ? u : user;
        }
        boolean created = user == null;
        if (created) {
            JSONObject info = null;
            try {
                info = JSON.parseObject(q.getString("user_info"));
            } catch (RuntimeException notJson) {
                // user_info is not JSON: default name, no avatar
            }
            user = new User();
            user.loginKey = key;
            user.loginType = type;
            user.passwordHash = phone == null ? null : sha256(String.valueOf(password));
            user.name = first(info, "nickname", "nickName", "screen_name", "name");
            user.avatar = first(info, "headimgurl", "figureurl_qq_2", "figureurl_qq_1", "avatar_large", "avatar");
            addUser(user);
            user.name = user.name == null ? "用户" + user.id : user.name;
        } else if (user.passwordHash != null && !user.passwordHash.equals(sha256(String.valueOf(password)))) {
            throw new ApiError(ERR_INPUT, "密码错误");
        }
        JSONObject r = account(user);
        r.put("new", created ? 1 : 0);
        return r;
    }

    private JSONObject editUser(JSONObject q) {
        User user = login();
        String name = q.getString("name");
        if (name != null && (name.trim().isEmpty() || name.trim().length() > 10)) {
            throw new ApiError(ERR_INPUT, "昵称需要1-10个字");
        }
        if (q.getIntValue("img_id") > 0) {
            user.avatar = found(media.get(q.getIntValue("img_id")), "图片不存在").file;
        }
        user.name = name == null ? user.name : name.trim();
        return account(user);
    }

    private JSONObject history(JSONObject q) {
        User user = login();
        int type = q.getIntValue("type");
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.toUid == user.id && m.type == type) {
                list.add(0, m);
            }
        }
        JSONObject r = new JSONObject();
        r.put("sys_badge", unreadCount(user.id, 1));
        r.put("type", type);
        JSONArray items = new JSONArray();
        for (Message m : page(list, q, DEFAULT_CNT, r)) {
            items.add(obj("id", m.id, "title", m.title, "text", m.text, "ct", m.ct, "type", m.type, "data", m.data));
        }
        for (Message m : list) {
            m.read = true;
        }
        r.put("list", items);
        return r;
    }

    private void pingback(JSONObject p, long time) {
        JSONObject entry = new JSONObject();
        for (String key : new String[]{"id", "type", "text", "from", "grey", "swap"}) {
            entry.put(key, p.get(key));
        }
        entry.put("time", time);
        entry.put("uid", me == null ? -1 : me.id);
        entry.put("h_did", did);
        pingbacks.add(entry);
        int type = p.getIntValue("type");
        Post post = posts.get(p.getIntValue("id"));
        Media m = media.get(p.getIntValue("id"));
        if ("post".equals(p.getString("from"))) {
            if (post != null && type == 0) {
                post.favCnt++;
            }
        } else if (m != null) {
            m.collects += type == 0 ? 1 : 0;
            m.shares += type == 1 || type == 2 ? 1 : 0;
            m.downloads += type == 3 ? 1 : 0;
            m.views += type == 4 ? 1 : 0;
        }
    }

    /** WeChat's OAuth token endpoint, answered from the code alone (openid stable per code). */
    private JSONObject weixinToken(JSONObject q) {
        // Any non-empty code, or failing that the url field, is accepted here, and appid and
        // secret are never checked, whereas WeChat's own endpoint checks appid and secret and
        // rejects a code it did not issue or one already used. Every token and the openid come
        // from the SHA-256 of the code, so the same code always gives the same openid. For
        // example, the openid is "o" plus the first 27 hex digits of that hash.
        String code = notEmpty(q.getString("code")) ? q.getString("code") : q.getString("url");
        if (!notEmpty(code)) {
            throw new ApiError(ERR_INPUT, "invalid code");
        }
        String hash = sha256(code);
        return obj("access_token", "at" + hash.substring(0, 32), "expires_in", 7200, "refresh_token", "rt" + hash.substring(32),
                "openid", "o" + hash.substring(0, 27), "scope", "snsapi_userinfo");
    }

    // ---- shapes ----

    private JSONObject gifItem(Media m, String label) {
        JSONObject item = coverItem(m.id, m, label != null ? label : label(m));
        item.putAll(obj("swap", m.swap, "hot", m.hot(), "scale", m.scale));
        if (m.swap != 0) {
            item.put("ident_info", m.identInfo);
        }
        return item;
    }

    private JSONObject coverItem(int id, Media picture, String text) {
        return obj("id", id, "url", url(picture.file), "share_url", url(picture.file), "first_url", url(picture.still), "text", text);
    }

    private String label(Media m) {
        for (Pack p : packs.values()) {
            if (p.gifs.contains(m.id)) {
                return p.name;
            }
        }
        return m.tags.isEmpty() ? "" : m.tags.get(0);
    }

    private JSONObject detail(Media m) {
        JSONObject d = gifItem(m, null);
        d.putAll(obj("status", 0, "text", m.text, "pos", m.pos, "size", m.size, "font", m.font, "vib", m.vib,
                "color", m.color, "border", m.border));
        return d;
    }

    private JSONArray topics(List<Post> list) {
        JSONArray items = new JSONArray();
        for (Post p : list) {
            items.add(topic(p));
        }
        return items;
    }

    private JSONObject topic(Post p) {
        User author = users.get(p.uid);
        JSONArray imgs = new JSONArray();
        for (int id : p.imgs) {
            imgs.add(gifItem(media.get(id), ""));
        }
        return obj("id", p.id, "ret", 0, "uid", p.uid, "me", me != null && me.id == p.uid ? 1 : 0, "uname", author.name,
                "uavatar", avatarUrl(author), "desc", p.desc, "imgs", imgs, "fav_cnt", p.favCnt, "like_cnt", likeCount(p.id),
                "reply_cnt", replies(p.id).size(), "source_pid", p.sourcePid,
                "has_like", likes.containsKey(p.id) && likes.get(p.id).contains(actor) ? 1 : 0, "is_reply", p.sourcePid != 0 ? 1 : 0);
    }

    private JSONObject account(User u) {
        int postCnt = 0, likeCnt = 0;
        for (Post p : posts.values()) {
            if (p.uid == u.id && visible(p)) {
                postCnt++;
                likeCnt += likeCount(p.id);
            }
        }
        return obj("id", u.id, "token", u.token, "url", avatarUrl(u), "name", u.name, "new", 0, "post_cnt", postCnt,
                "like_cnt", likeCnt, "badge", unreadCount(u.id, 0));
    }

    // ---- helpers ----

    /** A JSON object from key, value, key, value ... */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private User login() {
        if (me == null) {
            throw new ApiError(ERR_LOGIN, "请先登录");
        }
        return me;
    }

    private static <T> T found(T value, String message) {
        if (value == null) {
            throw new ApiError(ERR_NOT_FOUND, message);
        }
        return value;
    }

    /** A visible post, or -3002. */
    private Post livePost(int id) {
        Post p = posts.get(id);
        if (p == null || !visible(p)) {
            throw new ApiError(ERR_POST_GONE, "该帖已被删除");
        }
        return p;
    }

    private boolean visible(Post p) {
        return !p.deleted && (p.sourcePid == 0 || !posts.get(p.sourcePid).deleted);
    }

    private List<Post> replies(int pid) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.sourcePid == pid && visible(p)) {
                list.add(p);
            }
        }
        return list;
    }

    private int toggle(Map<Integer, Set<String>> table, int id, boolean on) {
        Set<String> set = table.get(id);
        if (set == null) {
            table.put(id, set = new HashSet<>());
        }
        if (on) {
            set.add(actor);
        } else {
            set.remove(actor);
        }
        return set.size();
    }

    private String avatarUrl(User u) {
        return url(u.avatar != null ? u.avatar : MediaFiles.DEFAULT_AVATAR);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static String first(JSONObject o, String... keys) {
        for (String key : keys) {
            if (o != null && notEmpty(o.getString(key))) {
                return o.getString(key);
            }
        }
        return null;
    }

    static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- loading (catalogue) ----

    void addUser(User u) {
        u.id = u.id > 0 ? u.id : nextUser;
        nextUser = Math.max(nextUser, u.id + 1);
        u.token = sha256(u.id + ":" + random.nextLong()).substring(0, 32);
        users.put(u.id, u);
    }

    void addMedia(Media m) {
        nextMedia = Math.max(nextMedia, m.id + 1);
        media.put(m.id, m);
    }

    /** Stores a post (id 0 = next id); a reply leaves a type-2 message for the parent's author. */
    Post addPost(int id, int uid, String desc, List<Integer> imgs, int pid) {
        Post p = new Post();
        p.id = id > 0 ? id : nextPost;
        nextPost = Math.max(nextPost, p.id + 1);
        p.uid = uid;
        p.desc = desc;
        p.imgs.addAll(imgs);
        p.sourcePid = pid;
        posts.put(p.id, p);
        Post parent = posts.get(pid);
        User author = users.get(uid);
        if (parent != null && parent.uid != uid) {
            Message m = new Message();
            m.id = nextMessage++;
            m.toUid = parent.uid;
            m.type = 2;
            m.title = author.name + " 跟了你的图帖";
            m.text = desc;
            m.data = obj("type", 0, "pid", p.id, "source_pid", pid, "is_reply", 1, "img_url", url(media.get(imgs.get(0)).file),
                    "avatar", avatarUrl(author), "name", author.name);
            messages.add(m);
        }
        return p;
    }

    // ---- state for tests ----

    /** The absolute URL of a media file (absolute URLs are kept). */
    public String url(String file) {
        return file == null || file.startsWith("http") ? file : mediaBase + file;
    }

    public synchronized User userByToken(String token) {
        for (User u : users.values()) {
            if (notEmpty(token) && token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized Media media(int id) {
        return media.get(id);
    }

    public synchronized List<Media> media() {
        return new ArrayList<>(media.values());
    }

    /** Every post, deleted ones included (see Post.deleted). */
    public synchronized List<Post> posts() {
        return new ArrayList<>(posts.values());
    }

    public synchronized Post post(int id) {
        return posts.get(id);
    }

    public synchronized int likeCount(int postId) {
        return likes.containsKey(postId) ? likes.get(postId).size() : 0;
    }

    public synchronized int replyCount(int postId) {
        return replies(postId).size();
    }

    public synchronized int packageFavCount(int packId) {
        return packFavs.containsKey(packId) ? packFavs.get(packId).size() : 0;
    }

    public synchronized List<String> searches() {
        return new ArrayList<>(searches);
    }

    public synchronized List<Message> messages(int uid) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.toUid == uid) {
                list.add(m);
            }
        }
        return list;
    }

    /** Unread messages of a user, of one type (0 = all types). */
    public synchronized int unreadCount(int uid, int type) {
        int n = 0;
        for (Message m : messages(uid)) {
            n += !m.read && (type == 0 || m.type == type) ? 1 : 0;
        }
        return n;
    }

    /** Push client id -> "u:&lt;user id&gt;" or "d:&lt;device id&gt;". */
    public synchronized Map<String, String> pushBindings() {
        return new LinkedHashMap<>(pushBindings);
    }

    public synchronized List<JSONObject> pingbacks() {
        return new ArrayList<>(pingbacks);
    }
}
