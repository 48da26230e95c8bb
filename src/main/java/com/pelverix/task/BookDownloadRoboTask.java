/*
 * Downloads one book as a background task. The book passed under the "data" parameter first gets
 * its key, which is retried, encrypted and stored on the book. Its file is then fetched with HTTP
 * resume into a "_bak" temp file, renamed into the book directory, extracted by format and handed
 * to SettingService with this task's sender. downloadWithRetry makes one attempt on the first URL
 * and then cycles through configured hosts, while downloadToFile streams a single attempt and
 * reports progress through setProgress. The fields book and savePath are set in downloadBook
 * before any download or extraction reads them, and sendDownloadEvent queues the task with a
 * cloned book attached.
 */
package com.pelverix.task;

import android.content.Context;
import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.ErrorDefinition;
import com.pelverix.exception.InvalidKeyException;
import com.pelverix.http.BookService;
import com.pelverix.http.HttpService;
import com.pelverix.model.Book;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.NewKeyModel;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.util.old.CreatContent;
import com.pelverix.util.old.UnZipFile;
import com.pelverix.util.old.YLEncryption;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CancellationException;

import org.apache.commons.io.FileUtils;

/**
 * 书籍下载任务
 * 
 */
public class BookDownloadRoboTask extends Task
{

	private static final String logTag  = BookDownloadRoboTask.class.getSimpleName();

	/**
	 * Final path of the downloaded file in the default book directory; set in downloadBook, then
	 * read by downloadToFile, which refuses to run while it is empty, and by extractBook.
	 */
	private String savePath = null;

	/**
	 * Book being downloaded, taken from the task parameters; downloadToFile puts its ID into the
	 * incomplete-data error.
	 */
	Book book = null;


	/**
	 * Last whole-number percent sent by updateProgress, so a progress event goes out only when
	 * that percent changes.
	 */
	int progressScale=0;
	/**
	 * Task entry point; the result is the Book with its format, keys, download time and status
	 * filled in.
	 */
	@Override
	protected Object doInBackground() throws Exception
	{
		return downloadBook();
	}

	private static String buildDownloadUrl(String url)
	{
		url = url == null ? "" : url.trim();
		if (url.length() == 0)
		{
			return "";
		}
		String lowerUrl = StringUtil.toLowerCase(url);
		boolean hasHttpPreFix = lowerUrl.startsWith("http:") || lowerUrl.startsWith("https:");
		if (!hasHttpPreFix)
		{
			String cdnPre = UmengAllConfigLoadTask.getConfig().getCdnPre();
			cdnPre = StringUtil.isEmpty(cdnPre) ? "d1" : cdnPre;
			url = "http://" + cdnPre + ".reader-cdn.example/GoodBooks" + (url.startsWith("/") ? "" : "/") + url;
		}
		return url;
	}

	protected Book downloadBook() throws Exception
	{
		// The Book stored under "data" is changed in place by every step below.
		this.book = (Book) this.getParams().get("data");
		book.setBookFrom(1);

		String bookURL = book.getBookURL();

		// 下载key
		publishLog("key下载开始");
		String bookKey2 = null;
		try
		{
			// The key is fetched before anything is downloaded, so a missing or invalid key fails
			// the task without touching the book directory.
			bookKey2 = fetchKeyWithRetry(book);
		}
		catch (Exception e)
		{
			publishLog("key下载失败,errMsg=" + ExceptionUtil.getStackTrace(e));
			throw e;
		}
		if (StringUtil.isEmpty(bookKey2))
		{
			publishLog("key为空");
			throw new Exception("key为空");
		}
		else
		{

			// Only the encrypted key is kept, and the same value goes into both key fields.
			bookKey2 = YLEncryption.encrypt(bookKey2);

			book.setBookKey2(bookKey2);
			book.setBk3(bookKey2);
		}
		publishLog("key下载完毕");

		String requestUrl;
		// A cdnOpened value of 1 builds the URL from the CDN prefix; any other value lets
		// HttpService build it.
		boolean loadedCDNSwitch = UmengAllConfigLoadTask.getConfig().getCdnOpened() == 1;
		if (loadedCDNSwitch)
		{
			requestUrl = buildDownloadUrl(bookURL);
		}
		else
		{
			requestUrl = HttpService.getDownloadUrl(bookURL);
		}

		LogUtil.i(logTag, "(2)requestUrl=" + requestUrl);

		// The local file name comes from the book URL, so a URL whose name part is empty or the
		// text "null" stops the task here.
		String targetFileName = StringUtil.getFileName(bookURL);
		if (TextUtils.isEmpty(targetFileName) || targetFileName.equalsIgnoreCase("null"))
		{
			throw new IllegalArgumentException("bookUrl:[" + bookURL + "] invalid");
		}
		String fileSuffix = IOUtil.getFileSuffix(targetFileName);
		if (fileSuffix != null)
		{
			// The suffix is lowercased and stripped of spaces, then matched by containment in the
			// order txt, epub, pdf; an unmatched suffix leaves the book's format as it was.
			fileSuffix = fileSuffix.toLowerCase().trim();
			fileSuffix = StringUtil.toLowerCase(fileSuffix).replace(" ", "");
			if (fileSuffix.contains("txt"))
			{
				book.setBookFormat(Book.BookType.TXT.name());
			}
			else if (fileSuffix.contains("epub"))
			{
				book.setBookFormat(Book.BookType.EPUB.name());
			}
			else if (fileSuffix.contains("pdf"))
			{
				book.setBookFormat(Book.BookType.PDF.name());
			}
		}
		String lastSavePath = PathUtil.getDefaultBookDir();
		IOUtil.mkDir(lastSavePath);
		savePath = lastSavePath + targetFileName;// 下载完成后文件名，不含_bak
		LogUtil.i(logTag, "(3)lastSavePath=" + savePath);
		String tempSavePath = savePath + "_bak";// 下载过程中文件名
		LogUtil.i(logTag, "(4)tempSavePath=" + tempSavePath);
		// Both the final and temp paths are compared in canonical form, so a file name that
		// resolves outside the book directory, for example through "..", is refused.
		if (!isInsideDir(lastSavePath, savePath) || !isInsideDir(lastSavePath, tempSavePath))
		{
			throw new IllegalArgumentException("bookUrl:[" + bookURL + "] invalid");
		}

		// Download time and status 1 are set before the metadata snapshot below, so the snapshot
		// includes them.
		book.setDownloadTime(System.currentTimeMillis());
		book.setDownloadStatus(1);

		// 保存书籍信息
		String bookDesc = book.getBookDesc();
		// Writes the book as JSON to its kinfo path with the description blanked out; write
		// failures are ignored, and finally restores the description on every path.
		try
		{
			book.setBookDesc("");
			String bookInfo = GsonUtil.getGson().toJson(book);
			String kInfoPath = PathUtil.getKinfoPath(bookURL);
			IOUtil.saveFileForText(kInfoPath, bookInfo);
		}
		catch (Exception e1)
		{

		}
		finally
		{
			book.setBookDesc(bookDesc);
		}

		// 文件下载
		downloadWithRetry(requestUrl, null, bookURL,tempSavePath);
		
		LogUtil.i(logTag, "(8)downloadFinished=true");

		// ===============开始提取书籍检查与处理===================================
		// 解压/检查
		publishLog("开始解压");
		// extractBook reads savePath, which by now holds the renamed final file.
		String unzipPath = extractBook(book);
		LogUtil.i(logTag, "(9)unzip finished,unzipPath=" + unzipPath);
		publishLog("保存至数据库");
		
		book.setGroupId(-1);
		book.setPrimaryCategory("1");
		SettingService.sendSaveBook(book,this.getSender());
		LogUtil.i(logTag, "(10)书籍目录信息处理成功..");
		VipInfo vipInfo=ShareRefrenceUtil.getVipInfo();
		// Read status is uploaded only for VIP books when stored VIP info exists and has a
		// positive free time.
		if(book.isVip() && vipInfo!=null && vipInfo.getVipFreeTime()>0){
			// VIP免费阅读vip图书
			BookService  bookService = new BookService();
			bookService.uploadReadStatus(book.getBookID(),vipInfo.getUserID(),"Finish",null);
		}
		return book;
	}

	/**
	 * Calls requestKeyOnce once; a thrown error or a null or blank key leads to up to five more
	 * attempts, but an InvalidKeyException is rethrown at once. The retry loop stops at the first
	 * attempt that returns without throwing, even if that key is blank, so there are six calls at
	 * most, and when all of them fail the last exception is thrown.
	 */
	public static String fetchKeyWithRetry(Book book) throws Exception
	{
		Exception ex = null;
		String key = null;
		try
		{
			key = requestKeyOnce(book);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ex = e;
		}
		if (ex != null || key == null || key.trim().length() <= 0)
		{
			if (ex instanceof InvalidKeyException)
			{
				throw ex;
			}

			int connectCount = 0;

			int retryCount = 5;

			while (true)
			{
				try
				{
					key = requestKeyOnce(book);
					++connectCount;
					ex = null;
					break;
				}
				catch (Exception e)
				{
					++connectCount;
					e.printStackTrace();

					ex = e;
					boolean invalidKey = ex instanceof InvalidKeyException;
					if (invalidKey)
					{
						break;
					}

					// connectCount counts retries only, so with retryCount 5 there are at most
					// five calls after the first.
					if (connectCount < retryCount)
					{
						continue;
					}
					else
					{
						break;
					}

				}

			}
			if (ex != null)
			{
				throw ex;
			}
		}
		return key;
	}

	/**
	 * Cancellations are not reported. Any other failure sends a Umeng event with network
	 * availability, the stack trace and the URL, then a timestamped log line through publishLog.
	 */
	private void reportDownloadError(Exception ex, String url)
	{
		boolean isCancellationFlag = isCancellation(ex);
		if (isCancellationFlag)
		{
			return;
		}
		Context ctx = SupperApplication.getInstance();
		boolean network = NetworkUtil.isAvailable(ctx);
		String errMessage = ExceptionUtil.getStackTrace(ex);
		Map<String, String> map = new HashMap<String, String>();
		map.put("err_msg", "network:" + network + "," + errMessage);
		map.put("req_url", url);
		MobclickAgent.onEventValue(SupperApplication.getInstance(), "001_CDN_ERROR", map, 1);
		errMessage = "书籍下载失败,time=" + BookDownloadRoboTask.currentTimeText() + ",url=" + url + ",errMsg=" + errMessage;
		publishLog(errMessage);
	}

	/**
	 * Reports a key failure to Umeng under the ERR_BY_BOOK_DOWNLOAD_FOR_KEY event name, together
	 * with current network availability.
	 */
	private static void reportKeyError(Exception ex)
	{
		Context ctx = SupperApplication.getInstance();
		boolean network = NetworkUtil.isAvailable(ctx);
		Map<String, String> map = new HashMap<String, String>();
		String error=ExceptionUtil.getErrorMessage(ex);
		map.put("err_msg", "network:" + network + "," + error);
		MobclickAgent.onEventValue(SupperApplication.getInstance(), ErrorDefinition.ERR_BY_BOOK_DOWNLOAD_FOR_KEY.name(), map, 1);
	}

	/**
	 * Makes one key request; an exception is reported before it is rethrown, so each retry in
	 * fetchKeyWithRetry is reported separately.
	 */
	public static String requestKeyOnce(Book book) throws Exception
	{
		String key = null;
		try
		{
			BookService bookService = new BookService();
			key = bookService.getBookKey(book);
		}
		catch (Exception e)
		{
			reportKeyError(e);
			throw e;
		}
		return key;
	}

	/**
	 * 准备存放解压目录
	 * 
	 * @param path 解压路径
	 * @throws Exception
	 */
	public static void prepareDir(String path) throws Exception
	{
		// forceMkdir creates missing parents and accepts an existing directory; an IOException is
		// rethrown with the path in its message.
		try
		{
			File file = new File(path);
			FileUtils.forceMkdir(file);
		}
		catch (IOException e)
		{
			throw new Exception("解压目录" + path + "创建失败!,ErrMsg=" + BaseRoboAsyncTask.getExceptionMessage(e));
		}
	}

	/**
	 * 提取书籍
	 * 
	 * @param book
	 * @throws Exception
	 */
	private String extractBook(Book book) throws Exception
	{
		// Prepares the per-book storage directory. PDF is then unzipped into it, TXT is converted
		// through CreatContent, and PDFV2, EPUB, EBK2 and UMD need no step; any other type throws.
		// The returned path is the directory, not the file.
		String bookDir = PathUtil.getBookStorageDir(book);
		prepareDir(bookDir);
		if (book.getBookType() == Book.BookType.PDF)
		{
			UnZipFile.unZip(savePath, bookDir);
		}
		else if (book.getBookType() == Book.BookType.TXT)
		{
			BookDownloadRoboTask.convertToTxt(savePath, book);
		}
		else if (book.getBookType() == Book.BookType.PDFV2 || book.getBookType() == Book.BookType.EPUB || book.getBookType() == Book.BookType.EBK2 || book.getBookType() == Book.BookType.UMD)
		{
			LogUtil.d(tag, "BookType=PDFV2,nothing to do");
		}
		else
		{
			throw new RuntimeException("未受支持的书籍格式-1");
		}
		return bookDir;
	}

	/**
	 * 转换转txt
	 * 
	 * @param bookPath
	 * @param book
	 * @throws Exception
	 */
	public static void convertToTxt(String bookPath, Book book) throws Exception
	{
		// The path of the converted text is only logged.
		String newTxtPath = CreatContent.createContent(bookPath, book);
		LogUtil.i(logTag, "newTempTxtPath=" + newTxtPath);
	}

	private static boolean isCancellation(Exception ex)
	{
		return ex instanceof CancellationException;
	}

	/**
	 * A separator is appended to the base before the prefix test, so for base /data/books the path
	 * /data/books2/x is rejected while /data/books/x passes.
	 */
	private static boolean isInsideDir(String dir, String path) throws IOException
	{
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Makes one attempt on requestUrl; if it fails, retries rotate through the semicolon-separated
	 * entries of downloadurlprefix. An entry without a colon is used as the host; an entry with
	 * one makes the host a weighted random pick among all "host:weight" entries. The retry limit
	 * is the entry count times the third colon field of downloadingInfo, so "a;b:30;c:70" with a
	 * third field of 2 allows six retries.
	 */
	private void downloadWithRetry(String requestUrl, Map<String, String> otherHeaders, String bookUrl,String tempSavePath) throws Exception
	{
		boolean okFlag = false;
		Exception ex = null;
		
		try
		{
			okFlag = downloadToFile(requestUrl, otherHeaders,tempSavePath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ex = e;
			reportDownloadError(ex, requestUrl);
		}
		int connectCount = 0;
		if (!okFlag)
		{
			boolean networkAvailable;

			ConfigInfo configInfo = ConfigInfoLoadTask.getConfigInfo();

			String downloadurlprefix = configInfo.getDownloadurlprefix();

			String domain = configInfo.getDomain();

			String downloadingInfo = configInfo.getDownloadingInfo();

			String[] lines = downloadurlprefix.split(";");

			ArrayList<String> shouldRandomUrlList = new ArrayList<String>();

			for (String line : lines)
			{
				if (line.contains(":"))
				{
					shouldRandomUrlList.add(line);
				}
			}

			int maxRetryCount = lines.length * Integer.valueOf(downloadingInfo.split(":")[2]);

			while (true)
			{
				// The remainder cycles through the entries in order; with three entries the fourth
				// retry uses the first entry again.
				int remainder = connectCount % lines.length;
				String newUrl = (lines[remainder]).toLowerCase();

				boolean weighted = newUrl.contains(":");
				String host = null;
				if (!weighted)
				{
					host = newUrl;

				}
				else
				{
					// 按"地址:权重"随机选取下载地址
					int rI = new Random().nextInt(100) + 1;
					int temSum = 0;

					// rI runs from 1 to 100 and weights are summed in list order: with b:30 and
					// c:70, an rI of 45 passes b (sum 30) and picks c (sum 100). If the weights
					// total less than rI, the current entry's own host is used.
					for (String weightedHost : shouldRandomUrlList)
					{
						String[] items = weightedHost.split(":");
						String weight = items[1];
						String url = items[0];
						temSum += Integer.valueOf(weight);
						if (rI <= temSum)
						{
							host = url;
							break;
						}
					}
					if (host == null)
					{
						host = newUrl.split(":")[0];
					}
				}

				// Network availability is checked before each retry, and an offline device ends
				// the retries at once with an exception.
				networkAvailable = NetworkUtil.isAvailable(SupperApplication.getInstance());

				if (!networkAvailable)
				{
					throw new Exception("网络不可用,书籍下载失败");
				}

				String newRequestUrl = HttpService.getDownloadUrlByHost(bookUrl, host, domain);
				LogUtil.i(logTag, "newRequestUrl=" + newRequestUrl);

				ex = null;
				try
				{
					okFlag = downloadToFile(newRequestUrl, otherHeaders,tempSavePath);
				}
				catch (Exception e)
				{
					LogUtil.e(logTag, "第(" + (connectCount + 1) + ")次重试失败!");
					ex = e;
					reportDownloadError(ex, newRequestUrl);

				}
				finally
				{
					// Counted in finally, so failed and successful attempts alike use up the
					// limit.
					++connectCount;
				}
				// A cancelled download is rethrown at once instead of moving on to the next host.
				boolean cancellationFlag = isCancellation(ex);
				if (cancellationFlag)
				{
					LogUtil.w(logTag, "用户已取消当前任务");
					throw ex;
				}

				if (okFlag)
				{
					LogUtil.i(logTag, "第(" + connectCount + ")次重试成功!");
					break;
				}

				if (connectCount < maxRetryCount)
				{
					continue;
				}
				else
				{
					break;
				}

			}

		}
		if (!okFlag)
		{
			String errMsg = "已经重试了(" + connectCount + ")次，仍然失败。请稍候再试。";
			LogUtil.e(logTag, errMsg);
			throw new Exception(errMsg);
		}
	}

	/**
	 * Downloads one attempt into tempSavePath, resuming from the file's current size, and renames
	 * it to savePath once the body is complete. It returns true on success; every failure,
	 * cancellation included, comes out as an exception.
	 */
	private boolean downloadToFile(String requestUrl, Map<String, String> otherHeader,String tempSavePath) throws Exception
	{
		FileOutputStream fos = null;
		InputStream is = null;
		ResponseBody response = null;
		boolean cancelled,saveOk=false;
		byte[] byteBuffer;
		long receivedSize,totalSize;
		int code,len;
		Request httpRequest = null;
		Response httpResponse = null;
		String message;
		Map<String, String> defHeaders;
		try
		{
			defHeaders = new HashMap<String, String>();

			defHeaders.put("User-Agent", "BookReader by ExampleSoft");

			// 断点续传,http协议的Range
			int bpos = Long.valueOf(IOUtil.getFileSize(tempSavePath)).intValue();

			// A non-empty temp file is resumed by asking for the bytes from its size onward; for
			// example, 4096 bytes on disk sends Range bytes=4096-.
			if (bpos > 0)
			{
				publishLog("断点续传,Range=" + bpos);
				defHeaders.put("Range", "bytes=" + bpos + "-");
			}

			publishLog("书籍下载请求开始,time=" + currentTimeText() + ",url=" + requestUrl);

			httpRequest = OKHttpUtil.buildRequest(requestUrl, HttpUtil.Method.GET, otherHeader, defHeaders);
			httpResponse = OKHttpUtil.execute(httpRequest, null);
			if (httpResponse == null)
			{
				throw new Exception("http response is null");
			}
			code = httpResponse.code();
			receivedSize = 0;

			// A 200 means the whole file is coming, so the old temp file is replaced; a 206
			// appends and starts the count at the resumed size. A 416 or any other code deletes
			// the temp file and leaves fos null, which throws below, so the next attempt starts
			// from zero.
			if (code == 200)
			{
				IOUtil.delete(tempSavePath);
				fos = new FileOutputStream(tempSavePath);
			}
			else if (code == 206)
			{
				fos = new FileOutputStream(tempSavePath, true);
				receivedSize = bpos;// 断点续传时初始为这里截至到的位置
			}
			else if (code == 416)
			{
				IOUtil.delete(tempSavePath);
			}
			else
			{
				IOUtil.delete(tempSavePath);
			}

			message = "书籍下载请求成功,time=" + currentTimeText() + ",code=" + code;
			publishLog(message);
			if (fos == null)
			{
				httpResponse.body().close();
				throw new Exception("saveDataToFile() fos is null,responseCode=" + code + ",requestUrl=" + httpRequest.urlString());
			}

			// savePath must already have been set by downloadBook, since the rename below targets
			// it.
			if (StringUtil.isEmpty(savePath))
			{
				throw new IllegalArgumentException("lastSavePath is empty");
			}

			response = httpResponse.body();
			if (response == null)
			{
				throw new IllegalArgumentException("saveDataToFile(),body is null");
			}
			is = response.byteStream();
			if (is == null)
			{
				throw new IllegalArgumentException("saveDataToFile(),body.getContent() is null");
			}

			receivedSize = receivedSize <= 0 ? 0 : receivedSize;

			len = -1;
			totalSize = response.contentLength(); // 总大小

			// When the body reports no length, the Content-Length header is tried instead; either
			// value counts only the bytes sent in this response.
			if (totalSize <= 0)
			{
				String contentLength = httpResponse.header("Content-Length");

				if (StringUtil.isNotEmpty(contentLength))
				{
					totalSize = Long.valueOf(contentLength.trim());
				}
			}

			// Adds the resumed bytes so that the total covers the whole file: 4096 bytes on disk
			// plus a 6000-byte partial body gives 10096.
			totalSize = totalSize + receivedSize;

			cancelled = false; // 用户是否取消

			byteBuffer = new byte[4 * 1024];
			publishLog("数据接收开始,rec=" + receivedSize + ",total=" + totalSize);
			while ((len = is.read(byteBuffer, 0, byteBuffer.length)) != -1)
			{
				// Cancellation is checked through the task status on every 4 KB read; breaking out
				// here keeps the temp file for a later resume.
				if (getStatus() == Task.Status.CANCELED || getStatus() == Task.Status.ERROR_STOPED)
				{
					cancelled = true;
					break;
				}

				// This holds only for the first chunk, while the count still equals the resume
				// point, so the byte-count line is logged once per attempt.
				if (receivedSize == bpos)
				{
					message = "数据接收中,收到" + len + "个字节";
					publishLog(message);
				}

				fos.write(byteBuffer, 0, len);
				fos.flush();
				receivedSize += len; // 收到的长度

				updateProgress(receivedSize, totalSize);
			}
			publishLog("数据接收结束,rec=" + receivedSize + ",total=" + totalSize);
			updateProgress(receivedSize, totalSize);

			// The stream is closed before the temp file is renamed.
			fos.close();
			fos = null;

			if (cancelled)
			{
				publishLog("用户手动取消了下载");
				throw new CancellationException("任务" + getName() + "已取消。");
				// 下载被中断，停止移动文件
			}
			else if (totalSize > 0 && receivedSize < totalSize)
			{
				// A short body with a known total removes both the final and temp files, so a
				// retry downloads from the start; a total of 0 or less skips this check.
				IOUtil.delete(savePath);
				IOUtil.delete(tempSavePath);
				String bookId = "";
				if (book != null)
				{
					bookId = book.getBookID();
				}
				throw new Exception("Data packet is not complete,rec=[" + receivedSize + "/" + totalSize + "]," + "bookID=" + bookId);
			}
			else
			{
				try
				{
					// Any earlier file at savePath is removed first, ignoring errors, so moveFile
					// can create it; if the move fails, both files are deleted and the error is
					// rethrown.
					IOUtil.deleteFileByRename(savePath);
					IOUtil.delete(savePath);
				}
				catch (Exception e1)
				{

				}

				try
				{
					FileUtils.moveFile(new File(tempSavePath), new File(savePath));
				}
				catch (Exception e)
				{
					publishLog("文件移动失败");
					FileUtils.deleteQuietly(new File(savePath));
					FileUtils.forceDelete(new File(tempSavePath));
					throw e;
				}

				saveOk = true;
			}
		}
		finally
		{
			// Closes the file stream and the response body on every exit, including the exceptions
			// thrown above.
			HttpUtil.closeFileOutPutStream(fos);

			if (response != null)
			{
				response.close();
				response = null;
			}
		}
		return saveOk;
	}

	/**
	 * The percent is received times 100 over total, truncated, so 5000 of 10096 gives 49. Both
	 * sizes pass through int, and an event is published only when the percent differs from
	 * progressScale.
	 */
	private void updateProgress(long receivedSize, long totalSize)
	{
		Task.Progress progress = new Task.Progress();
		progress.setCurrent(Long.valueOf(receivedSize).intValue());
		progress.setTotal(Long.valueOf(totalSize).intValue());
		int scaleInt = (int) (progress.getCurrent() * 100.0 / progress.getTotal());
		progress.setScale(scaleInt);
		if (scaleInt != this.progressScale)
		{
			this.progressScale = scaleInt;
			this.setProgress(progress);
		}
	}

	/**
	 * Sends a log-only progress event (0 of 100, scale 0) that carries the message and leaves
	 * progressScale unchanged.
	 */
	private void publishLog(String logMsg)
	{
		Progress progress = new Progress();
		progress.setCurrent(0);
		progress.setTotal(100);
		progress.setScale(0);
		progress.setLogMsg(logMsg);
		this.setProgress(progress);
	}

	/**
	 * Wall-clock time as HH:mm:ss for log and error messages.
	 */
	private static String currentTimeText()
	{
		return DateUtil.formatDate(System.currentTimeMillis(), "HH:mm:ss");
	}

	/**
	 * 取key，失败时重试
	 * 
	 * @param book
	 * @param ky2
	 * @return NewKeyModel
	 * @throws Exception
	 */
	public static NewKeyModel fetchNewKey(Book book, String ky2) throws Exception
	{
		// Follows the same retry pattern as fetchKeyWithRetry, except that only a null result
		// triggers retries, which means a blank model is returned as is. An InvalidKeyException
		// from the first call is rethrown without retrying; otherwise there are at most five
		// retries, and the last exception is thrown if all of them fail.
		Exception ex = null;
		NewKeyModel key = null;
		try
		{
			key = requestNewKey(book, ky2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ex = e;
		}
		if (key == null)
		{
			if (ex instanceof InvalidKeyException)
			{
				throw ex;
			}

			int connectCount = 0;

			int retryCount = 5;

			while (true)
			{
				try
				{
					key = requestNewKey(book, ky2);
					++connectCount;
					ex = null;
					break;
				}
				catch (Exception e)
				{
					++connectCount;
					e.printStackTrace();

					ex = e;
					boolean invalidKey = ex instanceof InvalidKeyException;
					if (invalidKey)
					{
						break;
					}

					if (connectCount < retryCount)
					{
						continue;
					}
					else
					{
						break;
					}

				}

			}
			if (ex != null)
			{
				throw ex;
			}
		}
		return key;
	}

	/**
	 * Each call creates a new BookService and asks it for the new key using ky2.
	 */
	private static NewKeyModel requestNewKey(Book book, String ky2) throws Exception
	{
		BookService bookService = new BookService();
		return bookService.getNewKey(book, ky2);
	}

	/**
	 * 发送下载消息
	 * 
	 * @param sender
	 *            消息发送器
	 * @param callback
	 *            回调
	 * @param book
	 *            数据
	 */
	public static <T> void sendDownloadEvent(MessageSendListener sender, IWatcherCallback<T> callback, Book book)
	{

		// Builds a task event keyed by book ID, named by title and pointing at this class; a clone
		// of the book goes under the "data" parameter that downloadBook reads. The flag values are
		// passed as given.
		TaskEvent event = new TaskEvent(TaskService.LOCATION);
		event.setTaskId(book.getBookID());
		event.setTaskName(book.getBookTitle());
		event.setClazz(BookDownloadRoboTask.class);
		event.setOperatorFlags(22);
		event.setTaskFlags(16);
		HashMap<String, Serializable> params = new HashMap<String, Serializable>();
		params.put("data", book.clone());
		event.setParams(params);
		// The event-level retry count is 0; key and file retries happen inside the task through
		// the retry methods above.
		event.setMaxRetryCount(0);
		event.setWatcher(callback);
		sender.sendEvent(event);
	}

}
