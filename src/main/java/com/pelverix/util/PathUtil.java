/*
 * Computes the file and directory paths the app stores data in, all under one base directory on
 * external storage. The static block fills the mutable static directory fields from the external
 * storage root when the class loads. initBasePath may then move them to a saved or discovered
 * writable location, and createDirs makes most of them on disk. Getters concatenate onto those
 * fields when called, so paths taken before initBasePath point at the old root. A few helpers also
 * read and write small per-book flag files.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.Environment;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.Book.BookType;
import com.pelverix.model.Category;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.util.Dev_MountInfo.DevInfo;
import com.pelverix.util.old.Utilities;
import com.pelverix.util.old.YLEncryption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathUtil {

	private static final String TAG = PathUtil.class.getSimpleName();

	public enum AppType {
		shuxiang, collect_all, market_other
	}
	/**
	 * app根路径
	 */
	private static String appDir;

	/**
	 * 缓存图片目录
	 */
	private static String cacheDir;
	/**
	 * 保存软件配置,用户信息等
	 */
	public static String confDir;

	/** 书籍保存在这里 */
	private static String booksUnzipDir;

	/**
	 * 封面目录
	 */
	public static String coverDir;

	/**
	 * 密钥存放目录
	 */
	private static String keyDir;

	/** 临时目录 */
	public static String tempDir;

	public static String tempCoverDir;

	/**
	 * 字体保存
	 */
	public static String fontsDir;

	/**
	 * 壁纸
	 */
	private static String wallpaperDir;

	/**
	 * 开机画面目录
	 */
	public static String splashDir;

	/**
	 * DB存放路径
	 */
	public static String dbPath;

	/**
	 * 在线阅读目录
	 */
	private static String onlineDir;

	/**
	 * 全接口下载目录
	 */
	public static String allIntentDownloadDir;

	/**
	 * 根路径
	 */
	public static String basePath;

	static {
		/**
		 * 根路径
		 */
		basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

		/**
		 * app根路径
		 */
		appDir = basePath + getAppDirName();

		/**
		 * 缓存图片目录
		 */
		cacheDir = appDir + "cache/";

		/**
		 * 保存软件配置,用户信息等
		 */
		confDir = appDir + ".conf/";

		booksUnzipDir = appDir + ".books_unzip/";

		/**
		 * 封面目录
		 */
		coverDir = appDir + ".cover/";

		/**
		 * 密钥存放目录
		 */
		keyDir = appDir + ".keydir/";

		/** 临时目录 */
		tempDir = appDir + ".temp/";

		tempCoverDir = appDir + ".temp_cover/";

		/**
		 * 字体保存
		 */
		fontsDir = appDir + "fonts/";

		/**
		 * 壁纸
		 */
		wallpaperDir = appDir + "wallpaper/";

		/**
		 * 开机画面目录
		 */
		splashDir = appDir + "splash/";

		// The database file lives in the config directory, so moving confDir moves it too.
		dbPath = confDir + "ireader.db";

		onlineDir = appDir + "online/";

		// Built from basePath directly, not from appDir, and set only in this static block.
		allIntentDownloadDir = basePath + "AllIntentDownload/";

	}

	/**
	 * Returns true only for a non-blank path that exists and reports itself writable; an error
	 * from canWrite counts as not writable.
	 */
	private static boolean isWritableDir(String path) {
		if (path != null && path.trim().length() != 0 && new File(path).exists()) {
			boolean canWrite = false;
			try {
				canWrite = new File(path).canWrite();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return canWrite;
		}
		return false;
	}

	/**
	 * Candidates come in a fixed order: the config directory first, then four hidden locations
	 * under the external storage root. The first entry follows whatever base initBasePath chose.
	 */
	public static List<String> getDeviceIdPaths() {
		List<String> paths = new ArrayList<String>();
		paths.add(getConfDir() + ".did");
		String extraPath = Environment.getExternalStorageDirectory().toString() + "/";
		paths.add(extraPath + ".system/.did");
		paths.add(extraPath + ".SystemConfig/.did");
		paths.add(extraPath + "Android/.did");
		paths.add(extraPath + "data/.did");
		return paths;
	}

	/**
	 * Same five locations as getDeviceIdPaths, with .idfa as the file name.
	 */
	public static List<String> getIdfaPaths() {
		List<String> paths = new ArrayList<String>();
		paths.add(getConfDir() + ".idfa");
		String extraPath = Environment.getExternalStorageDirectory().toString() + "/";
		paths.add(extraPath + ".system/.idfa");
		paths.add(extraPath + ".SystemConfig/.idfa");
		paths.add(extraPath + "Android/.idfa");
		paths.add(extraPath + "data/.idfa");
		return paths;
	}

	/**
	 * Must run before createDirs and before paths are handed out, since it rewrites the directory
	 * fields they use.
	 */
	public static void initBasePath(Context context) {
		try {
			String basePathURI = ShareRefrenceUtil.getSavedBasePath();
			Boolean needAccept = false;
			// A saved path is reused only if it still exists and is writable; otherwise a new one
			// is searched for.
			if (basePathURI == null || basePathURI.trim().length() == 0) {
				needAccept = true;
			} else {
				if (!isWritableDir(basePathURI)) {
					needAccept = true;
				}
			}

			// do { } while (false) gives a block that break can leave early when no search is
			// needed.
			do {

				if (!needAccept) {
					break;
				}

				Dev_MountInfo devInfo = Dev_MountInfo.getInstance();
				List<DevInfo> list = devInfo.getDevInfoList(context);
				// The first writable mount, in the order Dev_MountInfo returns them, wins; if none
				// is writable, the saved value, possibly null, is kept.
				for (DevInfo item : list) {
					if (isWritableDir(item.getPath())) {
						basePathURI = item.getPath();
						break;
					}
				}
			} while (false);

			// With a null result nothing changes and the static defaults stay in force. The path
			// is saved before the trailing slash is added: /storage/sd is saved as is and becomes
			// /storage/sd/ in basePath.
			if (basePathURI != null) {
				basePath = basePathURI;
				ShareRefrenceUtil.saveBasePath(basePathURI);
				if (!basePath.endsWith("/")) {
					basePath += "/";
				}
				// Same derivations as the static block, repeated so the app directories follow the
				// new base.
				appDir = basePath + getAppDirName();
				cacheDir = appDir + "cache/";
				booksUnzipDir = appDir + ".books_unzip/";
				coverDir = appDir + ".cover/";
				keyDir = appDir + ".keydir/";
				tempDir = appDir + ".temp/";
				tempCoverDir = appDir + ".temp_cover/";
				fontsDir = appDir + "fonts/";
				wallpaperDir = appDir + "wallpaper/";
				splashDir = appDir + "splash/";
				confDir = appDir + ".conf/";
				dbPath = confDir + "ireader.db";
				onlineDir = appDir + "online/";
			}
			LogUtil.i(TAG, "basePath=" + basePathURI);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call after initBasePath so the folders are made under the final base.
	 */
	public static void createDirs() {
		IOUtil.mkDir(appDir);
		IOUtil.mkDir(cacheDir);
		IOUtil.mkDir(booksUnzipDir);
		IOUtil.mkDir(coverDir);
		IOUtil.mkDir(keyDir);
		IOUtil.mkDir(fontsDir);
		IOUtil.mkDir(wallpaperDir);
		IOUtil.mkDir(splashDir);
		IOUtil.mkDir(confDir);
		IOUtil.mkDir(onlineDir);
	}

	/**
	 * Kept beside the splash images, since it uses splashDir.
	 */
	public static String getConfigDataPath() {
		return splashDir + "config.data";
	}

	public static String getSplashCachePath(String imgUrl) {
		String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		return splashDir + fileName + "x";
	}

	public static String getHotkeysPath() {
		return cacheDir + "hotkeys.dat";
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	public static String getReaderApkPath() {
		return cacheDir + "reader_new.apk";
	}

	public static String getSpeechServiceApkPath() {
		return cacheDir + "SpeechService.apk";
	}

	public static String getSpecialCoverPath(Special special) {
		// Same file the image loader caches special covers under.
		return cacheDir + "spec_" + special.getSeriesID() + ".jpgx";
	}

	public static String getCategoryCoverPath(Category category) {
		return cacheDir + "category_" + category.getId() + ".jpgx";
	}

	/**
	 * Avatars go in the config directory, not the cache.
	 */
	public static String getUserAvatarPath(User user) {
		return confDir + "user_" + user.getUserID() + ".jpgx";
	}

	public static String getTempTextPath() {
		return cacheDir + "000_TEMP.TXT";
	}

	public static String getTempImagePath() {
		return cacheDir + "000_TEMP.jpg";
	}

	/**
	 * Keyword and page are embedded raw, so page 2 of novel gives book_list_novel_2.dat.
	 */
	public static String getBookListPath(int currentPage, String keyword) {
		return cacheDir + "book_list_" + keyword + "_" + currentPage + ".dat";
	}
	
	public static String getSpecialListPath(int currentPage) {
		return cacheDir + "special_list_" + currentPage + ".dat";
	}

	public static String getRelatedListPath(String bookId) {
		return cacheDir + "releated_list_" + bookId + ".dat";
	}

	public static String getWallpaperPath() {
		return wallpaperDir + "wallpaper.jpgx";
	}

	public static String getBookCoverPath(Book book) {
		return coverDir + book.getBookID() + "jpgx";
	}

	public static String getBookCachePath(Book book) {
		// Book 12 gives <cacheDir>12jpgx, the file ImageLoaderUtil.displayBookCover caches under.
		return cacheDir + book.getBookID() + "jpgx";
	}

	public static String getCachedImagePath(String name) {
		return cacheDir + name + "jpgx";
	}

	public static String getBookCoverFilePath(Book book) {
		return getCoverFilePath(book.getBookCoverURL());
	}

	/**
	 * 获取封面地址
	 */
	public static String getCoverFilePath(String coverUrl) {
		String fileName = StringUtil.getFileName(coverUrl);
		// Adds x unless the name already ends in jpgx, pngx or jpegx, ignoring case; a.jpg becomes
		// a.jpgx, while B.PNGX stays as it is.
		if (fileName == null || fileName != null && (!(fileName.toLowerCase().endsWith("jpgx") || fileName.toLowerCase().endsWith("pngx") || fileName.toLowerCase().endsWith("jpegx")))) {
			fileName += "x";
		}
		return coverDir + fileName;
	}

	public static String getAppRootDir() {
		return appDir;
	}

	public static String getPdfPluginPath() {
		return getAppRootDir() + "pdfplugin/MyPDFPlugin.apk";
	}

	public static String getInstallApkPath(String installItemId) {
		return getAppRootDir() + "install/" + installItemId + ".apk";
	}

	public static String getDefaultBookDir() {
		return appDir;
	}

	public static String getBooksUnzipDir() {
		return booksUnzipDir;
	}

	/**
	 * TXT and PDFV2 books sit directly in the app folder; any other type gets its own folder,
	 * <booksUnzipDir><bookID>/.
	 */
	public static String getBookStorageDir(Book book) {
		BookType bt = book.getBookType();
		String bookStorageDir = null;
		if (bt == BookType.TXT) {
			bookStorageDir = getDefaultBookDir();
		} else if (bt == BookType.PDFV2) {
			bookStorageDir = getDefaultBookDir();
		} else {
			bookStorageDir = getBooksUnzipDir() + book.getBookID() + "/";
		}
		return bookStorageDir;
	}

	/**
	 * Replaces the last path segment with the current time in milliseconds. For example, /a/b/c/
	 * gives /a/b/ plus the time, and a path without a slash yields only the time.
	 */
	public static String getTimestampedPath(String path) {
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		String pathPrefix = path.substring(0, path.lastIndexOf("/") + 1);
		return pathPrefix + System.currentTimeMillis();
	}

	public static String getKeyDir() {
		return keyDir;
	}

	public static String getDeviceTxtPath() {
		return keyDir + "DEVICE.txt";
	}

	public static String getImportDataPath() {
		return keyDir + "import.dat";
	}

	public static String getAdSelfConfigPath() {
		return keyDir + "adv_self_config.dat";
	}

	public static String getAdUmengConfigPath() {
		return keyDir + "adv_umeng_config.dat";
	}

	public static String getExtraConfigPath() {
		return keyDir + "extra_config.dat";
	}

	public static String getEncryptedBookPath(Book book) {
		return YLEncryption.getBookPath(book);
	}

	/**
	 * EPUB and PDF resolve to the book's unzip folder rather than a file; UNKNOW is logged, and it
	 * and any other type return null.
	 */
	public static String getBookFilePath(Book book) {
		String bookFilePath = null;
		BookType bt = book.getBookType();
		if (bt == BookType.TXT) {
			bookFilePath = getTxtBookPath(book);
		} else if (bt == BookType.EPUB) {
			bookFilePath = getBookStorageDir(book);
		} else if (bt == BookType.PDF) {
			bookFilePath = getBookStorageDir(book);
		} else if (bt == BookType.PDFV2) {
			bookFilePath = getPdfV2BookPath(book);
		} else if (bt == BookType.UNKNOW) {
			LogUtil.w(TAG, "UnKnow BookType,book.id=" + book.getBookID() + " book.title=" + book.getBookTitle());
		}
		return bookFilePath;
	}

	/**
	 * 获取txt文件存储路径
	 */
	public static String getTxtBookPath(Book book) {
		// The file name must contain a dot, or substring(-1) throws. An extension starting with
		// .yltxt, in any case, gets .yltxte appended: b.yltxt becomes b.yltxt.yltxte, while b.txt
		// stays as it is.
		String fileName = StringUtil.getFileName(book.getBookURL());
		String extraFileExt = fileName.substring(fileName.lastIndexOf(".")).toLowerCase().startsWith(".yltxt") ? ".yltxte" : "";
		return getDefaultBookDir() + fileName + extraFileExt;
	}

	/**
	 * 获取PDFV2文件路径
	 */
	public static String getPdfV2BookPath(Book book) {
		// Falls back to the import file's name, then to unknow, when the URL yields no usable
		// name.
		String fileName = StringUtil.getFileName(book.getBookURL());
		if (fileName == null || fileName.trim().length() == 0) {
			fileName = StringUtil.getFileName(book.getTmpImportFilePath());
		}
		if (fileName == null || fileName.trim().length() == 0) {
			fileName = "unknow";
		}
		return getDefaultBookDir() + fileName;
	}

	public static String getAdvertCoverPath(AdvertLocationItem advItem) {
		String coverFileName = Utilities.toFileKey(advItem.getCoverUrl());
		return cacheDir + "adv_loc_" + coverFileName + ".x";
	}

	public static String getKinfoPath(String bookUrl) {
		String name = getFileNameFromUrl(bookUrl);
		if (name == null) {
			return null;
		}
		return getKeyDir() + name + ".kinfo2";
	}

	public static String getReadRecordPath() {
		return confDir + "book_read_record.conf";
	}

	public static String getBookMarkPath() {
		return confDir + "book_mark.conf";
	}

	public static String getBookGroupPath() {
		return confDir + "book_group.conf";
	}

	public static String getUserConfPath() {
		return confDir + "user.conf";
	}

	/**
	 * Lowercases the trimmed URL and returns the text after the last slash; returns null for blank
	 * input, a trailing slash, or no slash at all.
	 */
	public static String getFileNameFromUrl(String urlPath) {
		String result = null;

		if (urlPath == null || urlPath.trim().length() == 0) {
			return result;
		}

		String urlStr = urlPath.trim().toLowerCase();
		if (!urlStr.endsWith("/")) {
			int end = urlStr.lastIndexOf("/");
			if (end >= 0) {
				result = urlStr.substring(end + 1);
			}
		}

		return result;
	}

	public static String getXpathPath() {
		return onlineDir + "xpath.dat";
	}

	/**
	 * Each online book has a folder named by its ID, and the chapter, purchase and flag files
	 * below all live in it.
	 */
	public static String getOnlineBookDir(String bookId) {
		return onlineDir + bookId + "/";
	}

	public static String getOnlineDatPath(String bookId, String infoType) {
		return getOnlineBookDir(bookId) + infoType + ".dat";
	}

	public static String getChapterInfoListPath(String bookId) {
		return getOnlineBookDir(bookId) + "chapter_info_list.online";
	}

	public static String getChapterReadRecordPath(String bookId) {
		return getOnlineBookDir(bookId) + "chapter_info_read_record.online";
	}

	public static String getBuyedListPath(String bookId) {
		String infoPath = getOnlineBookDir(bookId) + "buyed_list.dat";
		return infoPath;
	}

	public static String getBuyFlagAutoPath(String bookId) {
		String infoPath = getOnlineBookDir(bookId) + "buy_flag_auto.dat";
		return infoPath;
	}

	/**
	 * The book's online folder is made first because the flag file lives inside it; the flag is
	 * stored as 1 or 0, and a failure is only printed.
	 */
	public static void saveBuyFlagAuto(String bookId, boolean auto) {
		try {
			String filePath = getBuyFlagAutoPath(bookId);
			String bookDirPath = getOnlineBookDir(bookId);
			IOUtil.mkDir(bookDirPath);
			IOUtil.saveFileForText(filePath, auto ? "1" : "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isBuyFlagAuto(String bookId) {
		String filePath = getBuyFlagAutoPath(bookId);
		File file = new File(filePath);
		// A missing, empty or non-regular file counts as off, as do a read failure and any text
		// other than the exact string 1.
		if (!file.exists() || file.length() == 0 || !file.isFile()) {
			return false;
		}

		try {
			String content = IOUtil.getFileForText(filePath);
			return "1".equals(content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static String getHomeInfosPath(int index) {
		return cacheDir + "home_infos_" + index + ".dat";
	}

	public static String getBobbyTagsPath() {
		return cacheDir + "bobby_tags.dat";
	}

	public static String getBuyedPath(String bookId) {
		return cacheDir + bookId + "_buyed.dat";
	}

	public static String getUmengUserCenterCfgPath() {
		return cacheDir + "umeng_user_center_cfg.dat";
	}

	/**
	 * The static block calls this, so PathUtil's first use needs SupperApplication.getInstance()
	 * to return a context already. Only collect_all with a non-empty suffix gets a subfolder;
	 * every other case uses AIReader/.
	 */
	public static String getAppDirName() {

		if (getAppType() == AppType.collect_all) {
			String suffix = getPackageSuffix();
			if (StringUtil.isNotEmpty(suffix)) {
				return "AIReader/" + suffix + "/";
			} else {
				return "AIReader/";
			}
		}

		return "AIReader/";
	}

	public static String getPackageSuffix() {
		Context context = SupperApplication.getInstance();
		String packageName = context.getPackageName();
		// split takes a regex, so the dot is escaped. Example: "com.pelverix.abc" gives "abc".
		String[] blocks = packageName.split("\\.");
		if (blocks.length != 0) {
			return blocks[blocks.length - 1];
		}
		return "";
	}

	/**
	 * Example: com.pelverix.market_x has the suffix market_x and is market_other, while
	 * com.pelverix.reader is collect_all.
	 */
	public static AppType getAppType() {
		Context context = SupperApplication.getInstance();
		String packageName = context.getPackageName();
		// The exact package com.pelverix, in any case, is shuxiang. A last segment starting
		// with "market" is market_other. Anything else is collect_all and gets its own subfolder
		// under AIReader/.
		if (packageName.length() == "com.pelverix".length()) {
			if (packageName.equalsIgnoreCase("com.pelverix")) {
				return AppType.shuxiang;
			}
		}
		String suffix = getPackageSuffix();
		if (suffix.startsWith("market")) {
			return AppType.market_other;
		}
		return AppType.collect_all;
	}

	public static String getConfDir(){
		return confDir;
	}

	public static String getCategoryListPath() {
		return getConfDir()+"my_category_lst.dat";
	}

	public static String getConfFilePath(String fileName){
		return getConfDir()+fileName+".dat";
	}
	
	/**
	 * Reads the storage root live and ignores any base chosen by initBasePath.
	 */
	public static String getExternalStoragePath(){
		return Environment.getExternalStorageDirectory() + "/";
	}
}
