/*
 * Turns one book into drawable pages. The constructor loads the chapter list, and for a local book
 * the whole decoded text. setReaderStyle derives the paints, margins, line height and lines per
 * page. A chapter is broken into lines that fit the page width and grouped into pages of
 * linesPerPage lines. Each page is drawn to a bitmap with the chapter title above, note
 * underlines, and a percentage below. chapterIndex and pageIndex mark the current page, and only
 * the layout of the last chapter asked for is cached. Public methods lock the instance, while the
 * note list is static and shared by all instances.
 */
package com.pelverix.core.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.core.sdk.utils.DateUtil;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.FontStyle;
import com.pelverix.model.FontTheme;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.task.OnlineChapterListLoadTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PathUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 排版引擎: 书分成章 (本地txt按"第...章"行分, 在线书按章节列表), 一章按版式排成行 (YLShowable),
 * 按页高分页并画成图 (PageInfo). 记住当前页; 翻页方法会移动当前页. 各方法可在后台线程调用.
 */
public class BaseReaderHelper
{
    /** 当前书的笔记, 画页面时在其文字下划线 */
    private static final List<PageInfoPositionRecord> noteRecords = new CopyOnWriteArrayList<PageInfoPositionRecord>();

    /**
     * A heading is a whole line: optional spaces, tabs or ideographic spaces, then 第, one to eight
     * characters, then 章, 节 or 回, then at most 30 more characters. "第十二章 风起" matches, but a longer
     * heading line does not. Multiline mode makes ^ and $ work per line, which relies on decode
     * turning every line break into \n.
     */
    private static final Pattern CHAPTER_LINE = Pattern.compile("(?m)^[ \\t\\u3000]*第.{1,8}[章节回][^\\n]{0,30}$");

    /** 没有章节标题的文字按此长度分段 */
    private static final int PART_LENGTH = 6000;

    public static void clearPageInfoPositionRecords()
    {
        // Static, so clearing here removes the notes for every helper instance. Being
        // copy-on-write, the list can be iterated by draw while another thread clears or adds.
        noteRecords.clear();
    }

    public static void addPageInfoPositionRecords(List<PageInfoPositionRecord> records)
    {
        if (records != null)
        {
            // Null is ignored; duplicates are kept and just draw the same underline twice.
            noteRecords.addAll(records);
        }
    }

    /** 书与当前位置 */
    public class BookRecord
    {
        public Book getBook() { return book; }

        /**
         * Built from the current page on each call, so it reflects later page turns.
         */
        public ReadRecord getReadRecord() { return toReadRecord(getCurrentPositionRecord()); }
    }

    private final Context context;
    private final Book book;
    private final int width, height;
    private String text;
    private List<ChapterInfo> chapters;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int bgColor;
    private float margin, headerHeight, footerHeight, lineHeight;
    private int linesPerPage;
    private int chapterIndex, pageIndex;
    /**
     * -1 means no chapter is cached; it is set back to -1 whenever the chapters or the style
     * change.
     */
    private int cachedChapter = -1;
    private ArrayList<YLShowable> cachedLines;

    public BaseReaderHelper(Context context, Book book, int width, int height, ReaderStyle style) throws Exception
    {
        this.context = context;
        this.book = book;
        this.width = width;
        this.height = height;
        // Online books keep text null and read each chapter from its own file later; local books
        // hold the whole text in memory and split it once.
        if (book.getBookType() == Book.BookType.ONLINE)
        {
            chapters = toChapters(OnlineChapterListLoadTask.loadChapters(new BookService(), book.getBookID(), false));
        }
        else
        {
            text = readText(book);
            chapters = splitChapters(text);
        }
        // setReaderStyle sets the paints and the linesPerPage that layout and paging divide by, so
        // it has to run before any page is built.
        setReaderStyle(style);
    }

    /** 本地书的文字: 导入的书读原文件, 下载的书读书籍目录中的txt */
    public static String readText(Book book) throws Exception
    {
        if (book.getBookType() != Book.BookType.TXT)
        {
            // Only TXT books can be read; every other type fails here, before any file is opened.
            throw new Exception("暂不支持阅读此格式的书籍");
        }
        String path = book.isImportedBook() ? book.getTmpImportFilePath() : PathUtil.getBookFilePath(book);
        return decode(FileUtils.readFileToByteArray(new File(path)));
    }

    /** UTF-8, 不是合法的UTF-8时按GBK */
    private static String decode(byte[] data)
    {
        String s;
        try
        {
            // REPORT makes malformed UTF-8 throw instead of being replaced, and that exception is
            // what triggers the GBK fallback.
            s = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data)).toString();
        } catch (Exception e)
        {
            s = new String(data, Charset.forName("GBK"));
        }
        // Order matters. Replacing \r\n first keeps a Windows line break as one \n, whereas
        // replacing lone \r first would make it two and add blank lines. The byte order mark is
        // dropped too. Chapter offsets are all taken from this normalised text.
        return s.replace("\r\n", "\n").replace('\r', '\n').replace("\uFEFF", "");
    }

    /** 以"第...章"行为章首; 之前的文字为前言; 没有章节行时按长度分段 */
    public static List<ChapterInfo> splitChapters(String text)
    {
        List<Integer> starts = new ArrayList<Integer>();
        List<String> titles = new ArrayList<String>();
        Matcher m = CHAPTER_LINE.matcher(text);
        while (m.find())
        {
            // Text before the first heading becomes a 前言 chapter at offset 0, but only if it holds
            // more than whitespace.
            if (starts.isEmpty() && text.substring(0, m.start()).trim().length() > 0)
            {
                starts.add(0);
                titles.add("前言");
            }
            // The start is the match start, so any indent before the heading belongs to the
            // chapter; the title is trimmed.
            starts.add(m.start());
            titles.add(m.group().trim());
        }
        if (starts.isEmpty())
        {
            // n == 1 forces one part even for empty text. Each part runs to the first line break
            // at or after PART_LENGTH characters from its start. Example: 15000 characters with
            // breaks at 6010 and 12020 give parts starting at 0, 6011 and 12021.
            for (int s = 0, n = 1; s < text.length() || n == 1; n++)
            {
                starts.add(s);
                titles.add("第" + n + "部分");
                int e = text.indexOf('\n', s + PART_LENGTH);
                s = e < 0 ? text.length() : e + 1;
            }
        }
        List<ChapterInfo> list = new ArrayList<ChapterInfo>();
        for (int i = 0; i < starts.size(); i++)
        {
            // Only the start is stored; chapterText takes each chapter's end from the next
            // chapter's start.
            list.add(new ChapterInfo(titles.get(i), i, starts.get(i)));
        }
        return list;
    }

    /** 在线书的章节 (卷名等非章节行除外) */
    public static List<ChapterInfo> toChapters(List<OnLineChapterInfo> list)
    {
        List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        for (OnLineChapterInfo c : list)
        {
            if (c.getType() != 1)
            {
                // The index is the count kept so far, so indices stay contiguous when type 1
                // entries are skipped.
                chapters.add(new ChapterInfo(c, chapters.size()));
            }
        }
        return chapters;
    }

    public Book getBook()
    {
        return book;
    }

    public BookRecord getBookRecord()
    {
        // A new object on each call that reads the helper's live state rather than a snapshot.
        return new BookRecord();
    }

    public Paint getTextPaint()
    {
        return textPaint;
    }

    public synchronized List<ChapterInfo> getChapters()
    {
        return chapters;
    }

    /** 目录更新后 (在线书的新章节) */
    public synchronized void setChapters(List<ChapterInfo> chapters)
    {
        // A null or empty list is ignored, so chapters never becomes empty. The cache is dropped
        // because the same index may now name another chapter.
        if (chapters != null && chapters.size() > 0)
        {
            this.chapters = chapters;
            cachedChapter = -1;
        }
    }

    /** 字号, 行距, 字体, 主题; 排版随之重排 */
    public synchronized void setReaderStyle(ReaderStyle style)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        FontTheme theme = ThemeManager.getThemeMap().get(style.getThemeId());
        // Without a theme for the id, or without a background colour string, a light grey is used;
        // Color.parseColor throws on a malformed string.
        bgColor = theme != null && theme.getBgColor() != null ? Color.parseColor(theme.getBgColor()) : Color.rgb(245, 245, 245);
        textPaint.setColor(theme != null ? theme.getTextColor() : Color.rgb(51, 21, 0));
        // Font size is in sp and line spacing in dp. With scaledDensity and density both 2, size
        // 18 and spacing 8 give a 36 px text size and a 52 px lineHeight.
        textPaint.setTextSize(style.getFontSize() * dm.scaledDensity);
        textPaint.setTypeface(new FontStyle(style.getFontStyleId(), "", style.getFontPath()).getTypeface());
        infoPaint.setColor(textPaint.getColor());
        infoPaint.setTextSize(12 * dm.scaledDensity);
        margin = 16 * dm.density;
        headerHeight = 28 * dm.density;
        footerHeight = 24 * dm.density;
        lineHeight = textPaint.getTextSize() + style.getLineSpacing() * dm.density;
        // Lines that fit between header and footer, at least 1 so paging never divides by zero. On
        // a 1280 px page with a 56 px header and 48 px footer: (1280 - 104) / 52 = 22.6, which
        // gives 22.
        linesPerPage = Math.max(1, (int) ((height - headerHeight - footerHeight) / lineHeight));
        // Line breaks depend on the paint, so the cached layout is dropped.
        cachedChapter = -1;
    }

    /** 一章的文字; 在线书的章节未下载时抛出 NotCanAutoDownloadException */
    private String chapterText(int index)
    {
        ChapterInfo c = chapters.get(index);
        if (c.getOnLineChapterInfo() == null)
        {
            // A local chapter runs from its start offset to the next chapter's start, or to the
            // end of the text for the last chapter.
            int end = index + 1 < chapters.size() ? (int) chapters.get(index + 1).getStartPos() : text.length();
            return text.substring((int) c.getStartPos(), end);
        }
        File f = new File(PathUtil.getOnlineDatPath(book.getBookID(), c.getOnLineChapterInfo().getId()));
        try
        {
            return decode(FileUtils.readFileToByteArray(f));
        } catch (Exception e)
        {
            // Any read failure, a missing file included, becomes NotCanAutoDownloadException
            // carrying the chapter and its index. This method declares no exceptions, so that one
            // is unchecked and passes through layout to the public methods.
            throw new NotCanAutoDownloadException(DownloadOnLineFreeBookTask.DEFAULT_CODE, c.getOnLineChapterInfo(), index);
        }
    }

    /** 排好的一章; 按当前画笔逐字量宽折行, 空行略去 */
    private ArrayList<YLShowable> layout(int index)
    {
        // Only one chapter is cached; asking for a different chapter lays it out again and
        // replaces the cache.
        if (index == cachedChapter)
        {
            return cachedLines;
        }
        String t = chapterText(index);
        ArrayList<YLShowable> lines = new ArrayList<YLShowable>();
        float maxWidth = width - 2 * margin;
        int paraStart = 0;
        // The -1 limit keeps trailing empty strings, so paraStart stays an exact offset into the
        // chapter text.
        for (String para : t.split("\n", -1))
        {
            // A whitespace-only paragraph starts at its end, so it adds no line, but its length
            // still counts toward paraStart.
            int i = para.trim().length() > 0 ? 0 : para.length();
            while (i < para.length())
            {
                int j = i;
                float w = 0;
                while (j < para.length())
                {
                    float cw = textPaint.measureText(para, j, j + 1);
                    // j > i lets the first character of a line through even if it alone is wider
                    // than maxWidth, so each pass advances and the loop cannot stall.
                    if (j > i && w + cw > maxWidth)
                    {
                        break;
                    }
                    w += cw;
                    j++;
                }
                float top = headerHeight + (lines.size() % linesPerPage) * lineHeight;
                // The stored start is the line's character offset in the chapter text, which
                // restoreReadRecord and toReadRecord rely on.
                lines.add(new YLShowable(para.substring(i, j), top, paraStart + i));
                i = j;
            }
            // +1 counts the newline that split removed.
            paraStart += para.length() + 1;
        }
        cachedChapter = index;
        cachedLines = lines;
        return lines;
    }

    private int pageCount(int index)
    {
        // Ceiling division, at least 1 so an empty chapter still has one page: 45 lines at 22 per
        // page give 3 pages.
        return Math.max(1, (layout(index).size() + linesPerPage - 1) / linesPerPage);
    }

    public synchronized boolean isFirstPage()
    {
        return chapterIndex == 0 && pageIndex == 0;
    }

    public synchronized boolean isLastPage()
    {
        // Any failure, such as an online chapter not yet downloaded, answers false instead of
        // throwing.
        try
        {
            return chapterIndex >= chapters.size() - 1 && pageIndex >= pageCount(chapterIndex) - 1;
        } catch (Exception e)
        {
            return false;
        }
    }

    public synchronized PageInfo getCurPageInfo() throws Exception
    {
        List<YLShowable> lines = layout(chapterIndex);
        int pages = pageCount(chapterIndex);
        // Clamped because a style change can leave fewer pages than the stored index.
        pageIndex = Math.min(pageIndex, pages - 1);
        int from = pageIndex * linesPerPage;
        int to = Math.min(lines.size(), from + linesPerPage);
        PageInfo page = new PageInfo();
        // The record runs from the page's first line at character 0 to its last line and that
        // line's length; an empty page gives from, 0, from, 0.
        PageInfoPositionRecord record = new PageInfoPositionRecord(chapterIndex, from, 0, Math.max(from, to - 1),
                to > from ? lines.get(to - 1).getText().length() : 0);
        record.setBook(book);
        record.setChapterTitle(chapters.get(chapterIndex).getTitle());
        page.setPositionRecord(record);
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++)
        {
            sb.append(lines.get(i).getText());
        }
        page.setText(sb.toString());
        // cachedLines is the same list as lines here, since layout has just run for this chapter.
        page.setShowables(cachedLines);
        page.setLineHeight(lineHeight);
        page.setLeftMargin(margin);
        page.setFirstPage(isFirstPage());
        page.setLastPage(chapterIndex >= chapters.size() - 1 && pageIndex >= pages - 1);
        // Whole-book percent: with 10 chapters, chapter 2 and pageIndex 1 of 4 pages give (2 +
        // 2/4) * 100 / 10 = 25.0.
        page.setPageBitmap(draw(lines, from, to, (chapterIndex + (pageIndex + 1f) / pages) * 100 / chapters.size()));
        return page;
    }

    private Bitmap draw(List<YLShowable> lines, int from, int to, float percent)
    {
        // RGB_565 has no alpha, which the opaque page does not need, and takes half the memory of
        // ARGB_8888.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(bgColor);
        canvas.drawText(chapters.get(chapterIndex).getTitle(), margin, headerHeight * 0.7f, infoPaint);
        // ascent() is negative, so negating it moves the baseline down from the line's top.
        float ascent = -textPaint.ascent();
        for (int i = from; i < to; i++)
        {
            YLShowable line = lines.get(i);
            canvas.drawText(line.getText(), margin, line.getTop() + ascent, textPaint);
            for (PageInfoPositionRecord r : noteRecords)
            {
                // A note applies when its book and chapter match and this line's index lies within
                // its line range.
                if (book.getBookID().equals(r.getBookId()) && r.getChapterIndex() == chapterIndex
                        && r.getStartShowableIndex() <= i && i <= r.getEndShowableIndex())
                {
                    String t = line.getText();
                    // The underline starts at the note's start character only on the note's first
                    // line and ends at its end character only on its last line, both clamped to
                    // the line length. Lines in between are underlined in full.
                    int s = i == r.getStartShowableIndex() ? Math.min(r.getStartIndexOfShowable(), t.length()) : 0;
                    int e = i == r.getEndShowableIndex() ? Math.min(r.getEndIndexOfShowable(), t.length()) : t.length();
                    // Drawn 2 px above the bottom of the line's slot, with the text paint, so the
                    // line has the text colour.
                    float y = line.getTop() + lineHeight - 2;
                    canvas.drawLine(margin + textPaint.measureText(t, 0, s), y, margin + textPaint.measureText(t, 0, e), y, textPaint);
                }
            }
        }
        // The baseline sits 30% of the footer height above the bottom edge; the percent shows one
        // decimal place.
        canvas.drawText(String.format("%.1f%%", percent), margin, height - footerHeight * 0.3f, infoPaint);
        return bmp;
    }

    /** 移到下一页并返回它; 已是最后一页时不动, 返回 null */
    public synchronized PageInfo getNextPageInfo() throws Exception
    {
        // Within a chapter only pageIndex moves; at a chapter's last page, the next chapter starts
        // at page 0. If getCurPageInfo then throws, the move has already happened.
        if (pageIndex + 1 < pageCount(chapterIndex))
        {
            pageIndex++;
        }
        else if (chapterIndex + 1 < chapters.size())
        {
            chapterIndex++;
            pageIndex = 0;
        }
        else
        {
            return null;
        }
        return getCurPageInfo();
    }

    /** 移到上一页并返回它; 已是第一页时不动, 返回 null */
    public synchronized PageInfo getPrePageInfo() throws Exception
    {
        if (pageIndex > 0)
        {
            pageIndex--;
        }
        else if (chapterIndex > 0)
        {
            chapterIndex--;
            // Going back across a chapter lands on the previous chapter's last page, which needs
            // that chapter's layout. For an undownloaded online chapter this throws after
            // chapterIndex has already changed.
            pageIndex = pageCount(chapterIndex) - 1;
        }
        else
        {
            return null;
        }
        return getCurPageInfo();
    }

    public synchronized PageInfoPositionRecord getCurrentPositionRecord()
    {
        int from = pageIndex * linesPerPage;
        // Marks only the page's first line at character 0, with the end equal to the start.
        return new PageInfoPositionRecord(chapterIndex, from, 0, from, 0);
    }

    /** 移到记录所在的页 */
    public synchronized void restorePosition(PageInfoPositionRecord record)
    {
        // The chapter is clamped to the list. pageIndex is not, because getCurPageInfo clamps it.
        chapterIndex = Math.max(0, Math.min(record.getChapterIndex(), chapters.size() - 1));
        pageIndex = record.getStartShowableIndex() / linesPerPage;
    }

    /** 移到一章的第一页 */
    public synchronized void gotoChapter(int index)
    {
        restorePosition(new PageInfoPositionRecord(index, 0, 0, 0, 0));
    }

    /** 移到进度记录所在的页 (按章内的字位置, 换了版式也找得到) */
    public synchronized void restoreReadRecord(ReadRecord record)
    {
        chapterIndex = Math.max(0, Math.min(record.getChapter(), chapters.size() - 1));
        pageIndex = 0;
        try
        {
            List<YLShowable> lines = layout(chapterIndex);
            for (int i = 0; i < lines.size() && lines.get(i).getStart() <= record.getPosition(); i++)
            {
                pageIndex = i / linesPerPage;
            }
        } catch (Exception e)
        {
            // A failed layout, such as an undownloaded chapter, leaves the first page.
            pageIndex = 0;
        }
    }

    /** 某页位置的进度记录: 章, 行, 章内字位置, 章内与全书的百分比 */
    public synchronized ReadRecord toReadRecord(PageInfoPositionRecord position)
    {
        ReadRecord rr = ReadRecord.create(book.getBookID());
        rr.setChapter(position.getChapterIndex());
        rr.setShowableIndex(position.getStartShowableIndex());
        rr.setIndexOfShowable(position.getStartIndexOfShowable());
        float per = 0;
        try
        {
            List<YLShowable> lines = layout(position.getChapterIndex());
            // Clamped to the last line. For an empty chapter i is -1, and position stays 0.
            int i = Math.min(position.getStartShowableIndex(), lines.size() - 1);
            if (i >= 0)
            {
                rr.setPosition(lines.get(i).getStart());
            }
            int pages = pageCount(position.getChapterIndex());
            per = (position.getStartShowableIndex() / linesPerPage + 1f) / pages;
        } catch (Exception e)
        {
            per = 0;
        }
        // Chapters before, plus this fraction, over the chapter count as a percent: chapter 4 of
        // 10 with per 1.0 gives 50.
        float total = (position.getChapterIndex() + per) * 100 / chapters.size();
        rr.setPerInChapter(per);
        rr.setTotalPercent(total);
        // progress and totalPercent get the same value.
        rr.setProgress(total);
        rr.setLastReadTime(DateUtil.formatDate(System.currentTimeMillis(), ReadRecord.TIME_PATTERN));
        return rr;
    }
}
