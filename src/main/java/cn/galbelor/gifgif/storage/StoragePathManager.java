/*
 * Resolves the app's working directories on external storage. The root is found lazily: the
 * standard external storage directory when it is mounted writable, otherwise the first volume from
 * getStorageVolumes; the package name is appended and the folder created. Each getter builds its
 * subdirectory under the root or pic/ on first call, creates it and caches the string. Any path
 * not yet set is tried again on a later call. The download path instead prefers a user preference
 * and falls back to a folder under the public DCIM directory.
 */
package cn.galbelor.gifgif.storage;

import android.os.Environment;
import android.text.TextUtils;

import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.AppInfoUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class StoragePathManager {
    private static int minFreeSpace = 1000*10000;

    /**
     * Each path ends with '/' and stays null until built; once set it is not recomputed, even if
     * storage later goes away.
     */
    private String rootPath;
    private String picPath;
    private String gifPath;
    private String fontPath;
    private String downloadPath;
    private String tmpPath;

    private boolean initRootPath() {
        File rootFile = null;
        // Both checks together need MEDIA_MOUNTED; a read-only mount falls through to the volume
        // scan.
        if (isExternalStorageReadable() && isExternalStorageMounted()) {
            // 标准化引用
            rootFile = Environment.getExternalStorageDirectory();
        } else {
            // 分析/proc/mounts和/system/etc/vold.fstab
            Map<String, File> mountsRoots = getStorageVolumes();
            if (!mountsRoots.isEmpty()) {
                // Only the volume keyed SD_CARD, the first distinct one found, is used.
                rootFile = mountsRoots.get(SD_CARD);
            }
        }

        if (rootFile == null || !rootFile.exists()) {
            rootPath = null;
        } else {
            rootPath = rootFile.getPath();
            if (!rootPath.endsWith("/")) {
                rootPath = rootPath + "/";
            }
            rootPath = rootPath + AppController.getInstance().getPackageName() + "/";
            File f = new File(rootPath);
            if (f.exists() || f.mkdirs()) {
                    AppInfoUtils.prepareDirectory(rootPath);
            } else {
                rootPath = null;
            }
        }

        // Every failed attempt shows the toast, and since rootPath stays null, later getter calls
        // retry and may show it again.
        if (null == rootPath) {
            ToastUtils.show("SD卡不可用，请检查！");
        }

        return rootPath != null;
    }

    private boolean ensureRootPath() {
        return rootPath != null || initRootPath();
    }

    public String getRootPath() {
        return ensureRootPath() ? rootPath : null;
    }

    public String getGifPath() {
        // Gif files live under pic/picGif/; the mkdirs result is ignored, so the returned path may
        // not exist.
        if (gifPath == null && getPicPath() != null) {
            gifPath = getPicPath() + "picGif/";
            new File(gifPath).mkdirs();
        }
        return gifPath;
    }

    public String getFontPath() {
        if (fontPath == null && getPicPath() != null) {
            fontPath = getPicPath() + "font/";
            new File(fontPath).mkdirs();
        }
        return fontPath;
    }

    public String getPicPath() {
        if (picPath == null && ensureRootPath()) {
            // Example: root /storage/emulated/0/<package>/ gives
            // /storage/emulated/0/<package>/pic/.
            picPath = rootPath + "pic/";
            new File(picPath).mkdirs();
        }
        return picPath;
    }

    public String getTmpPath() {
        if (tmpPath == null && ensureRootPath()) {
            tmpPath = rootPath + "tmp/";
            new File(tmpPath).mkdirs();
        }
        return tmpPath;
    }

    public String getDownloadPath(){
        // A usable root is required even though neither branch below uses it.
        if (downloadPath == null && ensureRootPath()) {

            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            String userSetPath = SharedHolder.getPrefs().getString("key_download_path","");
            // A non-empty preference is used as given, with '/' appended and no directory created;
            // an empty one falls back to DCIM/biaoqingpao/.
            if(!TextUtils.isEmpty(userSetPath)){
                try{
                    File file = new File(userSetPath);
                    if(file!=null){
                        downloadPath = file.getAbsolutePath();
                        if (!downloadPath.endsWith("/")) {
                            downloadPath = downloadPath + "/";
                        }
                    }
                }catch (Exception e){

                }

            }else if(path != null){
                downloadPath = path.getPath();
                if (!downloadPath.endsWith("/")) {
                    downloadPath = downloadPath + "/";
                }
                downloadPath = downloadPath + "biaoqingpao/";
                File f = new File(downloadPath);
                if (f.exists() || f.mkdirs()) {
                }else{
                    // Resetting lets the next call try to create the folder again.
                    downloadPath = null;
                    return null;
                }
            }
        }
        return downloadPath;
    }

    // Names the callers use: temporary files go to tmp/, kept ones to pic/ and pic/picGif/.
    public String getTempPath() { return getTmpPath(); }

    public String getDirPath() { return getTmpPath(); }

    public String getDirectory() { return getTmpPath(); }

    public String getCacheDirPath() { return getTmpPath(); }

    public String getUploadDir() { return getTmpPath(); }

    /**
     * A file-name prefix inside tmp/, not a directory.
     */
    public String getShareNamePrefix() { return getTmpPath() + "share"; }

    public String getCompressPath() { return getPicPath(); }

    public String getImageDir() { return getPicPath(); }

    public String getFilesPath() { return getPicPath(); }

    public String getSaveDirectory() { return getGifPath(); }

    public String getFontDir() { return getFontPath(); }

    /**
     * Checks if external storage is available to at least read
     *
     * @return whether the external storage is readable
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Checks if external storage is available for read and write
     *
     * @return whether the external storage is both readable and writable
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    /**
     * Returns all available SD-Cards in the system (include emulated)
     *
     * @return paths to all available SD-Cards in the system (include emulated)
     */
    public static Map<String, File> getStorageVolumes() {
        Map<String, File> map = new HashMap<>(10);
        List<String> mountsRoot = new ArrayList<>(10);
        List<String> vodsRoot = new ArrayList<>(10);
        /** 增加几个sdcard的可能路径*/
        mountsRoot.add("/mnt/sdcard");
        // Seeding both lists keeps /mnt/sdcard a candidate even when neither file names it.
        vodsRoot.add("/mnt/sdcard");
        // Any read or parse error, such as a line with too few fields, stops parsing that file but
        // keeps the entries already added.
        try {
            File mountFile = new File("/proc/mounts");
            if (mountFile.exists()) {
                try (Scanner scanner = new Scanner(mountFile)) {
                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();
                        if (line.startsWith("/dev/block/vold/")) {
                            String[] lineElements = line.split(" ");
                            // Fields are space-separated; in "/dev/block/vold/179:1 /mnt/extSdCard
                            // vfat ..." the second field, /mnt/extSdCard, is the mount point.
                            String element = lineElements[1];
                            /** /mnt/sdcard 已经添加过 */
                            if (!element.equals("/mnt/sdcard")) {
                                mountsRoot.add(element);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File voldFile = new File("/system/etc/vold.fstab");
            if (voldFile.exists()) {
                try (Scanner scanner = new Scanner(voldFile)) {
                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();
                        if (line.startsWith("dev_mount")) {
                            String[] lineElements = line.split(" ");
                            // In "dev_mount <label> <mount_point> ..." the third field is the
                            // mount point; any text from the first ':' on is dropped.
                            String element = lineElements[2];
                            if (element.contains(":")) {
                                element = element.substring(0, element.indexOf(":"));
                            }
                            if (!element.equals("/mnt/sdcard")) {
                                vodsRoot.add(element);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 交集
        for (int i = 0; i < mountsRoot.size(); i++) {
            if (!vodsRoot.contains(mountsRoot.get(i))) {
                mountsRoot.remove(i--);
            }
        }
        vodsRoot.clear();

        List<String> tmpRoots = new ArrayList<>(10);
        for (String dirRoot : mountsRoot) {
            File dir = new File(dirRoot);
            // Only existing, writable directories become candidates.
            if (dir.exists() && dir.isDirectory() && dir.canWrite()) {

                File[] list = dir.listFiles();

                // 以目录内容生成指纹，用于去除重复挂载的目录
                String md5Str = "[";
                // Directories listing the same names and sizes in the same order give equal
                // strings, so a volume mounted twice is kept once; empty or unlistable directories
                // all give "[]".
                if (list != null) {
                    for (File item : list) {
                        md5Str += item.getName().hashCode() + ":" + item.length() + ", ";
                    }
                }
                md5Str += "]";

                if (!tmpRoots.contains(md5Str)) {
                    // Keys follow discovery order: sdCard, then externalSdCard, then sdCard_2,
                    // sdCard_3 and so on.
                    String keyRoot = SD_CARD + "_" + map.size();
                    if (map.size() == 0) {
                        keyRoot = SD_CARD;
                    } else if (map.size() == 1) {
                        keyRoot = EXTERNAL_SD_CARD;
                    }

                    tmpRoots.add(md5Str);
                    map.put(keyRoot, dir);
                }
            }
        }
        mountsRoot.clear();
        return map;
    }

}
