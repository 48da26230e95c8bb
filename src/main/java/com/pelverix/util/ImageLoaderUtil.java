/*
 * Configures the shared Universal Image Loader and shows app images through it under stable disk
 * cache names. Every display method tags the image URL with an id query parameter that names a
 * cache file, adds it through appendQueryParam and passes placeholder options for its image type.
 * The file name generator installed by init and the downloader's getStream both read that id back
 * through parseUrlParams. The cache file is therefore named by the id rather than the URL, and a
 * file already in the cache directory is read instead of downloaded. init must run before any
 * display call.
 */
package com.pelverix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.http.HttpService;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookReviewInfo;
import com.pelverix.model.Category;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.Rank;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.util.old.Utilities;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderUtil {

    private static final String TAG = "ImageLoaderUtil";

    /**
     * Four worker threads at priority 3 take tasks first in, first out. The cache directory is
     * captured here, while getStream reads PathUtil.getCacheDir() on every call, so the two match
     * only if the base path is settled before init.
     */
    public static void init(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheSize(200 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.FIFO).diskCache(new UnlimitedDiskCache(new File(PathUtil.getCacheDir()), null, createUrlKeyGenerator())).threadPoolSize(4).imageDownloader(new ImageDownloaderImpl(context)).build();
        ImageLoader.getInstance().init(config);
    }

    private static FileNameGenerator createUrlKeyGenerator() {
        return new FileNameGenerator() {

            @Override
            public String generate(String url) {
                String lowerUrl = StringUtil.toLowerCase(url);
                if (lowerUrl.startsWith("http:") || lowerUrl.startsWith("https:")) {
                    return parseUrlParams(url).get("id");
                }
                return null;
            }
        };
    }

    /**
     * Null or empty input gives an empty string, a URL with no query gets ?key=value, one with a
     * query gets &key=value, and a malformed URL comes back unchanged.
     */
    private static String appendQueryParam(String imgUrl, String key, String value) {
        String result = "";
        if (imgUrl != null && imgUrl.length() != 0) {
            StringBuffer sb = new StringBuffer(imgUrl);
            try {
                URL url = new URL(imgUrl);
                String queryString = url.getQuery();
                if (queryString == null || queryString.trim().length() == 0) {
                    sb.append("?" + key + "=" + value);
                } else {
                    sb.append("&" + key + "=" + value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Splits the raw query on & and then on =. The text before the first = is the key, and the
     * text after it, up to any next =, is the value. A bare key maps to an empty string, a later
     * duplicate overwrites an earlier one, values stay undecoded, and a malformed URL yields an
     * empty map. Example: a=1&b gives {a=1, b=}.
     */
    private static Map<String, String> parseUrlParams(String url) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            String queryString = new URL(url).getQuery();
            if (queryString != null && queryString.trim().length() > 0) {
                String[] kvArray = queryString.split("&");
                for (String kv : kvArray) {
                    String[] arr = kv.split("=");
                    result.put(arr[0], arr.length > 1 ? arr[1] : "");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static DisplayImageOptions buildOptions(int defaultImgResId) {
        // Zero means no placeholder was chosen, so the default book image is used.
        if (defaultImgResId == 0) {
            defaultImgResId = R.drawable.ic_book_default;
        }
        // Memory caching is off, so every display reads from disk or the network.
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultImgResId).showImageForEmptyUri(defaultImgResId).showImageOnFail(defaultImgResId).cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public static void displayUserAvatar(String imgUrl, User user, ImageView imageView) {
        // An empty URL or a null user leaves the ImageView untouched; a URL not starting with http
        // is completed by HttpService.toFullUrl first.
        if (!StringUtil.isEmpty(imgUrl) && user != null) {
            if (!StringUtil.toLowerCase(imgUrl).startsWith("http")) {
                imgUrl = HttpService.toFullUrl(imgUrl);
            }
            // The cache name depends only on the user ID, for example user 7 gives id=user_7.jpgx.
            String realUrl = appendQueryParam(imgUrl, "id", "user_" + user.getUserID() + ".jpgx");
            ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(R.drawable.ic_user_default));
        }
    }

    public static void displayBookCover(String url, Book book, ImageView imageView) {
        // For book 12 the id is 12jpgx, the same name PathUtil.getBookCachePath builds, so both
        // refer to one file in the cache directory.
        String realUrl = appendQueryParam(url, "id", book.getBookID() + "jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(0));
    }

    public static void displayTempSampleBookCover(String url, PageInfoPositionRecordDao.TempSampleBook sampleBook, ImageView imageView) {
        String realUrl = appendQueryParam(url, "id", sampleBook.getBookId() + "jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(0));
    }

    public static void displayBookReviewCover(String url, BookReviewInfo brInfo, ImageView imageView) {
        String realUrl = appendQueryParam(url, "id", brInfo.getBookID() + "jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(0));
    }

    public static void displayRankCover(String url, Rank rank, ImageView imageView) {
        // Hashing the rank ID together with the URL gives a new cache file whenever the cover URL
        // changes; rank 3 with URL u uses the MD5 of 3_u plus .jpgx.
        String fileName = MD5Util.toMd5(rank.getID() + "_" + url);
        String realUrl = appendQueryParam(url, "id", fileName + ".jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(0));
    }

    public static void displayCategoryCover(String url, Category category, ImageView imageView) {
        // Same scheme as ranks, keyed by category ID and URL.
        String fileName = MD5Util.toMd5(category.getId() + "_" + url);
        String realUrl = appendQueryParam(url, "id", fileName + ".jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(0));
    }

    public static void displaySpecialCover(String url, Special special, ImageView imageView) {
        // spec_<seriesID>.jpgx names the same file as PathUtil.getSpecialCoverPath.
        String fileName = "spec_" + special.getSeriesID();
        String realUrl = appendQueryParam(url, "id", fileName + ".jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(R.drawable.ic_book_default_hor));
    }

    public static void displayAdvertCover(String url, AdvertLocationItem item, ImageView imageView) {
        // The key comes from the item's cover URL, not from the url argument being shown.
        String fileName = "adv_loc_" + Utilities.toFileKey(item.getCoverUrl());
        String realUrl = appendQueryParam(url, "id", fileName + ".jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(R.drawable.ic_book_default_hor));
    }

    public static void displayBookClubCover(String url, BookClub item, ImageView imageView) {
        String fileName = "b_club_" + item.getBookId();
        String realUrl = appendQueryParam(url, "id", fileName + ".jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(R.drawable.ic_book_default));
    }

    public static void displayBookClubCoverByUrl(String url, String coverUrl, ImageView imageView, int defaultResID) {
        String fileName = "book_club_" + Utilities.toFileKey(coverUrl);
        String realUrl = appendQueryParam(url, "id", fileName + ".jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(defaultResID));
    }

    /** An image (relative URLs completed) cached under the key's name. */
    public static void displayImage(String url, String key, ImageView imageView, int defaultResID) {
        // Example: key k caches as <toFileKey(k)>.jpgx in the cache directory, whatever URL is
        // passed.
        String realUrl = appendQueryParam(HttpService.toFullUrl(url), "id", Utilities.toFileKey(key) + ".jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(defaultResID));
    }

    public static void displayInstallAppIcon(InstallAppItem item, ImageView imageView) {
        String url = item.getApp_icon_href();
        // Here jpgx follows the key with no dot, giving install_<key>jpgx.
        String fileName = "install_" + Utilities.toFileKey(url) + "jpgx";
        String realUrl = appendQueryParam(item.getApp_icon_href(), "id", fileName);
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(0));
    }

    public static void displayOtherUserAvatar(String url, ImageView imageView) {
        String fileName = "user_other_" + Utilities.toFileKey(url) + "jpgx";
        String realUrl = appendQueryParam(url, "id", fileName);
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildOptions(R.drawable.ic_user_default));
    }

    /**
     * Serves an image from the app's cache directory when the URL's id names an existing file, and
     * downloads it otherwise.
     */
    public static class ImageDownloaderImpl extends BaseImageDownloader {

        public ImageDownloaderImpl(Context context) {
            super(context);
        }

        public ImageDownloaderImpl(Context context, int connectTimeout, int readTimeout) {
            super(context, connectTimeout, readTimeout);
        }

        @Override
        public InputStream getStream(String imageUri, Object extra) throws IOException {
            String lowerUrl = StringUtil.toLowerCase(imageUri);
            String fileName = null;
            if (lowerUrl.startsWith("http:") || lowerUrl.startsWith("https:")) {
                fileName = parseUrlParams(imageUri).get("id");
            }
            boolean cache = true;
            InputStream result = null;

            // No id parameter, or a scheme other than http or https, means no cache lookup and a
            // plain fetch by the base downloader.
            if (TextUtils.isEmpty(fileName)) {
                cache = false;
            }
            if (!cache) {
                result = super.getStream(imageUri, extra);
            } else {
                fileName = PathUtil.getCacheDir() + fileName;
                File cacheFile = new File(fileName);
                // Files of 10 bytes or less count as absent and are fetched again. Example:
                // id=user_7.jpgx reads <cacheDir>user_7.jpgx, and because cacheDir ends in a
                // slash, plain concatenation forms the path.
                if (cacheFile.exists() && cacheFile.length() > 10) {
                    result = new FileInputStream(cacheFile);
                } else {
                    result = super.getStream(imageUri, extra);
                }
            }
            return result;
        }

    }

}
