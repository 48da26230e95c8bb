/*
 * Synchronizes reading progress for the signed-in account with the server. doWithAccount turns
 * local read records into UpdateProgressParam rows filled with book data and stores them. It then
 * sends them with the previous sync time and records the new sync time. Server entries with no
 * matching local row are merged into the read records and the param table. The result is the
 * user's full param list in reverse DAO order, and getLog and getLastSyncDate expose the timings
 * and the sync time afterwards.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ProgressSyncDateDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.UpdateProgressParamDao;
import com.pelverix.http.UserService;
import com.pelverix.model.Book;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.UpdateProgressParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateProgressTask extends AccountAuthenticatedTask<List<UpdateProgressParam>>
{
	@Inject
	ReadRecordDao readRecordDao;
	@Inject
	BookDao bookDao;
	@Inject
	UpdateProgressParamDao paramDao;
	@Inject
	ProgressSyncDateDao syncDateDao;
	@Inject
	UserService userService;

	private String pendingUserId;
	/**
	 * This holds the sync time written by the latest server call and stays empty until one
	 * happens.
	 */
	private String lastUpdateDate = "";

	/**
	 * Holds the per-run timings between phases in milliseconds; it is rebuilt on each run and is
	 * null before the first run.
	 */
	StringBuilder log = null;

	public UpdateProgressTask(Context context)
	{
		super(context);
	}

	/*
	 * 阅读进度同步：上传本地阅读进度，合并服务端返回的进度到本地阅读记录，并保存本次同步时间
	 */
	@Override
	protected List<UpdateProgressParam> doWithAccount(Account account) throws Exception
	{
		log = new StringBuilder();
		// The account name serves as the user id for the params and the sync dates.
		String userId = account.name;
		long start = System.currentTimeMillis();
		log.append("开始时间:").append(String.valueOf(start)).append("\n");
		List<ReadRecord> readRecordList = readRecordDao.getAllReadRecords();
		long readRecordListEndTime = System.currentTimeMillis();
		log.append("readRecordListTime:").append(String.valueOf(readRecordListEndTime - start)).append("\n");
		List<UpdateProgressParam> params = new ArrayList<UpdateProgressParam>();
		for (ReadRecord record : readRecordList)
		{
			if (record == null) continue;
			String bookId = record.getBookId();
			if (bookId == null || bookId.trim().length() == 0) continue;
			Book book = null;
			try
			{
				book = bookDao.getBookById(bookId);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// Books that are missing, fail to load, are imported, or whose ID equals their MD5 id
			// are not uploaded.
			if (book == null || book.isImportedBook() || book.getBookID().equalsIgnoreCase(book.getMd5BookId()))
				continue;

			UpdateProgressParam param = new UpdateProgressParam(record.getBookId(), record.getChapter(), record.getPerInChapter(), record.getTotalPercent(), record.getLastReadDate());

			param.setBookTitle(book.getBookTitle());
			param.setBookAuthor(book.getBookAuthor());
			param.setBookCoverURL(book.getBookCoverURL());
			param.setEbookURL(book.getBookURL());
			param.setBookSize(book.getBookSize());
			// The book score is truncated to an int.
			param.setBookScore((int) book.getBookScore());
			param.setBookid(book.getBookID());

			params.add(param);
		}

		long paramEndTime = System.currentTimeMillis();
		log.append("paramTime:").append(String.valueOf(paramEndTime - readRecordListEndTime)).append("\n");

		for (UpdateProgressParam param : params)
		{
			// The sid joins the book id and the user id; for example, book "b1" and user "u9" give
			// "b1u9".
			param.setSid(param.getBookid() + userId);
			param.setUserId(userId);
			paramDao.saveParam(param);
		}
		long saveParamsEndTime = System.currentTimeMillis();
		log.append("saveParamsTime:").append(String.valueOf(saveParamsEndTime - paramEndTime)).append("\n");

		ProgressSyncDate date = syncDateDao.getSyncDate(userId);
		long readConfigEnd = System.currentTimeMillis();
		log.append("readConfigTime:").append(String.valueOf(readConfigEnd - saveParamsEndTime)).append("\n");
		// This local holds the previous sync time that is sent to the server; the field with the
		// same name is set only after the call.
		String lastUpdateDate = date.getLastUpdateDate();

		List<UpdateProgressParam> allList = null;

		// Without a user id or a token, the server is not called and the method returns null.
		if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(getToken()))
		{
			List<UpdateProgressParam> allListFromServer = userService.syncProgress(params, userId, lastUpdateDate, getToken());
			long serviceEnd = System.currentTimeMillis();
			log.append("serviceTime:").append(String.valueOf(serviceEnd - readConfigEnd)).append("\n");
			// The new stamp is taken after the server responds and is saved before the merge
			// starts.
			date.setLastUpdateDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			date.setUserId(userId);

			this.lastUpdateDate = date.getLastUpdateDate();

			syncDateDao.saveSyncDate(date);

			List<UpdateProgressParam> localAllList = paramDao.getParamsByUserId(userId);

			Map<String, String> localAllListKeyMap = new HashMap<String, String>();

			if (localAllList != null && localAllList.size() > 0)
			{
				for (UpdateProgressParam localParam : localAllList)
				{
					// The dedup key concatenates the book id, last read date, total percent and
					// in-chapter percent. A server entry equal in all four is treated as already
					// known and skipped.
					String sid = localParam.getBookid() + localParam.getLastReadDate() + localParam.getTotalPercent() + localParam.getPerInChapter();
					localAllListKeyMap.put(sid, "");
				}
			}

			if (allListFromServer != null && allListFromServer.size() > 0)
			{
				// The list is reversed in place, so entries are applied from the end of the server
				// list back to its start.
				Collections.reverse(allListFromServer);

				Map<String, String> recordExisMap = new HashMap<String, String>();

				// This includes records that were skipped for upload, such as imported books, so
				// server progress can still update them.
				for (ReadRecord record : readRecordList)
				{
					if (record == null) continue;
					record.setUserId(userId);
					recordExisMap.put(record.getBookId(), null);
				}

				for (UpdateProgressParam serverParam : allListFromServer)
				{

					String sid = serverParam.getBookid() + serverParam.getLastReadDate() + serverParam.getTotalPercent() + serverParam.getPerInChapter();
					if (!localAllListKeyMap.containsKey(sid))
					{
						try
						{
							ReadRecord record = null;
							// A book with no local record gets a new one; other books are reloaded
							// from the DAO instead of reusing the list objects.
							if (!recordExisMap.containsKey(serverParam.getBookid()))
							{
								record = ReadRecord.createRecord(serverParam.getBookid());
							} else
							{
								record = readRecordDao.getReadRecord(serverParam.getBookid());
							}
							// Progress only moves forward. The server value wins when it is at
							// least the local total percent, so local 40 with server 60 updates,
							// while local 70 with server 60 does not.
							if (record.getTotalPercent() <= serverParam.getTotalPercent())
							{

								record.setBookId(serverParam.getBookid());
								record.setChapter(serverParam.getChapter());
								record.setUserId(userId);
								record.setSyncState(-1);
								record.setTotalPercent(serverParam.getTotalPercent());
								record.setPerInChapter(serverParam.getPerInChapter());

								readRecordDao.saveReadRecord(record);
							}
							// The server param is stored under the same sid scheme as uploaded
							// params, even when the record was left unchanged.
							serverParam.setSid(serverParam.getBookid() + userId);
							serverParam.setUserId(userId);
							paramDao.saveParam(serverParam);
						} catch (Exception e)
						{
							// A failure on one entry is printed, and the remaining entries are
							// still merged.
							e.printStackTrace();
						}
					}

				}

			}

			// The list is reloaded from the DAO so the result includes both uploaded and merged
			// rows, and it is then reversed.
			allList = paramDao.getParamsByUserId(userId);

			Collections.reverse(allList);
			long saveServerDataEnd = System.currentTimeMillis();
			log.append("saveServerDataTime:").append(String.valueOf(saveServerDataEnd - serviceEnd)).append("\n");
		}

		return allList;
	}

	public String getLog()
	{
		// Before any run this returns an empty string.
		return log == null ? "" : log.toString();
	}

	public String getLastSyncDate()
	{
		return lastUpdateDate;
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel()
	{
		return CHECK_LOGIN_LEVEL.NORMAL;
	}
}
