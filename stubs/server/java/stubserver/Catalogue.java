// Stand-in for the app's backend (replacement server): loads the library (GIFs, packages, categories,
// hot words, fonts) and the sample users and posts from the catalogue folder into the store.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Catalogue {
    private Catalogue() {
    }

    static void load(File dir, File mediaDir, Store store) throws IOException {
        JSONObject c = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        MediaFiles.writeDefaultAvatar(mediaDir);
        for (JSONObject g : objects(c, "gifs")) {
            Store.Media m = new Store.Media();
            m.id = g.getIntValue("id");
            m.file = g.getString("file");
            Files.copy(new File(dir, m.file).toPath(), new File(mediaDir, m.file).toPath(), StandardCopyOption.REPLACE_EXISTING);
            m.still = MediaFiles.writeStill(mediaDir, m.file);
            m.tags.addAll(g.getJSONArray("tags").toJavaList(String.class));
            m.grey = g.getIntValue("grey");
            m.swap = g.getIntValue("swap");
            m.text = g.containsKey("text") ? g.getString("text") : m.text;
            m.pos = g.getIntValue("pos");
            m.size = g.containsKey("size") ? g.getFloatValue("size") : m.size;
            m.font = g.containsKey("font") ? g.getIntValue("font") : m.font;
            m.vib = g.getIntValue("vib");
            m.color = g.containsKey("color") ? g.getIntValue("color") : m.color;
            m.border = g.containsKey("border") ? g.getIntValue("border") : m.border;
            m.scale = g.containsKey("scale") ? g.getFloatValue("scale") : m.scale;
            if (m.swap != 0) {
                m.identInfo = g.containsKey("ident_info") ? g.getJSONArray("ident_info") : MediaFiles.frameBoxes(new File(mediaDir, m.file));
            }
            store.addMedia(m);
        }
        for (JSONObject o : objects(c, "packages")) {
            Store.Pack p = new Store.Pack();
            p.id = o.getIntValue("id");
            p.name = o.getString("name");
            p.category = o.getIntValue("category");
            p.cover = o.getIntValue("cover");
            p.gifs.addAll(o.getJSONArray("gifs").toJavaList(Integer.class));
            store.packs.put(p.id, p);
        }
        for (JSONObject o : objects(c, "categories")) {
            Store.Category k = new Store.Category();
            k.id = o.getIntValue("id");
            k.name = o.getString("name");
            k.icon = o.getIntValue("icon");
            store.categories.put(k.id, k);
        }
        store.hotWords.addAll(c.getJSONArray("hot_words").toJavaList(String.class));
        for (Map.Entry<String, Object> font : c.getJSONObject("fonts").entrySet()) {
            if (MediaFiles.copyFont(mediaDir, (String) font.getValue())) {
                store.fonts.put(Integer.valueOf(font.getKey()), (String) font.getValue());
            } else {
                System.err.println("replacement server: no TTF font on this machine; the font endpoint will fail");
            }
        }
        for (JSONObject o : objects(c, "users")) {
            Store.User u = new Store.User();
            u.id = o.getIntValue("id");
            u.name = o.getString("name");
            u.loginType = o.getString("type");
            u.loginKey = "open:" + u.loginType + ":" + o.getString("openid");
            u.avatar = o.containsKey("avatar") ? store.media.get(o.getIntValue("avatar")).file : null;
            store.addUser(u);
        }
        for (JSONObject o : objects(c, "posts")) {
            store.addPost(o.getIntValue("id"), o.getIntValue("uid"), o.getString("desc"),
                    o.getJSONArray("imgs").toJavaList(Integer.class), o.getIntValue("pid"));
        }
    }

    private static List<JSONObject> objects(JSONObject c, String key) {
        return c.containsKey(key) ? c.getJSONArray(key).toJavaList(JSONObject.class) : Collections.<JSONObject>emptyList();
    }
}
