/*
 * Lets the user pick local book files for import, either from an automatic scan under the storage
 * root or by walking folders by hand, and imports the checked ones. The radio group picks the
 * source, and switchSource shows the matching list, filled by a FileBrowserTask scan or by
 * loadDirectory. Taps toggle a file's selected state, and collectSelection rebuilds selectedFiles
 * from the list now shown and updates the import button count. Import runs BookImportTaskNew,
 * whose handler messages drive the progress dialog and record imported books. The static importing
 * flag and imported-book map are shared by every instance and reset in onDestroy.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.FileBrowserAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.FileBrowserState;
import com.pelverix.model.FileItem;
import com.pelverix.task.BookImportTaskNew;
import com.pelverix.task.FileBrowserTask;
import com.pelverix.task.LoadAlreadlyImportedBookList;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 本机书籍浏览器
 */
public class FileBrowserActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    @InjectView(R.id.act_file_browser_cur_file_path_tv)

    TextView currentPathTextView;

    @InjectView(R.id.act_file_browser_lv)

    ListView autoScanListView;

    @InjectView(R.id.act_file_browser_lv_for_dir)

    ListView dirListView;

    @InjectView(R.id.act_file_browser_import_tv)

    TextView importTextView;

    @InjectView(R.id.act_file_browser_layout_dir)

    View dirLayout;

    @InjectView(R.id.act_file_browser_radio_group)

    RadioGroup radioGroup;

    FileBrowserAdapter autoScanAdapter = null;

    FileBrowserAdapter dirAdapter = null;

    volatile HashMap<String, String> pathCache = new HashMap<String, String>();

    /**
     * Receives import progress from BookImportTaskNew and holds the activity only weakly, so a
     * queued message does not keep it alive. A message with what 1 carries obj text of the form
     * "message#key": the part before '#' goes to the progress dialog, the part after is recorded
     * as imported, and arg1 minus arg2 becomes the button count, e.g. arg1 5 and arg2 2 show
     * 导入书架(3).
     */
    private static class MyHandler extends Handler {

        WeakReference<FileBrowserActivity> activityRef = null;

        public MyHandler(FileBrowserActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String text = msg.obj.toString();
                String[] parts = text.split("#");
                activityRef.get().showProgress(parts[0]);
                alreadyImportedBooks.put(parts[1], null);
                activityRef.get().updateImportButtonText(msg.arg1 - msg.arg2);
            }
        }
    }

    /**
     * Static guard so a second tap on import while a task runs starts nothing; cleared in the
     * task's onFinally and in onDestroy.
     */
    private static boolean importing = false;

    /**
     * Values may be null, since MyHandler stores only keys. Refilled from
     * LoadAlreadlyImportedBookList and exposed through getAlreadyImportedBooks.
     */
    private static Map<String, String> alreadyImportedBooks = new HashMap<String, String>();

    /**
     * Created lazily by showLightProgress; dismissProgress nulls it, so the next import builds a
     * new dialog.
     */
    private AlertDialog progressDialog = null;

    /**
     * The opType is stored under the "gid" extra.
     */
    public static Intent newIntent(Context from, int opType) {
        Intent intent = new Intent(from, FileBrowserActivity.class);
        intent.putExtra("gid", opType);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_file_browser;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("导入本机书籍");
    }

    @Override
    public void onClick(View v) {
        // The selection is collected again from the list shown now, so the count and files match
        // what is on screen.
        if (v == importTextView) {
            collectSelection(radioGroup.getCheckedRadioButtonId());
            if (selectedFiles.size() == 0) {
                ToastUtil.show(this, "请选择要导入的书籍!");
            } else {
                importSelectedBooks();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switchSource(checkedId);
    }

    /**
     * Scan results are cached in autoScanFiles, so returning to the scan source rebuilds the list
     * from the cache with fresh item states and rescans only when the cache is empty.
     */
    private void switchSource(int sourceID){
        autoScanAdapter.clearItems();
        collectSelection(sourceID);
        if (sourceID == R.id.act_file_browser_radio_auto_scan) {
            dirLayout.setVisibility(View.GONE);
            autoScanListView.setVisibility(View.VISIBLE);
            if (autoScanFiles.size() <= 0) {
                startAutoScan();
            } else {
                showScanResults(autoScanFiles);
            }
        } else if (sourceID == R.id.act_file_browser_button_browser_local_book) {
            dirLayout.setVisibility(View.VISIBLE);
            autoScanListView.setVisibility(View.GONE);
            loadDirectory(currentDir);
        }
    }

    /**
     * 导入文件选择的文件
     */
    private void importSelectedBooks() {

        // The task receives the selectedFiles list itself, and onFinally clears that same list
        // along with the importing flag. On success, resetSelectionState reloads the imported set
        // and unchecks every item.
        if (!importing) {

            importing = true;
            // A new MyHandler is passed in so progress messages reach this activity's dialog.
            new BookImportTaskNew(FileBrowserActivity.this, selectedFiles, new MyHandler(FileBrowserActivity.this)) {

                @Override
                protected void onPreExecute() throws Exception {
                    showLightProgress("正在处理，请稍候...");
                }

                @Override
                protected void onSuccess(Void t) throws Exception {
                    resetSelectionState();
                    FileBrowserActivity.this.notifyBookListChanged();
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    importing = false;
                    selectedFiles.clear();
                    dismissProgress();
                }

            }.execute();
        }
    }

    private void updateImportButtonText(int selectCount) {
        importTextView.setText("导入书架(" + selectCount + ")");
    }

    /**
     * Does nothing while no dialog exists; handler messages rely on showLightProgress having
     * created it in onPreExecute.
     */
    public void showProgress(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reuses the existing dialog when there is one, only changing its message.
     */
    private void showLightProgress(String message) {
        if (progressDialog == null) {
            progressDialog = LightProgressDialog.create(this, message);
        } else {
            progressDialog.setMessage(message);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static Map<String, String> getAlreadyImportedBooks() {
        return alreadyImportedBooks;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Statics outlive this activity, so they are reset here. A progress still showing closes
        // with it.
        importing = false;
        dismissProgress();
        // Clearing the shared map means the next instance starts empty until its own load
        // finishes.
        getAlreadyImportedBooks().clear();
        if (autoScanAdapter != null) {
            autoScanAdapter.destory();
        }
        pathCache.clear();
        pathCache = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoScanAdapter = new FileBrowserAdapter(FileBrowserActivity.this);
        autoScanListView.setAdapter(autoScanAdapter);
        autoScanListView.setOnItemClickListener(this);
        dirAdapter = new FileBrowserAdapter(FileBrowserActivity.this);
        dirListView.setAdapter(dirAdapter);
        dirListView.setOnItemClickListener(this);
        importTextView.setOnClickListener(this);
        // The last character of PathUtil.basePath is dropped, so when basePath ends with a
        // separator, e.g. "/storage/x/" becoming "/storage/x", rootPath compares equal to
        // File.getAbsolutePath() in onKeyDown.
        rootPath = PathUtil.basePath;
        rootPath = rootPath.substring(0, rootPath.length() - 1);
        // switchSource runs only from this callback, so the first list is built after the
        // imported-book map is filled.
        new LoadAlreadlyImportedBookList(this) {

            @Override
            protected void onSuccess(Map<String, String> importedBooks) throws Exception {
                alreadyImportedBooks.clear();
                if (importedBooks != null && importedBooks.size() > 0) {
                    alreadyImportedBooks.putAll(importedBooks);
                }
                switchSource(radioGroup.getCheckedRadioButtonId());
            }

        }.execute();
        // Browsing starts at rootPath; the path label is set here because loadDirectory has not
        // run yet.
        if (currentDir == null) {
            currentDir = new File(rootPath);
            currentPathTextView.setText(currentDir.getAbsolutePath());
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Reloads the imported-book map, then unchecks every item in both adapters and redraws them;
     * selectedFiles itself is left to the import task's onFinally.
     */
    private void resetSelectionState() {
        new LoadAlreadlyImportedBookList(this) {

            @Override
            protected void onSuccess(Map<String, String> importedBooks) throws Exception {
                alreadyImportedBooks.clear();
                if (importedBooks != null && importedBooks.size() > 0) {
                    alreadyImportedBooks.putAll(importedBooks);
                }
                if (autoScanAdapter != null) {
                    ArrayList<AdapterItem<FileItem, FileBrowserState>> fileItemAdapterItems = autoScanAdapter.getItems();
                    if (fileItemAdapterItems != null && fileItemAdapterItems.size() > 0) {
                        for (AdapterItem<FileItem, FileBrowserState> item : fileItemAdapterItems) {
                            item.getState().setSelected(false);
                        }
                    }
                    autoScanAdapter.notifyDataSetChanged();
                }
                if (dirAdapter != null) {
                    ArrayList<AdapterItem<FileItem, FileBrowserState>> fileItemAdapterItems = dirAdapter.getItems();
                    if (fileItemAdapterItems != null && fileItemAdapterItems.size() > 0) {
                        for (AdapterItem<FileItem, FileBrowserState> item : fileItemAdapterItems) {
                            item.getState().setSelected(false);
                        }
                    }
                    dirAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
        FileBrowserAdapter adapter = null;

        if (parent == autoScanListView) {
            adapter = autoScanAdapter;
        } else if (parent == dirListView) {
            adapter = dirAdapter;
        }
        // A directory tapped in either list is loaded into dirAdapter, the folder list.
        File selectedFile = adapter.getItem(position).getData().getFile();
        if (selectedFile.isDirectory()) {
            loadDirectory(selectedFile);
        } else if (selectedFile.isFile()) {
            FileBrowserState state = adapter.getItem(position).getState();
            // Imported files ignore taps, so they can never be selected.
            if (!state.isImported()) {
                state.setSelected(!state.isSelected());
                adapter.notifyDataSetChanged();
                collectSelection(radioGroup.getCheckedRadioButtonId());
            }
        }
    }

    /**
     * 选择完毕后，整理选中的文件
     */
    private void collectSelection(int sourceID) {
        // Rebuilds selectedFiles from scratch from the adapter matching sourceID, so checks in the
        // other list are not included. E.g. with the folder list shown and 2 of 5 files checked,
        // selectedFiles holds those 2 and the button reads 导入书架(2).
        FileBrowserAdapter adapter = null;

        if (sourceID == R.id.act_file_browser_radio_auto_scan) {
            adapter = autoScanAdapter;
        } else if (sourceID == R.id.act_file_browser_button_browser_local_book) {
            adapter = dirAdapter;
        }
        ArrayList<AdapterItem<FileItem, FileBrowserState>> fileItemAdapterItems = adapter.getItems();
        selectedFiles.clear();
        for (AdapterItem<FileItem, FileBrowserState> item : fileItemAdapterItems) {
            if (item.getState().isSelected()) {
                selectedFiles.add(item.getData().getFile());
            }
        }
        updateImportButtonText(selectedFiles.size());
    }

    /**
     * 选择文件时， 选中的所有文件
     */
    private volatile List<File> selectedFiles = new ArrayList<>();

    /**
     * 当前目录
     */
    private File currentDir = null;

    /**
     * 加载用户选择的目录
     */
    private void loadDirectory(File dir) {
        if (dir != null) {
            dirAdapter.clearItems();
            currentDir = dir;
            File[] files = dir.listFiles(fileFilter);
            // listFiles returns null for an unreadable folder; the list is then shown empty, but
            // the path label still updates.
            if (files != null && files.length > 0) {
                for (File f : files) {
                    FileBrowserState state = new FileBrowserState();
                    FileItem fi = new FileItem(f);
                    // Folders are appended in listing order and files inserted at index 0, so
                    // files end up above folders in reverse order. E.g. listing A/, b.txt, C/,
                    // d.epub yields d.epub, b.txt, A/, C/. Folders named AIReader, in any case and
                    // after trimming, are hidden.
                    if (f.isDirectory()) {
                        if (!f.getName().trim().equalsIgnoreCase("AIReader")) {
                            dirAdapter.addItem(fi, state);
                        }
                    } else if (f.isFile()) {
                        dirAdapter.addItem(0, fi, state);
                    }
                }
            }
            dirAdapter.notifyDataSetChanged();
            currentPathTextView.setText(dir.getAbsolutePath());
        }
    }

    /**
     * Set in onPreExecute and cleared in onFinally, so startAutoScan starts nothing while a scan
     * runs.
     */
    private volatile boolean scanning = false;

    private String rootPath = null;

    /**
     * Cache of the last scan result that had files; switchSource reuses it instead of rescanning.
     */
    private List<File> autoScanFiles = new ArrayList<File>();

    /**
     * 启动扫描
     */
    private void startAutoScan() {
        if (!scanning) {
            // scanHandler adds found files one at a time while the scan runs; onSuccess then
            // rebuilds the list from the full result. An empty result leaves the streamed list and
            // an empty cache, so the next switch rescans.
            new FileBrowserTask(FileBrowserActivity.this, scanHandler, rootPath) {

                @Override
                protected void onPreExecute() throws Exception {
                    scanning = true;
                    showProgressDialog("加载中...");
                }

                @Override
                protected void onSuccess(List<File> files) throws Exception {
                    super.onSuccess(files);
                    autoScanFiles.clear();
                    if (files != null && files.size() > 0) {
                        autoScanFiles.addAll(files);
                        showScanResults(files);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    closeProgressDialog();
                    scanning = false;
                }

            }.execute();
        }
    }

    /**
     * 扫描过程中逐个回传的文件
     **/

    private final Handler scanHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only messages with what 52394 are handled, and only while the scan source is
            // checked; each found file goes to the top of the list.
            if (msg.what == 52394) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.act_file_browser_radio_auto_scan) {// 检测上层显示的页面是否是搜索的页面
                    String path = msg.obj.toString();
                    LogUtil.i(FileBrowserActivity.this.tag, path);
                    addScannedFile(new File(path));
                }
            }
        }
    };

    private void showScanResults(List<File> results) {
        // Each rebuilt item gets a new FileBrowserState(false), so earlier checks on this list are
        // not kept.
        autoScanAdapter.clearItems();
        for (File f : results) {
            autoScanAdapter.addItem(new FileItem(f), new FileBrowserState(false));
        }
        autoScanAdapter.notifyDataSetChanged();
    }

    private void addScannedFile(File file) {
        FileBrowserState state = new FileBrowserState();
        autoScanAdapter.addItem(0, new FileItem(file), state);
        autoScanAdapter.notifyDataSetChanged();
    }

    /**
     * 是否支持导入的文件判定
     */
    public static boolean isImportableFile(File file) {

        // The name is lowercased and stripped of spaces before the checks. A file passes only if
        // that name has at most 32 characters, the size is at least 10240 bytes, and it ends in
        // .txt, .epub, .pdf, .ebk2 or .umd. E.g. "My Book.TXT" of 20 KB becomes "mybook.txt" and
        // passes; at 8 KB it fails.
        String name = file.getName().toLowerCase();

        boolean importable;
        name = name.replace(" ", "");
        int maxLength = 32;
        if (name.length() > maxLength) {
            importable = false;
        } else {
            importable = file.length() >= 1024 * 10;
        }
        if (importable) {
            importable = false;
            if (name.endsWith(".txt") || name.endsWith(".epub") || name.endsWith(".pdf") || name.endsWith(".ebk2") || name.endsWith(".umd")) {
                importable = true;
            }
        }
        return importable;
    }

    private final FileFilter fileFilter = new FileFilter() {

        /**
         * 文件过滤器
         */
        @Override
        public boolean accept(File pathname) {
            boolean accepted;

            // Every directory passes so the user can go into it; files go through
            // isImportableFile.
            if (pathname.isDirectory()) {
                accepted = true;
            } else {
                accepted = isImportableFile(pathname);
            }

            return accepted;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press counts; held-key repeats are ignored. Back goes up a folder
        // only while the folder list is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && radioGroup.getCheckedRadioButtonId() == R.id.act_file_browser_button_browser_local_book) {
            // Going up is refused with no current folder, at a filesystem root, or at rootPath,
            // compared case-insensitively; Back then falls through to super.onKeyDown.
            boolean canGoUp = true;
            if (currentDir == null) {
                canGoUp = false;
            } else if (currentDir.getParentFile() == null) {
                canGoUp = false;
            }
            if (currentDir != null && currentDir.getAbsolutePath().equalsIgnoreCase(rootPath)) {
                canGoUp = false;
            }
            if (canGoUp) {
                loadDirectory(currentDir.getParentFile());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
