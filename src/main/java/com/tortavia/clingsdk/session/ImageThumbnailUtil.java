/*
 * Decodes image bytes into size-bounded bitmaps and keeps an on-disk cache of images and
 * thumbnails. decodeScaled reads only the bounds first, then decodes with a power-of-two sample
 * size and rescales so the longer side equals the limit; decodeThumbnail applies DEFAULT_SIZE.
 * saveThumbnails chains decoding, cache naming and PNG writing for a plain and a round thumbnail,
 * while saveImageCache stores the raw bytes. The three path getters join the cache directory, an
 * optional prefix and a toCacheFileName name.
 */
package com.tortavia.clingsdk.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * description ：图片工具类
 */
public abstract class ImageThumbnailUtil {
    private static String TAG = ImageThumbnailUtil.class.getSimpleName();
    public static final int DEFAULT_SIZE = AppConfig.dpToPx(200);
    public static String THUMBNAIL_PREFIX = "cling_image_thumbnail_";
    public static String ROUND_THUMBNAIL_PREFIX = "cling_image_thumbnail_round_";

    protected static int maxDimension = 200;

    /**
     * Doubles the factor while dim exceeds dst, dividing dim by the growing factor each time, then
     * halves it once. Trace max 1000, dst 200: factor 2 gives dim 500, factor 4 gives 125, the
     * loop stops and 2 is returned. When max is at most dst the result is 1.
     */
    public static int computeInSampleSize(int max, int dst) {
        int downSampling = 1;
        int dim = max;
        while (dim > dst) {
            downSampling <<= 1;
            dim /= downSampling;
        }
        if (downSampling >= 2)
            downSampling >>=  1;
        ClingLogger.debugInfo(TAG, "got downsample scaling=%d", downSampling);
        return downSampling;
    }

    /**
     * Returns null when dstMax is not positive, when the bounds are not positive because the bytes
     * cannot be decoded, or when decoding throws, OutOfMemoryError included. data must not be
     * null, since decodeBounds reads its length outside the try.
     */
    public static Bitmap decodeScaled(byte[] data, int dstMax) {
        Bitmap origBmp = null;
        if (dstMax > 0) {
            BitmapFactory.Options opt = decodeBounds(data);
            if (opt != null) {
                if (opt.outWidth > 0 && opt.outHeight > 0) {
                    try {
                        BitmapFactory.Options dstOpt = new BitmapFactory.Options();
                        if (opt.outWidth > dstMax || opt.outHeight > dstMax) {
                            int origWidth = opt.outWidth;
                            int origHeight = opt.outHeight;
                            int dstWidth = 0;
                            int dstHeight = 0;
                            // Trace 4000x3000 with dstMax 600: width leads, height becomes
                            // 3000*600/4000 = 450, and the sample size for 4000 to 600 is 2, so a
                            // roughly 2000x1500 decode is scaled to 600x450. Integer division
                            // rounds the short side down.
                            if (opt.outWidth >= opt.outHeight) {
                                dstWidth = dstMax;
                                dstHeight = opt.outHeight * dstWidth / opt.outWidth;
                                dstOpt.inSampleSize =  computeInSampleSize(origWidth, dstWidth);
                            } else {
                                dstHeight = dstMax;
                                dstWidth = opt.outWidth * dstMax / opt.outHeight;
                                dstOpt.inSampleSize = computeInSampleSize(origHeight, dstHeight);
                            }
                            ClingLogger.debugInfo(TAG, "sample=%d, dst dim[%d, %d]", dstOpt.inSampleSize, dstWidth, dstHeight);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, dstOpt);
                            Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
                            // createScaledBitmap can return its source, so the intermediate is
                            // recycled only when a different bitmap came back.
                            if (!bitmap.equals(scaledBmp))
                                bitmap.recycle();
                            origBmp = scaledBmp;
                        }
                        else
                        {
                            origBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }
                    }catch (OutOfMemoryError oome) {
                        return null;
                    }
                    catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return origBmp;
    }

    public static BitmapFactory.Options decodeBounds(byte[] data) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated; they are not positive when the bytes cannot be decoded.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        ClingLogger.debugInfo(TAG, "get bmp[%d, %d]", opt.outWidth, opt.outHeight);
        return opt;
    }

    public static String getImageCacheDir() {
        String imgCache = AppConfig.getStorageDir()+"imgcache";
        File imgCacheDir = new File(imgCache);
        if (!imgCacheDir.exists())
            imgCacheDir.mkdirs();

        return imgCache;
    }

    public static void saveBitmapToFile(Bitmap bmp, String filepath) {
        ClingLogger.debugInfo(TAG, "saveBmpToFile(): path=%s", filepath);
        if (bmp == null)
            return;
        // Any existing file is deleted before the bitmap is written as PNG; I/O failures are
        // printed and the method returns normally.
        File fd = new File(filepath);
        if (fd.exists())
            fd.delete();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(fd);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, os);
            os.flush();
            os.close();
            ClingLogger.debugInfo(TAG, "save bmp to path %s", filepath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ClingLogger.debugInfo(TAG, "file not found");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveThumbnails(String origionalUrl, byte[] data) {
        Bitmap thumbnail = decodeThumbnail(data);
        String cacheFilename = toCacheFileName(origionalUrl);
        if (thumbnail != null && cacheFilename != null) {
            String thumbPath = ImageThumbnailUtil.getThumbnailPath(cacheFilename);
            ImageThumbnailUtil.saveBitmapToFile(thumbnail, thumbPath);
        }
        // The round copy is built from thumbnail before thumbnail is recycled; both bitmaps are
        // recycled here, so neither may be used after this call.
        Bitmap roundBmp = AppConfig.toRoundBitmap(thumbnail);

        if (roundBmp != null) {
            if (cacheFilename != null)
                ImageThumbnailUtil.saveBitmapToFile(roundBmp, ImageThumbnailUtil.getRoundThumbnailPath(cacheFilename));
            roundBmp.recycle();
        }
        if (thumbnail != null)
            thumbnail.recycle();
    }

    /**
     * Checks whether the text after the last dot ends with bmp, png, jpg, jpeg or gif, ignoring
     * case: "a.JPG" is true, "a.jpg?x=1" is false, and a name without a dot is tested whole, so
     * "mypng" is true.
     */
    public static boolean isImageFileName(String imgUrl) {
        boolean bHasImgExt = false;
        if (imgUrl != null) {
            String []urlSegs = imgUrl.split("\\.");
            if (urlSegs.length > 0) {
                String fileType = urlSegs[urlSegs.length - 1].toLowerCase(Locale.US);
                if(fileType.endsWith("bmp")
                        || fileType.endsWith("png")
                        || fileType.endsWith("jpg")
                        || fileType.endsWith("jpeg")
                        || fileType.endsWith("gif")){
                    bHasImgExt = true;
                }
            }
        }
        return bHasImgExt;
    }

    public static Bitmap decodeThumbnail(byte[] data) {
        return decodeScaled(data, DEFAULT_SIZE);
    }

    public static String getImageCacheDirPath() {
        return getImageCacheDir() + File.separator;
    }

    public static String toCacheFileName(String fullImageUrl) {
        if (fullImageUrl == null)
            return null;
        String url = new String(fullImageUrl);
        if (url.contains("http://"))
            url = url.replace("http://", "");
        if (url.contains("images.alpha.example"))
            url = url.replace("images.alpha.example", "");
        if (url.contains("images.beta.example"))
            url = url.replace("images.beta.example", "");
        String nonSpecialChars = url.replace("/", "_").replace(" ", "_").replace(":", "_")
                .replace("@", "_").replace("?", "_").replace("\\", "_").replace("(", "_")
                .replace(")", "_").replace("{", "_").replace("}", "_").replace("[", "_")
                .replace("]", "_").replace("%", "_");
        return nonSpecialChars;
    }

    /**
     * A null URL writes nothing; the raw bytes go straight into the cache directory under the
     * toCacheFileName name, with no prefix.
     */
    public static void saveImageCache(String imageUrl, byte [] imgData){
        if(imageUrl != null){
            String fname = toCacheFileName(imageUrl);
            String cacheFilePath = getCacheFilePath(fname);
            ClingLogger.debugInfo(TAG, "saveImageCache(): %s", cacheFilePath);
            AppConfig.saveFile(cacheFilePath, imgData);
        }
    }

    public static String getCacheFilePath(String fname) {
        return getImageCacheDirPath() +fname;
    }

    public static String getRoundThumbnailPath(String fname) {
        return getImageCacheDirPath() +ROUND_THUMBNAIL_PREFIX +fname;
    }

    public static String getThumbnailPath(String fname) {
        return getImageCacheDirPath() +THUMBNAIL_PREFIX +fname;
    }
}
