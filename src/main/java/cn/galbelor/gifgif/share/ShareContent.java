/*
 * Holds the title, description, link and image path for one share and hands them to the sharing
 * code. When no image path was given, the getter falls back lazily to a bundled logo. On first
 * request it copies the logo from the app's assets into the files directory and then caches that
 * path in the field. Title and description getters take a share type but ignore it here.
 */
package cn.galbelor.gifgif.share;

import android.content.res.AssetManager;

import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.file.FileCopier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class ShareContent implements Serializable {
    private String title;
    private String description;
    /* 分享时使用的图片本地路径，为空时使用默认分享图片 */
    protected String imagePath;
    protected String url;

    public ShareContent(String title, String description, String image, String url) {
        this.title = title;
        this.description = description;
        this.imagePath = image;
        this.url = url;
    }

    /**
     * shareType is unused here, so every target gets the same title.
     */
    public String getTitle(int shareType) {
        return title;
    }

    public String getDescription(int shareType) {
        return description;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The files path and the name are joined by plain concatenation, so the path must already end
     * with a separator. If opening or copying the asset throws, the trace is printed, null is
     * returned and imagePath stays null, so the next call tries again.
     */
    public String getImagePath() {
        if (null == imagePath) {
            String path = SharedHolder.getStorageHelper().getFilesPath();
            String filename = "share_logo_v32500.png";
            File file = new File(path + filename);
            if (!file.exists()) {
                AssetManager assetManager = AppController.getInstance().getAssets();
                InputStream inputStream;
                try {
                    inputStream = assetManager.open(filename);
                    FileCopier.copy(inputStream, file);
                    imagePath = path + filename;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                imagePath = path + filename;
            }
        }
        return imagePath;
    }
}
