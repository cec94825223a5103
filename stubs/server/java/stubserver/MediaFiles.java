// Stand-in for the app's backend (replacement server): image helpers for its media folder --
// first-frame stills, frame counts, the size-based face box that stands in for face detection, fonts.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class MediaFiles {
    static final String DEFAULT_AVATAR = "avatar.png";

    private MediaFiles() {
    }

    /** Decodes an image, or null when no ImageIO reader understands the bytes. */
    static BufferedImage decode(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The file extension for the image format of the bytes ("gif", "png", "jpg", ...), or null. */
    static String extension(byte[] bytes) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            String format = readers.next().getFormatName().toLowerCase();
            return format.equals("jpeg") ? "jpg" : format;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes frame 0 of dir/file as a PNG beside it and returns the still's file name. */
    static String writeStill(File dir, String file) throws IOException {
        BufferedImage image = ImageIO.read(new File(dir, file));
        if (image == null) {
            throw new IOException("not an image: " + file);
        }
        String still = file.replaceAll("\\.[^.]*$", "") + "_first.png";
        ImageIO.write(image, "png", new File(dir, still));
        return still;
    }

    /** One size-based face box per frame of an image file. */
    static JSONArray frameBoxes(File file) throws IOException {
        JSONArray boxes = new JSONArray();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            int frames = reader.getNumImages(true);
            for (int i = 0; i < frames; i++) {
                boxes.add(box(reader.getWidth(0), reader.getHeight(0)));
            }
            reader.dispose();
        }
        return boxes;
    }

    /** The stand-in face box: a centred square of half the shorter side, no rotation. */
    static JSONObject box(int w, int h) {
        int s = Math.min(w, h) / 2;
        return Store.obj("left", (w - s) / 2, "top", (h - s) / 2, "width", s, "height", s,
                "pitch_angle", 0, "roll_angle", 0, "yaw_angle", 0, "ret", 0);
    }

    /**
     * The box plus marks on the ellipse inscribed in it. grey 0: a 17-point contour from the left at
     * eye level round the chin to the right. grey 1: a closed 12-point outline starting at the
     * lower left, up the left side, across the top, down to the lower right (8), back along the bottom.
     */
    static JSONObject face(int w, int h, int grey) {
        JSONObject face = box(w, h);
        double r = face.getIntValue("width") / 2.0;
        double cx = face.getIntValue("left") + r;
        double cy = face.getIntValue("top") + r;
        JSONArray marks = new JSONArray();
        double delta = Math.asin(0.2);
        for (int i = 0; i < (grey == 1 ? 12 : 17); i++) {
            double angle = grey != 1 ? Math.PI + delta - i * (Math.PI + 2 * delta) / 16
                    : i <= 8 ? 0.75 * Math.PI + i * 1.5 * Math.PI / 8 : 2.25 * Math.PI + (i - 8) * Math.PI / 8;
            marks.add(Store.obj("x", (int) Math.round(cx + r * Math.cos(angle)), "y", (int) Math.round(cy + r * Math.sin(angle))));
        }
        face.put("marks", marks);
        return face;
    }

    /** Copies a TTF this machine has into dir under the given name; false when none is found. */
    static boolean copyFont(File dir, String name) throws IOException {
        Path source = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        if (!Files.isRegularFile(source)) {
            source = null;
            for (String root : new String[]{"/usr/share/fonts", System.getProperty("java.home") + "/lib/fonts"}) {
                if (source == null && Files.isDirectory(Paths.get(root))) {
                    try (Stream<Path> files = Files.walk(Paths.get(root))) {
                        source = files.filter(p -> p.toString().toLowerCase().endsWith(".ttf")).sorted().findFirst().orElse(null);
                    }
                }
            }
        }
        if (source == null) {
            return false;
        }
        Files.copy(source, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    /** A plain grey square, the avatar of users who have not chosen one. */
    static void writeDefaultAvatar(File dir) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x9E9E9E));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ImageIO.write(image, "png", new File(dir, DEFAULT_AVATAR));
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "gif": return "image/gif";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "bmp": return "image/bmp";
            case "ttf": return "font/ttf";
            default: return "application/octet-stream";
        }
    }
}
