/*
 * Runs as a background service that keeps device identifiers and app version data in static fields
 * and does book storage work on request. Callers use the static send helpers, which wrap a book,
 * read record, reader style, device id or login pair in a BaseEvent addressed to this service's
 * location. doExecuteEvent then picks a handler by the event's what value and passes the work to
 * the injected DAOs, BookService or task classes, broadcasting REFRESH_EVENT or
 * READ_RECORD_SAVED_EVENT after a save. On creation the service caches identifiers, collects
 * matching package names and queues a DoWhat that rescans stored books and downloads missing
 * covers on a four-thread pool.
 */
package com.pelverix.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseService;
import com.core.sdk.core.DoWhat;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.PhoneUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.LoadErrorDeviceIDTask;
import com.pelverix.task.MyFavoritesBooksLoadTask;
import com.pelverix.task.msg.LoadMessageTask;
import com.pelverix.task.specialbook.CollectSpecialBookTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.util.old.DeviceUtils;
import com.pelverix.util.old.Utilities;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Most state is static, so the getters and send helpers work without a service instance; the
 * instance supplies a Context and the injected DAOs.
 */
public class SettingService extends BaseService
{
    /**
     * Cached device id, filled from preferences or generated in initDeviceId, and reloaded by
     * getAppDeviceId when LoadErrorDeviceIDTask flags it.
     */
    private static String deviceId = null;

    private static String deviceUuid = null;

    private static String appVersionName = null;

    private static int appVersionCode = 0;

    /**
     * Set to the service in doCreate; until then it is null and the version getters fall back to
     * SupperApplication's context.
     */
    private static Context appContext = null;

    /**
     * Shared counter for the event ids below; each constant takes the next value in declaration
     * order, so REFRESH_EVENT is 170, CLEAR_READ_RECORDS_EVENT 175 and EVENT_OPEN_MAIN 213.
     * Inserting or removing a constant shifts every later value, and names such as EVENT_176 would
     * then no longer match their numbers.
     */
    private static final AtomicInteger eventCounter = new AtomicInteger(170);

    /**
     * Broadcast to Location.any after a book is saved.
     */
    public static final int REFRESH_EVENT = eventCounter.getAndIncrement();

    private static final int SAVE_BOOK_EVENT = eventCounter.getAndIncrement();

    private static final int SAVE_READ_RECORD_EVENT = eventCounter.getAndIncrement();

    private static final int SAVE_READER_STYLE_EVENT = eventCounter.getAndIncrement();

    /**
     * Broadcast to Location.any after a read record is saved.
     */
    public static final int READ_RECORD_SAVED_EVENT = eventCounter.getAndIncrement();

    private static final int CLEAR_READ_RECORDS_EVENT = eventCounter.getAndIncrement();




    // Further event ids in sequence; not handled by this service.
    public static final int EVENT_176 = eventCounter.getAndIncrement();

    public static final int EVENT_177 = eventCounter.getAndIncrement();

    public static final int EVENT_178 = eventCounter.getAndIncrement();

    public static final int EVENT_179 = eventCounter.getAndIncrement();

    public static final int EVENT_180 = eventCounter.getAndIncrement();

    public static final int EVENT_181 = eventCounter.getAndIncrement();

    public static final int EVENT_182 = eventCounter.getAndIncrement();

    public static final int EVENT_183 = eventCounter.getAndIncrement();

    public static final int EVENT_184 = eventCounter.getAndIncrement();

    public static final int EVENT_185 = eventCounter.getAndIncrement();

    public static final int EVENT_186 = eventCounter.getAndIncrement();

    public static final int EVENT_187 = eventCounter.getAndIncrement();

    public static final int EVENT_188 = eventCounter.getAndIncrement();

    public static final int EVENT_189 = eventCounter.getAndIncrement();

    public static final int EVENT_190 = eventCounter.getAndIncrement();

    public static final int EVENT_191 = eventCounter.getAndIncrement();

    public static final int EVENT_192 = eventCounter.getAndIncrement();

    public static final int EVENT_193 = eventCounter.getAndIncrement();

    public static final int EVENT_194 = eventCounter.getAndIncrement();

    public static final int EVENT_195 = eventCounter.getAndIncrement();

    /**
     * Value 196; the handler passes the event's device id to LoadMessageTask.
     */
    public static final int LOAD_MESSAGE_EVENT = eventCounter.getAndIncrement();

    public static final int EVENT_197 = eventCounter.getAndIncrement();

    public static final int EVENT_198 = eventCounter.getAndIncrement();

    public static final int EVENT_199 = eventCounter.getAndIncrement();

    /**
     * Value 200; carries the uid and pwd extras set by sendFavoritesSync.
     */
    public static final int FAVORITES_SYNC_EVENT = eventCounter.getAndIncrement();

    public static final int EVENT_201 = eventCounter.getAndIncrement();

    public static final int EVENT_202 = eventCounter.getAndIncrement();

    /** To LoginActivity: log in with extras uid, pwd. */
    public static final int EVENT_ACCOUNT_LOGIN = eventCounter.getAndIncrement();

    /** A phone was bound: data and extra "bindTel" hold the number. */
    public static final int EVENT_TEL_BOUND = eventCounter.getAndIncrement();

    /**
     * Same value as EVENT_TEL_BOUND (204), so a check against either name matches the same events.
     */
    public static final int EVENT_BIND_TEL = EVENT_TEL_BOUND;

    /** A book was downloaded, imported or (un)collected: extra "bookId". */
    public static final int EVENT_BOOK_STATE_CHANGED = eventCounter.getAndIncrement();

    /** A post's totals changed: extras "reply", "praise". */
    public static final int EVENT_REPLY_PRAISE_CHANGED = eventCounter.getAndIncrement();

    /** A book list was granted gold. */
    public static final int EVENT_GRANT_CHANGED = eventCounter.getAndIncrement();

    /** ChoiceDevInfoActivity to itself: read the storage list (again). */
    public static final int EVENT_LOAD_STORAGE_LIST = eventCounter.getAndIncrement();

    /** To MainActivity: log in the system account; log in extras uid/pwd (EVENT_LOGIN, EVENT_LOGIN_TO_TARGET); show tab data (EVENT_OPEN_MAIN). */
    public static final int EVENT_AUTO_LOGIN = eventCounter.getAndIncrement();

    public static final int EVENT_LOGIN_TO_TARGET = eventCounter.getAndIncrement();

    public static final int EVENT_LOGIN = eventCounter.getAndIncrement();

    public static final int EVENT_NOTIFY_TARGET = eventCounter.getAndIncrement();

    public static final int EVENT_OPEN_MAIN = eventCounter.getAndIncrement();

    /** MainActivity's own delayed messages: the coin activity dialog, the auto login. */
    public static final int MSG_LOAD_COIN_ACT = 1001, MSG_CHECK_LOGIN = 1002;

    /**
     * Used only for remote lookups, in the favorites sync and the cover refresh.
     */
    @Inject
    BookService bookService;
    
    @Inject
    BookDao bookDao;
    
    @Inject
    ReadRecordDao readRecordDao;
    
    @Inject
    ReaderStyleDao readerStyleDao;
    
    private final String logTag = getClass().getSimpleName();

    /**
     * Target of every event built by the static send helpers below, named by this class's full
     * name.
     */
    public static final Location location = new Location(SettingService.class.getName());
    
    /**
     * Names pool threads POOL-COVER#1, POOL-COVER#2 and so on, counting over the pool's lifetime.
     */
    private static final ThreadFactory coverThreadFactory = new ThreadFactory()
    {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable)
        {
            return new Thread(runnable, "POOL-COVER#" + threadCounter.getAndIncrement());
        }
    };

    /**
     * Core and maximum are both four with an unbounded queue, so at most four covers download at
     * once and the rest wait; the 10 second keep-alive applies only to threads beyond the core
     * size, of which there are none. Static, so it outlives any one service instance.
     */
    private static final ThreadPoolExecutor coverExecutor = new ThreadPoolExecutor(4, 4, 10,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), coverThreadFactory);

    /**
     * These three caches are filled on first call and never reset; a failed or invalid lookup
     * stores an empty string, which is not null, so later calls do not query again.
     */
    private static String subscriberId = null;

    private static String imei = null;

    private static String macAddress = null;

    /**
     * Package names found by collectAppPackages; null until doCreate runs it.
     */
    private static List<String> appPackageNames = null;



    @Override
    public void onCreate()
    {
        super.onCreate();
        // The code 1517871 is matched in doExecuteDoWhat, which runs downloadCovers; the two
        // numbers must stay equal.
        this.submitDoWhat(new DoWhat(1517871));
    }

    @Override
    protected void doCreate()
    {
        // Set first so static getters called later find a Context.
        appContext = this;
        initDeviceId();
        initDeviceUuid();
        // These three lookups run only to fill their caches; their return values are dropped.
        getSubscriberId();
        getImei();
        getMacAddress();
        loadAppVersion();

        collectAppPackages(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Passes BaseService.START_STICKY to the parent in place of the received flags and returns
        // the parent's result unchanged.
        return super.onStartCommand(intent, BaseService.START_STICKY, startId);
    }
    
    private void notifyRefresh(){
        // Addressed to Location.any rather than to this service, so any listener can react.
        sendEvent(new BaseEvent(Location.any, REFRESH_EVENT));
    }

    @Override
    protected void doExecuteEvent(BaseEvent event)
    {
        // The parent hook runs first for every event, null ones included.
        super.doExecuteEvent(event);
        if (event == null){
            return;
        }
        // The save and clear branches each catch their own exceptions, so a failure in one never
        // stops later events from being handled.
        if (event.getWhat() == SAVE_BOOK_EVENT){
            try
            {
                Book book = (Book) event.getData();
                // A null book skips both the save and the refresh.
                if (book != null){
                    // A negative group id takes the stored book's group; any other ends up as 0.
                    int groupId = 0;

                    if (book.getGroupId() < 0){
                        Book dbBook = bookDao.getBook(book.getBookID());
                        if(dbBook!=null){
                            groupId = dbBook.getGroupId();
                        }
                    }

                    book.setGroupId(groupId);

                    // An exception from either DAO call is logged and REFRESH_EVENT is not sent.
                    bookDao.saveBook(book);
                    notifyRefresh();
                }

            }
            catch (Exception e)
            {
                LogUtil.e(logTag, "Book Save Exception:", e);
            }
        }else if (event.getWhat() == SAVE_READ_RECORD_EVENT){
            try
            {
                ReadRecord record = (ReadRecord) event.getData();
                readRecordDao.saveReadRecord(record);
                // Sent only when saveReadRecord returns without throwing.
                sendEvent(new BaseEvent(Location.any, READ_RECORD_SAVED_EVENT));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if (event.getWhat() == SAVE_READER_STYLE_EVENT){
            try
            {
                ReaderStyle style = (ReaderStyle) event.getData();
                // No event follows a style save.
                readerStyleDao.saveReaderStyle(style);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if (event.getWhat() == CLEAR_READ_RECORDS_EVENT){
            try
            {
                readRecordDao.deleteAll();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if (event.getWhat() == LOAD_MESSAGE_EVENT){
            try
            {
                // Shadows the static deviceId; the id comes from the event as set by
                // sendLoadMessage, and any exception is dropped without logging.
                String deviceId = (String) event.getData();
                LoadMessageTask.load(deviceId);
            }
            catch (Exception e)
            {
            }
        }else if(event.getWhat()==FAVORITES_SYNC_EVENT){
            // The stored id list is cleared before the credentials are checked, so an empty uid or
            // pwd leaves it empty.
            MyFavoritesBooksLoadTask.clearBookIds();
            // Expects the extras map that sendFavoritesSync always sets.
            String uid = event.getExtra().get("uid");
            String pwd = event.getExtra().get("pwd");
            if (StringUtil.isNotEmpty(uid) && StringUtil.isNotEmpty(pwd))
            {
                List<Book> remoteBooks = null;
                try
                {
                    // Only the call with argument 1 is made; a failure leaves remoteBooks null and
                    // the id list empty.
                    remoteBooks = bookService.getFavoriteBooks(uid, pwd, 1);
                }
                catch (Exception e)
                {
                }
                if (remoteBooks != null && remoteBooks.size() > 0)
                {
                    for (Book book : remoteBooks)
                    {
                        MyFavoritesBooksLoadTask.addBookId(book.getBookID());
                    }
                }
            }
        }
    }

    @Override
    protected void doExecuteDoWhat(DoWhat what)
    {
        super.doExecuteDoWhat(what);
        // Only the code submitted in onCreate starts the cover scan; its exceptions are printed
        // and dropped.
        if(what.getWhat()==1517871){
            try
            {
                downloadCovers();
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
        }
    }

    @Override
    protected void doDestroy()
    {

    }

    public static String getAppDeviceId()
    {
        // A flagged id sends control through initDeviceId, which reloads it and swaps in a fresh
        // one if it is still flagged; both paths return the current field.
        if(LoadErrorDeviceIDTask.isErrorDeviceId(deviceId)){
            initDeviceId();
            return deviceId;
        }
        return deviceId;
    }

    private static void initDeviceId(){
        // A stored preference wins; a new id is generated and stored only when none is saved.
        deviceId = ShareRefrenceUtil.getDeviceId();
        if (StringUtil.isEmpty(deviceId))
        {
            deviceId = DeviceUtils.getDeviceId();
            ShareRefrenceUtil.setDeviceId(deviceId);
        }
        // resetDeviceId replaces and persists a flagged id, so the bad value is not read from
        // preferences again.
        if(LoadErrorDeviceIDTask.isErrorDeviceId(deviceId)){
            resetDeviceId();
        }
    }

    public static String getDeviceUuid()
    {
        // Cached once non-empty; an empty result is retried on each call.
        if(StringUtil.isNotEmpty(deviceUuid)){
            return deviceUuid;
        }
        initDeviceUuid();
        return deviceUuid;
    }

    private static void initDeviceUuid(){
        // Same load, else generate and persist, order as initDeviceId, without the flag check.
        deviceUuid = ShareRefrenceUtil.getDeviceUuid();
        if (StringUtil.isEmpty(deviceUuid))
        {
            deviceUuid = DeviceUtils.getDeviceUuid();
            ShareRefrenceUtil.setDeviceUuid(deviceUuid);
        }
    }

    private void loadAppVersion()
    {
        PackageManager packageManager = getPackageManager();
        try
        {
            // On failure the fields stay null and 0, and the getters then read the version
            // directly.
            PackageInfo pi = packageManager.getPackageInfo(getPackageName(), 0);
            appVersionName = pi.versionName;
            appVersionCode = pi.versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getAppVersionName()
    {
        // Falls back when loadAppVersion has not run or failed; getVersionName accepts a null
        // appContext.
        return appVersionName != null ? appVersionName : getVersionName(appContext);
    }

    public static int getAppVersionCode()
    {
        // A stored code of 0 counts as unloaded. getVersionCode needs a non-null Context, so
        // before doCreate sets appContext the SupperApplication context is used.
        return appVersionCode != 0 ? appVersionCode : appContext != null ? getVersionCode(appContext)
                : getVersionCode(SupperApplication.getContext());
    }

    public static String getVersionName(Context context)
    {
        if (context == null)
        {
            context = SupperApplication.getContext();
        }
        // Returned when the package lookup throws.
        String result = "0.1";
        PackageManager manager = context.getPackageManager();
        try
        {
            result = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static int getVersionCode(Context context)
    {
        // Stays 0 on failure; the Context must not be null, since it is used before the try.
        int result = 0;
        String pkg = context.getPackageName();
        PackageManager manager = context.getPackageManager();
        try
        {
            result = manager.getPackageInfo(pkg, 0).versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * The book is sent unchanged; its group id is settled in the SAVE_BOOK_EVENT handler.
     */
    public static void sendSaveBook(Book book, MessageSendListener sender){
        BaseEvent event = new BaseEvent(location, SAVE_BOOK_EVENT);
        event.setData(book);
        sender.sendEvent(event);
    }
    
    public static void sendSaveReadRecord(ReadRecord record, MessageSendListener sender){
        // Overwrites any user id the caller set with the logged-in user's, changing the given
        // record.
        record.setUserId(SupperApplication.getLoginUserId());
        BaseEvent event = new BaseEvent(location, SAVE_READ_RECORD_EVENT);
        event.setData(record);
        sender.sendEvent(event);
    }

    public static void sendLoadMessage(String deviceId, MessageSendListener sender){
        // Built with SAVE_READ_RECORD_EVENT and then switched by setWhat, so the handler sees a
        // message load.
        BaseEvent event = new BaseEvent(location, SAVE_READ_RECORD_EVENT);
        event.setWhat(LOAD_MESSAGE_EVENT);
        event.setData(deviceId);
        sender.sendEvent(event);
    }

    public static void sendReadProgress(String bookId, int cp, int ts){
        String userId = SupperApplication.getLoginUserId();
        ReadRecord readRecord = ReadRecord.create(bookId);
        readRecord.setUserId(userId);
        // The raw cp, negatives included, is stored as the position; the clamp below affects only
        // the progress.
        readRecord.setPosition(cp);

        if(cp<0) cp = 1;
        // The denominator is the larger of ts and cp, so progress never exceeds 100. For example,
        // cp=50 and ts=200 give 25.0, cp=300 and ts=200 give 100.0, and cp=-5 and ts=200 give 0.5.
        // cp=0 and ts=0, a book not yet paged, give 0.
        float progress = (cp*100.0f)/Math.max(1, ts<cp?cp:ts);

        readRecord.setProgress(progress);
        // Sent through BaseApplication's default sender, not one given by the caller.
        sendSaveReadRecord(readRecord, BaseApplication.getDefaultMessageSender());
    }

    public static void sendSaveReaderStyle(ReaderStyle readerStyle, MessageSendListener sender){
        BaseEvent event = new BaseEvent(location, SAVE_READER_STYLE_EVENT);
        event.setData(readerStyle);
        sender.sendEvent(event);
    }
    
    public static void sendClearReadRecords(MessageSendListener sender){
        BaseEvent event = new BaseEvent(location, CLEAR_READ_RECORDS_EVENT);
        sender.sendEvent(event);
    }

    public static void sendFavoritesSync(MessageSendListener sender,String uid,String pwd){
    	// Resets CollectSpecialBookTask on the caller's thread before the event is queued.
    	CollectSpecialBookTask.reset();
        BaseEvent event = new BaseEvent(location, FAVORITES_SYNC_EVENT);
        HashMap<String, String> extra = new HashMap<String, String>();
        // The credentials travel as event extras and are read back by these keys in
        // doExecuteEvent.
        extra.put("uid", uid);
        extra.put("pwd", pwd);
        event.setExtra(extra);
        sender.sendEvent(event);
    }

    // Collects the ids of books missing a cover or key and fetches them again over Wi-Fi.
    private void downloadCovers(){
        List<Book> books = null;
        try
        {
            // A DAO failure leaves books null and ends the scan.
            books = bookDao.getAllBooks();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        if(books==null||books.size()==0){
            return;
        }
        StringBuffer ids = new StringBuffer();
        for(int i=0;i<books.size();i++){
            Book book = books.get(i);
            String coverPath = PathUtil.getBookCoverPath(book);
            File cover = new File(coverPath);
            String bookKey = Utilities.getBookKey(book.getBookURL());
            // A book counts as incomplete when its cover file is missing or empty, or its key is
            // null or at most 10 characters after trimming.
            if (!cover.exists() || cover.length() <= 0||bookKey==null||bookKey.trim().length() <= 10)
            {
                // Ids are joined with ":::", so books 12, 34 and 56 give "12:::34:::56".
                ids.append(ids.length() > 0 ? ":::" : "").append(book.getBookID());
            }
        }
        
        if(ids.length()==0){
            return;
        }

        // The local scan runs on any network, but the server lookup and downloads happen only on
        // Wi-Fi.
        if(!NetworkUtil.isWifi(this)){
            return;
        }
        
        try
        {
            // The server's copies replace the local list, so each queued task works from remote
            // book data.
            books = bookService.getBooksByIds(ids.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            books = null;
        }
        if (books == null || books.size() == 0)
        {
            return;
        }

        for(Book book:books){
            // Each book becomes one task on the shared pool; this method returns without waiting
            // for them.
            coverExecutor.execute(new DownloadCoverRunnable(book));
        }
    }

    private static class DownloadCoverRunnable implements Runnable
    {
        Book book = null;

        private DownloadCoverRunnable(Book book)
        {
            this.book = book;
        }

        @Override
        public void run()
        {
            String coverPath = PathUtil.getBookCoverPath(book);
            File cover = new File(coverPath);
            // Files under 10 bytes are fetched again, a wider test than the scan's empty-file
            // check; a book queued only for its key keeps a cover of 10 bytes or more.
            if (!cover.exists() || cover.length() < 10)
            {
                try
                {
                    Response response = OKHttpUtil.execute(OKHttpUtil.buildRequest(book.getGenericBookCoverURL(),
                            HttpUtil.Method.GET, null, null), null);
                    if (response != null && response.isSuccessful()){
                        InputStream is = response.body().byteStream();
                        // Writing to a side file and renaming keeps a partial download away from
                        // the cover path; an empty side file is not renamed.
                        String tmpFile = coverPath+"_tmp_abc101";
                        IOUtil.saveFileForInputStream(tmpFile, is);
                        File tmpF = new File(tmpFile);
                        if(tmpF.exists()&&tmpF.length()>0){
                            tmpF.renameTo(new File(coverPath));
                        }
                    }
                    // The body is closed for unsuccessful responses too.
                    if (response != null) {
                        response.body().close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            String key = Utilities.getBookKey(book.getBookURL());
            // Here only a null or blank key starts a request, while the scan also queued keys of
            // up to 10 characters; the request runs even when the cover download failed.
            if(key==null||key.trim().length()==0){
                try
                {
                    BookDownloadRoboTask.requestKeyOnce(book);
                }
                catch (Exception e)
                {
                   e.printStackTrace();
                }
            }
        }
    }

    public static String getSubscriberId()
    {
        if (subscriberId == null)
        {
            try
            {
                // A thrown lookup and a null or blank result both end as an empty string.
                subscriberId = PhoneUtil.getSubscriberId(SupperApplication.getContext());
            }
            catch (Exception e)
            {
                subscriberId = "";
            }
        }
        if (subscriberId == null || subscriberId.trim().length() == 0)
        {
            subscriberId = "";
        }
        return subscriberId;
    }

    public static String getImei()
    {
        if (imei == null)
        {
            try
            {
                imei = PhoneUtil.getIMEI(SupperApplication.getContext());
            }
            catch (Exception e)
            {
                imei = "";
            }
        }
        // An IMEI that DeviceUtils rejects is replaced by an empty string and stays cached that
        // way.
        if (!DeviceUtils.isValidImei(imei))
        {
            imei = "";
        }
        return imei;
    }

    public static String getMacAddress()
    {
        if (macAddress == null)
        {
            try
            {
                // Read through Bluetooth; an invalid address is cached as an empty string.
                macAddress = NetworkUtil.getLocalMacAddressFromBluetooth();
            }
            catch (Exception e)
            {
                macAddress = "";
            }
        }
        if (!DeviceUtils.isValidMacAddress(macAddress))
        {
            macAddress = "";
        }
        return macAddress;
    }

    private static void resetDeviceId(){
    	// Generated and persisted together, so the next initDeviceId reads the new id from
    	// preferences.
    	deviceId = DeviceUtils.newDeviceId();
    	ShareRefrenceUtil.setDeviceId(deviceId);
    }

    private static void collectAppPackages(Context context){
        // Gathers installed packages whose name begins with "com.pelverix", compared
        // case-insensitively; this app's own package counts too. The list is filled anew on each
        // call.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        // The list object is made once and cleared on each call; GET_UNINSTALLED_PACKAGES also
        // lists apps removed with their data kept.
        if(appPackageNames==null){
            appPackageNames = new ArrayList<>();
        }
        appPackageNames.clear();
        for(PackageInfo pkg:packages){
            String name = pkg.packageName;
            int prefixLength = "com.pelverix".length();
            if(name.length()>=prefixLength){
                name = name.substring(0,prefixLength);
                // Only the first twelve characters are compared, so any name starting with that
                // prefix in any case matches, such as "COM.Pelverix.reader".
                if (name.equalsIgnoreCase("com.pelverix")){
                    appPackageNames.add(pkg.packageName);
                }
            }
        }
    }

    public static int getAppPackageCount(){
        // Returns 0 before doCreate has collected the names.
        return appPackageNames==null?0:appPackageNames.size();
    }



}
