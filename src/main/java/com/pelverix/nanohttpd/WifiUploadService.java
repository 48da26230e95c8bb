/*
 * Runs a small NanoHTTPD web server on the device that shows one upload form and imports each
 * uploaded book into the shelf. refresh keeps one running instance and replaces it when it has
 * stopped. serve answers every request with the same page. On POST it re-labels the body as UTF-8,
 * parses the multipart body into temp files and passes the file to importBook, whose result or
 * error becomes the page's message. importBook copies the temp file into the app's wifi folder,
 * imports it on the server thread and broadcasts a refresh event.
 */
package com.pelverix.nanohttpd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookImportTaskNew;
import com.pelverix.util.PathUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * WiFi传书: 本机的一个网页 (http://本机地址:PORT/), 同一网络中的浏览器上传的书籍文件导入书架
 */
public class WifiUploadService extends NanoHTTPD {

    public static final int PORT = 12580;

    private static final String PAGE = "<html><head><meta charset=\"utf-8\"><title>WiFi传书</title></head><body><h3>WiFi传书</h3><p>%s</p>"
            + "<form method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"file\"> <input type=\"submit\" value=\"上传\"></form>"
            + "<p>支持 txt, epub, pdf, umd, ebk2</p></body></html>";

    /**
     * The single instance; it is read and replaced only inside the synchronized refresh.
     */
    private static WifiUploadService service;

    private WifiUploadService() {
        super(PORT);
    }

    /** 上传网页没有运行时启动它 (MainActivity 每次切换标签时调用) */
    public static synchronized void refresh(Context context) throws IOException {
        // A server that stopped or was never created is replaced by a new one on the same port; a
        // live one is left alone, so repeated calls cost little.
        if (service == null || !service.isAlive()) {
            service = new WifiUploadService();
            // Passing true runs the server on daemon threads, so it does not keep the process
            // alive; the read timeout is NanoHTTPD's default.
            service.start(SOCKET_READ_TIMEOUT, true);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String message = "选择书籍文件后点上传";
        // GET and every other method just show the form with the prompt.
        if (session.getMethod() == Method.POST) {
            try {
                Map<String, String> files = new HashMap<String, String>();
                // 浏览器按网页的 utf-8 发文件名却不注明 charset, NanoHTTPD 默认按 US-ASCII 解
                session.getHeaders().put("content-type", new ContentType(session.getHeaders().get("content-type")).tryUTF8().getContentTypeHeader());
                // parseBody writes each uploaded part to a temp file and maps the field name to
                // its path. The original file name arrives as a parameter under the same name,
                // which is why both lookups use "file".
                session.parseBody(files);
                message = importBook(files.get("file"), session.getParms().get("file"));
            } catch (Exception e) {
                // Any failure, in parsing or in the import, is shown on the page instead of
                // failing the request.
                message = "上传失败: " + e.getMessage();
            }
        }
        // Always status 200, so errors reach the user only through the message text.
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", String.format(PAGE, message));
    }

    /** 上传的临时文件存为 wifi/ 下的原文件名, 导入书架后通知书架刷新 */
    private String importBook(String tempPath, String fileName) throws Exception {
        if (tempPath == null || fileName == null) {
            return "请先选择文件";
        }
        // Keeps only the last path segment, so a name sent as "dir/a.txt" is saved as "a.txt".
        String name = new File(fileName).getName();
        // The check ignores case and needs at least one character before the dot, so "A.TXT"
        // passes and ".txt" does not.
        if (!name.toLowerCase().matches(".+\\.(txt|epub|pdf|umd|ebk2)")) {
            return "不支持的文件格式: " + name;
        }
        // copyFile creates the wifi folder if needed and overwrites a file of the same name.
        File file = new File(PathUtil.getAppRootDir() + "wifi/", name);
        FileUtils.copyFile(new File(tempPath), file);
        // call() runs the import on this server thread instead of execute, so the page reports the
        // result only after the book is saved.
        new BookImportTaskNew(SupperApplication.getInstance(), Collections.singletonList(file), new Handler(Looper.getMainLooper())).call();
        BaseApplication.getDefaultMessageSender().sendEvent(new BaseEvent(Location.any, SettingService.REFRESH_EVENT));
        // The extension is dropped for the message, so "novel.txt" gives 已导入《novel》; the regex
        // above guarantees a dot.
        return "已导入《" + name.substring(0, name.lastIndexOf('.')) + "》";
    }
}
