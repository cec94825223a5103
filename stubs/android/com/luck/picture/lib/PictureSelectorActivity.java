// Stand-in for PictureSelector's picker screen: a grid of the device's images (MediaStore, newest first, GIFs only
// when allowed); tapping toggles a pick, reaching maxSelectNum or tapping the done bar returns the picks as LocalMedia.
// With enableCrop each pick also gets a centre crop at the aspect ratio, written as JPEG to the cache (the cut path).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    private final List<String> paths = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();
    private int max;
    private TextView done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra("max", 9);
        int span = getIntent().getIntExtra("span", 4);
        String where = getIntent().getBooleanExtra("gif", false) ? null : MediaStore.Images.Media.MIME_TYPE + "!='image/gif'";
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, where, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) paths.add(c.getString(0));
            c.close();
        }
        final int size = getResources().getDisplayMetrics().widthPixels / span;
        GridView grid = new GridView(this);
        grid.setNumColumns(span);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return paths.size(); }
            public Object getItem(int i) { return paths.get(i); }
            public long getItemId(int i) { return i; }
            public View getView(int i, View view, ViewGroup parent) {
                ImageView image = (ImageView) view;
                if (image == null) {
                    image = new ImageView(PictureSelectorActivity.this);
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                image.setAlpha(picked.contains(paths.get(i)) ? 0.4f : 1f);
                Glide.with(PictureSelectorActivity.this).load(new File(paths.get(i))).into(image);
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, i, id) -> {
            String path = paths.get(i);
            if (!picked.remove(path) && picked.size() < max) picked.add(path);
            view.setAlpha(picked.contains(path) ? 0.4f : 1f);
            if (picked.size() == max) finishWithPicks();
            else done.setText("完成(" + picked.size() + "/" + max + ")");
        });
        done = new TextView(this);
        done.setText("完成(0/" + max + ")");
        done.setTextSize(16);
        done.setGravity(Gravity.END);
        done.setPadding(32, 32, 32, 32);
        done.setOnClickListener(v -> finishWithPicks());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(grid);
        setContentView(root);
    }

    private void finishWithPicks() {
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (String path : picked) result.add(new LocalMedia(path, getIntent().getBooleanExtra("crop", false) ? crop(path) : null));
        if (!result.isEmpty()) setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, result));
        finish();
    }

    private String crop(String path) {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) return null;
        int x = getIntent().getIntExtra("ratioX", 0), y = getIntent().getIntExtra("ratioY", 0);
        int w = src.getWidth(), h = src.getHeight();
        if (x > 0 && y > 0) {
            if (w * y > h * x) w = h * x / y;
            else h = w * y / x;
        }
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h).compress(Bitmap.CompressFormat.JPEG, 90, os);
            return out.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
