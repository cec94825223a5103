/*
 * Static bitmap and image-file helpers that crop, rotate, scale, decode, compress, save and tint
 * bitmaps, plus face cutouts built from outline coordinates. No state is shared between calls.
 * Most transform helpers return the input bitmap unchanged when it is null or when the transform
 * fails, so callers always receive a usable reference. The face croppers decode an image, may turn
 * it gray through a GPUImage shader, fill a path on a transparent mask of the same size using a
 * shader over the image, and then cut the outline's region out of that mask.
 */
package cn.galbelor.gifgif.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;

import cn.galbelor.gifgif.filter.ShaderFilter;
import cn.galbelor.gifgif.json.Face;
import cn.galbelor.gifgif.json.FaceJson;

import com.google.gson.Gson;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class BitmapUtils {
    /*
     * 将bitmap转换为正方形的
     */
	public static Bitmap cropAndScaleSquare(Bitmap b, float scaleTo){
		
		// Returns null for null input. dx and dy offset the largest centered square, then the
		// square is shrunk to scaleTo only if it is larger.
		int w,h,dx,dy;
		
		if(b != null){
			w= b.getWidth();
			h= b.getHeight();
			
			// Example: 400x300 gives dx = 50, dy = 0 and side 300, which trims 50 pixels from each
			// side.
			if(w > h){
				dx = (w - h) / 2;
				dy = 0;
				w = h;
			}else{
				dx = 0;
				dy = (h - w) / 2;
				h = w;
			}
			// With side 300 and scaleTo 150 the scale is 0.5, giving 150x150; with scaleTo 500 the
			// scale is above 1, so the square is cropped but never enlarged.
			float scale = scaleTo/w;
			if(scale < 1.0){
				Matrix mtx = new Matrix();
				mtx.postScale(scale, scale);
				b = Bitmap.createBitmap(b,dx,dy,w,h,mtx,false);
			}else{
				b = Bitmap.createBitmap(b,dx,dy,w,h);
			}
		}
		return b;
	}
	
	/**
	 * Angles are negated before they reach the Camera. save and restore leave the passed Camera's
	 * own transform as the caller had it, and only the matrix copied out of it is used.
	 */
	public static Bitmap rotateWithCamera(Bitmap b, Camera c, float zoom, float x, float y, float z){
		if(b!= null){
			float w = b.getWidth();
			float h = b.getHeight();

			float centerX = w/2;
			float centerY = h/2;

			Matrix m = new Matrix();
			c.save();

			c.rotateX(-x);
			c.rotateY(-y);
			c.rotateZ(-z);

			c.getMatrix(m);
			c.restore();
			// The pre and post translations move the pivot from the origin to the bitmap's center,
			// so the 3D rotation turns around the middle of the image.
			m.preTranslate(-centerX,-centerY);
			m.postTranslate(centerX, centerY);

			if(zoom != 1 || zoom !=1){
				// dx equals -(zoom - 1) * w / 2, which keeps the center fixed. Example: w = 200
				// and zoom 1.5 scale the center 100 to 150, and dx = -50 brings it back to 100.
				float dx = (zoom*w - w)*-(centerX / w);
				float dy = (zoom*h - h)*-(centerY / h);

				m.postScale(zoom, zoom);
				m.postTranslate(dx, dy);
			}

			// Any failure while building the new bitmap leaves the original bitmap as the result.
			try{
				if(b.getWidth() > 0 && b.getHeight() > 0){
					b = Bitmap.createBitmap(b,0,0, b.getWidth(), b.getHeight(), m, true);
				}
            }catch(Exception e){}
		}

		return b;
	}
	
	/**
	 * The same center-anchored zoom as rotateWithCamera, without rotation. On out-of-memory it
	 * returns the input.
	 */
	public static Bitmap scaleFromCenter(Bitmap b, float zoom){
		if(b!= null){
			float w = b.getWidth();
			float h = b.getHeight();

			float centerX = w/2;
			float centerY = h/2;

			Matrix m = new Matrix();

			if(zoom != 1 || zoom !=1){
				float dx = (zoom*w - w)*-(centerX / w);
				float dy = (zoom*h - h)*-(centerY / h);

				m.postScale(zoom, zoom);
				m.postTranslate(dx, dy);
			}
			try {
				b = Bitmap.createBitmap(b,0,0, b.getWidth(), b.getHeight(), m, true);
			} catch (OutOfMemoryError e) {}
		}

		return b;
	}

    /**
     * 通过限定最大边长的方式来旋转并缩放Bitmap
     */
    public static Bitmap rotateAndScaleToMaxSide(Bitmap b, float angle, float maxSideLen, boolean squareSide){
        if(b != null){
            Bitmap croped;
            Matrix mtx = new Matrix();
            boolean modified = false;
            // The rotation is set first and the scale is post-applied, so the image is scaled
            // after it is turned.
            if(angle != 0){
                mtx.setRotate(angle);
                modified = true;
            }

            LogUtils.logError("maxSideLen:" + maxSideLen + "  b.getWidth():" + b.getWidth() + " b.getHeight():" + b.getHeight());

            //min(maxSideLen / w, maxSideLen / h)
            float scale = Math.min(maxSideLen / (float) b.getWidth(), maxSideLen / (float) b.getHeight());
            LogUtils.logError("scale:" + scale);
            // Scales of 0.99 and above are skipped, so images that already fit or nearly fit are
            // never resampled or enlarged.
            if(scale > 0 && scale < 0.99){
                mtx.postScale(scale, scale);
                modified = true;
            }
            try{
                // When neither rotation nor scaling applies, no new bitmap is made and the input
                // is returned.
                if(modified){
                    croped = Bitmap.createBitmap(b, 0,0, b.getWidth(), b.getHeight(), mtx, true);
                    if(croped != null && b != croped) b = croped;
                }
            } catch (OutOfMemoryError e) {}
        }
        return b;
    }

    /**
     * Decodes the whole file at full size in ARGB_8888. A null path gives null, and so does a file
     * that BitmapFactory cannot decode.
     */
    public static Bitmap decodeBitmap(String filePath){
        Bitmap b = null;
        if(filePath != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            b = BitmapFactory.decodeFile(filePath, opts);
        }
        return b;
    }

	public static Bitmap rotateBitmap(Bitmap b, float rot){
        // A zero angle or a null bitmap returns the input as it is. An out-of-memory error also
        // keeps the input.
        if (rot != 0 && b != null){
            Bitmap croped;
            Matrix mtx = new Matrix();
            mtx.setRotate(rot);
            try {
                croped = Bitmap.createBitmap(b,0,0, b.getWidth(), b.getHeight(), mtx, true);
                if(croped != null && b != croped){
                    b = croped;
                }
            } catch (OutOfMemoryError e) {}
        }
        return b;
    }

    /**
     * Any failure to open or read the EXIF data yields 0 degrees.
     */
    public static int getExifRotation(String file) {
		int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(file);
            degrees = getOrientationDegrees(exif);
        } catch (Exception e) {}
		return degrees;
	}

    public static int getOrientationDegrees(ExifInterface exif) {
        int degrees = 0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        // Only the 90, 180 and 270 rotation tags map to angles. A missing tag, a normal
        // orientation and the flip or transpose orientations all give 0.
        if (orientation != -1) {
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }

        }
        return degrees;
    }

    /**
     * The x and y factors are independent, so the aspect ratio can change. Example: 400x200 to
     * 100x100 uses factors 0.25 and 0.5. src must be non-null.
     */
    public static Bitmap scaleBitmapTo(Bitmap src, int w, int h) {
        int width = src.getWidth();
        int height = src.getHeight();

// CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
// RESIZE THE BIT MAP
        matrix.postScale(((float) w / width), ((float) h / height));

// "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                src, 0, 0, width, height, matrix, true);

        return resizedBitmap;
    }

	public static void copyFile(String oldPath, String newPath) {
		try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // Nothing is written when the source does not exist. Try-with-resources closes both
            // streams even when a read or write fails.
            if (oldfile.exists()) {
                try (InputStream inStream = new FileInputStream(oldPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    public static void compressJpegFile(File oFile, File dstFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves each dimension while decoding, so 4000x3000 becomes 2000x1500
        // before the JPEG is written at quality 100.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(oFile.getPath(), options);
        // An unreadable source returns without creating the destination file.
        if (bitmap == null) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
        try {
            FileOutputStream fos = new FileOutputStream(dstFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static File compressImageFile(Context context, File file, String dstFilePath){
		// Limits the result to 1000x1000 as a quality-75 JPEG in the directory dstFilePath. On
		// invalid arguments or any exception the original file is returned.
		if(context != null && file != null && file.exists() && dstFilePath != null){
			try{
				file = new id.zelory.compressor.Compressor(context)
					    .setMaxWidth(1000)
					    .setMaxHeight(1000)
					    .setQuality(75)
					    .setCompressFormat(Bitmap.CompressFormat.JPEG)
					    .setDestinationDirectoryPath(dstFilePath).compressToFile(file);
			} catch (Exception e) {}
		}
		return file;
	}

    /**
     * Uses looser limits of 2000x2000 at quality 100, keeps the library's default format, and lets
     * IOExceptions reach the caller.
     */
    public static File compressImageToFile(Context context, File file, File dst) throws java.io.IOException{
        file = new id.zelory.compressor.Compressor(context)
                .setMaxWidth(2000)
                .setMaxHeight(2000)
                .setQuality(100)
                .setDestinationDirectoryPath(dst.getAbsolutePath()).compressToFile(file);
        return file;
    }

    public static void saveAsPng(Bitmap bm, File dstFile){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG,100, baos);
        try {
            FileOutputStream fos = new FileOutputStream(dstFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap applyGrayscale(Context context, Bitmap src) {
        GPUImage mGPUImage = new GPUImage(context);
        // The shader writes dot(rgb, W) into all three channels and keeps alpha. Locale.US makes
        // %f print a dot decimal point, which GLSL needs to parse the constants. Here W is (0.2,
        // 1, 1).
        String fshaderStr = String.format(Locale.US, "precision highp float;\n\nvarying vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n\nconst highp vec3 W = vec3(%f, %f, %f);\n\nvoid main()\n{\n  lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n  float luminance = dot(textureColor.rgb, W);\n\n  gl_FragColor = vec4(vec3(luminance), textureColor.a);\n}",
                0.2, 1f, 1f);
        ShaderFilter shaderFilter = new ShaderFilter(fshaderStr);
        mGPUImage.setFilter(shaderFilter);
        return mGPUImage.getBitmapWithFilterApplied(src);
    }

    /**
     * r weights the red channel, and gb weights both green and blue in the luminance dot product.
     * Each call creates its own GPUImage.
     */
    public static Bitmap applyWeightedGrayscale(Context context, Bitmap src, float r, float gb) {
        GPUImage mGPUImage = new GPUImage(context);
        String fshaderStr = String.format(Locale.US, "precision highp float;\n\nvarying vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n\nconst highp vec3 W = vec3(%f, %f, %f);\n\nvoid main()\n{\n  lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n  float luminance = dot(textureColor.rgb, W);\n\n  gl_FragColor = vec4(vec3(luminance), textureColor.a);\n}",
                r, gb, gb);
        ShaderFilter shaderFilter = new ShaderFilter(fshaderStr);
        mGPUImage.setFilter(shaderFilter);
        return mGPUImage.getBitmapWithFilterApplied(src);
    }

    /**
     * Uses weights 0.2 and 1.0, the same weights that applyGrayscale hard-codes.
     */
    public static Bitmap cropFace(File imgFile, FaceJson facejson,Boolean useShape){
        return cropFaceShape(imgFile,facejson,useShape,0.2f,1.0f);
    }

    public static Bitmap cropFaceShape(File imgFile, FaceJson facejson,Boolean useShape,float r,float gb) {
        Bitmap resultImg;
        // Any exception, including one from an empty coordinate list, makes the method return
        // null.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap oFile = BitmapFactory.decodeFile(imgFile.getPath(), options);
            if(oFile==null){
                return null;
            }
            // Apply the grayscale filter before masking
            if(useShape && r > -1 && gb > -1)
                oFile = applyWeightedGrayscale(AppController.getInstance(), oFile, r, gb);
            List<FaceJson.Coordinate> coordinateList = facejson.mCoordinateList;

            // The mask starts fully transparent. Painting with a shader over the image copies
            // image pixels only where the path is filled.
            Bitmap bmpMask = Bitmap.createBitmap(oFile.getWidth(), oFile.getHeight(), Bitmap.Config.ARGB_8888);
            BitmapShader bmpShader = new BitmapShader(oFile, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Canvas maskCanvas = new Canvas(bmpMask);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bmpShader);

            Path path = new Path();
            path.moveTo(coordinateList.get(0).x, coordinateList.get(0).y);
            int minx = coordinateList.get(0).x,maxx = coordinateList.get(0).x,miny = coordinateList.get(0).y,maxy = coordinateList.get(0).y;
            // Shape mode joins points 1 and 8 with cubic curves and the other points with
            // quadratic segments, and it tracks the bounding box of every point.
            if(useShape){
                for (int i = 1; i < coordinateList.size();i++){
                    if(i == 1){
                        path.cubicTo(coordinateList.get(i-1).x, coordinateList.get(i-1).y, coordinateList.get(i-1).x+(coordinateList.get(i).x-coordinateList.get(i-1).x)/3, (coordinateList.get(i-1).y+coordinateList.get(i).y)/2, coordinateList.get(i).x, coordinateList.get(i).y);
                    }else if(i == 8){
                        path.cubicTo(coordinateList.get(i-1).x, coordinateList.get(i-1).y, coordinateList.get(i).x-(coordinateList.get(i).x-coordinateList.get(i-1).x)/3, (coordinateList.get(i-1).y+coordinateList.get(i).y)/2, coordinateList.get(i).x, coordinateList.get(i).y);
                    }else{
                        path.quadTo(coordinateList.get(i-1).x, coordinateList.get(i-1).y, coordinateList.get(i).x, coordinateList.get(i).y);
                    }
                    minx = ((minx > coordinateList.get(i).x) ? coordinateList.get(i).x : minx);
                    maxx = ((maxx < coordinateList.get(i).x) ? coordinateList.get(i).x : maxx);
                    miny = ((miny > coordinateList.get(i).y) ? coordinateList.get(i).y : miny);
                    maxy = ((maxy < coordinateList.get(i).y) ? coordinateList.get(i).y : maxy);
                }
                path.close();
                maskCanvas.drawPath(path, paint);
                // The crop is clamped to the image. Example: minx 300 and maxx 700 on a 600-wide
                // image give w = 400, which is cut to 300. The width is at least 1, and the height
                // is cut at the bottom edge.
                int w=maxx-minx,h=maxy-miny;
                if(w + minx > oFile.getWidth()) w=oFile.getWidth()-minx;
                minx = minx < 0 ? 0 :minx;
                w = w<=0 ? 1 :w;
                h = h + miny > oFile.getHeight() ? oFile.getHeight()-miny : h;
                resultImg = Bitmap.createBitmap(bmpMask, minx, miny,w, h, null, false);
            }
            else {
                for (int i = 1; i < coordinateList.size();i++){
                    path.lineTo(coordinateList.get(i).x, coordinateList.get(i).y);
                }
                // r2 is half the horizontal span from the first point to the last. Example: x 100
                // to 300 gives r2 = 100.
                int r2 = (facejson.mCoordinateList.get(facejson.mCoordinateList.size() - 1).x - facejson.mCoordinateList.get(0).x) / 2;
                // The oval is a square of side 2*r2 whose left edge is at the first point and
                // whose vertical center is the first point's y. The -180 sweep from angle 0 traces
                // its upper half, which closes the outline over the top.
                path.arcTo(new RectF(coordinateList.get(0).x, coordinateList.get(0).y - r2, coordinateList.get(0).x + 2 * r2, coordinateList.get(0).y - r2 + 2 * r2), 0, -180, false);
                path.close();
                maskCanvas.drawPath(path, paint);
                // The crop starts r2 above the first point, is 2*r2 wide and facejson.height + r2
                // tall, and is cut at the mask's bottom edge.
                int w = 2*r2,h = (int)(facejson.height + r2);
                int realy = coordinateList.get(0).y - r2;
                h = (realy+h) > bmpMask.getHeight() ? bmpMask.getHeight()-realy : h;
                int centx = coordinateList.get(0).x;
                resultImg = Bitmap.createBitmap(bmpMask, centx > 0 ? centx :0, realy, w,h, null, false);

                int width = resultImg.getWidth();
                int height = resultImg.getHeight();
                // newR is half the crop's diagonal, e.g. 200x300 gives (int)sqrt(130000)/2 = 360/2
                // = 180.
                int newR = (int)Math.sqrt((width*width)+(height*height))/2;
                LogUtils.logVerbose("newR bmpR = " + newR);
                // Fade out alpha with distance from the face center
                for(int i = 0;i < width;i++){
                    for(int j = 0;j < height;j++){
                        int pixel = resultImg.getPixel(i, j);
                        int r3 = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel), a = Color.alpha(pixel);
                        int realR = (int)Math.sqrt((i-width/2)*(i-width/2)+(j-height*42/100)*(j-height*42/100));
                        if(a != 0 && realR > newR*14/30) a = 255 - (realR - newR*14/30)*4;
                        if(a > 255) a = 255;
                        if(a<0) a=0;
                        pixel = Color.argb(a,r3,g,b);
                        resultImg.setPixel(i,j,pixel);
                    }
                }
            }

        } catch (Exception e) {
            resultImg = null;
        }
        return resultImg;
    }

    /**
     * Unlike cropFaceShape, this method catches nothing, so decode or parse failures reach the
     * caller.
     */
    public static Bitmap cropFaceLandmarks(File imgFile, FaceJson facejson){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap oFile = BitmapFactory.decodeFile(imgFile.getPath(), options);
        // Apply the grayscale filter before masking
        oFile = applyGrayscale(AppController.getInstance(), oFile);
        List<FaceJson.Coordinate> coordinateList = facejson.mCoordinateList;

        Bitmap bmpMask = Bitmap.createBitmap(oFile.getWidth(), oFile.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader bmpShader = new BitmapShader(oFile, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
        Canvas maskCanvas = new Canvas(bmpMask);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bmpShader);

        Path path = new Path();
        // The outline comes from the first face in the bundled face.txt asset, parsed with Gson.
        Face.FaceList.Landmark landmark = new Gson().fromJson(StringUtils.readAssetText(AppController.getInstance(),"face.txt"), Face.class).faces.get(0).landmark;
        // The path runs across the eyebrow tops, curves down the right contour to the mouth's
        // right corner, follows the lower lip, and curves back up the left contour.
        path.lineTo(landmark.left_eyebrow_left_corner.x,landmark.left_eyebrow_left_corner.y);
        path.lineTo(landmark.left_eyebrow_upper_left_quarter.x,landmark.left_eyebrow_upper_left_quarter.y);
        path.lineTo(landmark.left_eyebrow_upper_middle.x,landmark.left_eyebrow_upper_middle.y);
        path.lineTo(landmark.right_eyebrow_upper_middle.x,landmark.right_eyebrow_upper_middle.y);
        path.lineTo(landmark.right_eyebrow_upper_right_quarter.x,landmark.right_eyebrow_upper_right_quarter.y);
        path.lineTo(landmark.right_eyebrow_right_corner.x,landmark.right_eyebrow_right_corner.y);
        path.cubicTo(landmark.right_eyebrow_right_corner.x,landmark.right_eyebrow_right_corner.y,landmark.contour_right1.x,landmark.contour_right1.y,landmark.mouth_right_corner.x,landmark.mouth_right_corner.y);
        path.lineTo(landmark.mouth_lower_lip_right_contour2.x,landmark.mouth_lower_lip_right_contour2.y);
        path.lineTo(landmark.mouth_lower_lip_right_contour3.x,landmark.mouth_lower_lip_right_contour3.y);
        path.lineTo(landmark.mouth_lower_lip_bottom.x,landmark.mouth_lower_lip_bottom.y);
        path.lineTo(landmark.mouth_lower_lip_left_contour3.x,landmark.mouth_lower_lip_left_contour3.y);
        path.lineTo(landmark.mouth_lower_lip_left_contour2.x,landmark.mouth_lower_lip_left_contour2.y);
        path.lineTo(landmark.mouth_left_corner.x,landmark.mouth_left_corner.y);
        path.cubicTo(landmark.mouth_left_corner.x,landmark.mouth_left_corner.y,landmark.contour_left1.x,landmark.contour_left1.y,landmark.left_eyebrow_left_corner.x,landmark.left_eyebrow_left_corner.y);
        maskCanvas.drawPath(path, paint);
        // The crop spans x from contour_left1 to contour_right1 and y from the left eyebrow's
        // upper middle to the bottom of the lower lip.
        int w = landmark.contour_right1.x-landmark.contour_left1.x;
        int h = landmark.mouth_lower_lip_bottom.y-landmark.left_eyebrow_upper_middle.y;
        Bitmap resultImg = Bitmap.createBitmap(bmpMask, landmark.contour_left1.x, landmark.left_eyebrow_upper_middle.y, w, h, null, false);

        return resultImg;
    }
}
