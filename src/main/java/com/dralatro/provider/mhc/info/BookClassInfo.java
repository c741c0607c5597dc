/*
 * Holds one mutable record of a textbook position (book, chapter, section, edition, press, grade,
 * cover, bar code) plus its subject and class, all as public fields read directly. The subject
 * lookups turn the 1-based subjectId into entries of two index-parallel arrays. clearBookInfo and
 * refreshBookInfo reset or copy the same book subset and leave the subject and class fields alone,
 * and toString dumps the state for logging.
 */
package com.dralatro.provider.mhc.info;

public class BookClassInfo {

    public String bookName = "";
    public int bookId = 0;

    public int chapterId = 0;
    public int chapterIndex = 0;
    public String chapterName = "";

    public int sectionId = 0;
    public int sectionIndex = 0;
    public String sectionName = "";

    public int semesterId = 0;

    public int gradeId = 0;

    /**
     * Defaults to 1, not 0, so a fresh instance already resolves to the first entry of
     * SUBJECT_NAME and SUBJECT_FIELD.
     */
    public int subjectId = 1;

    public int editionId = 0;
    public String editionName = "";

    public int pressId = 0;
    public String pressName = "";

    public int subjectVisible = 0;

    public String coverPath = "";

    public String barCode = "";

    public String classId = "";
    public String className = "";

    /**
     * Possible values of subjectVisible; its default 0 equals SUBJECT_VISIBLE.
     */
    public static final int SUBJECT_VISIBLE = 0;
    public static final int SUBJECT_GONE = 1;

    // subject.
    public static final String[] SUBJECT_NAME = {
            "语文", "数学", "英语", "物理",
            "化学", "生物", "政治", "历史",
            "地理", "科学"
    };

    /**
     * Its four entries are entries 1, 2, 3 and 10 of SUBJECT_NAME.
     */
    public static final String[] SUBJECT_NAME_STAGE_1 = {
            "语文", "数学", "英语", "科学"
    };

    /**
     * Parallel to SUBJECT_NAME: the same index gives the same subject, so both arrays must keep
     * ten entries in the same order.
     */
    public static final String[] SUBJECT_FIELD = {
            "yw", "sx", "yy", "wl",
            "hx", "sw", "zz", "ls",
            "dl", "kx"
    };

    public static final int CLASS_NUMBER = 5;

    /**
     * subjectId is 1-based: subjectId 3 reads SUBJECT_FIELD[2], "yy", while 0, negatives and
     * anything above 10 return the empty string instead of throwing.
     */
    public String getSubjectField() {
        if (subjectId > 0 && subjectId <= SUBJECT_FIELD.length) {
            return SUBJECT_FIELD[subjectId - 1];
        }
        return "";
    }

    /**
     * Resets every book, chapter, section, edition, press, cover and bar-code field; subjectId,
     * subjectVisible, classId and className keep their values.
     */
    public void clearBookInfo() {
        bookName = "";
        bookId = 0;
        semesterId = 0;

        chapterId = 0;
        chapterIndex = 0;
        chapterName = "";

        sectionId = 0;
        sectionIndex = 0;
        sectionName = "";

        gradeId = 0;
        editionId = 0;
        editionName = "";

        coverPath = "";

        pressId = 0;
        pressName = "";

        barCode = "";
    }

    /**
     * Copies exactly the fields that clearBookInfo resets, so the subject and class data on this
     * instance survive. info must be non-null or the first read throws NullPointerException.
     */
    public void refreshBookInfo(BookClassInfo info) {
        this.bookName = info.bookName;
        this.bookId = info.bookId;
        this.semesterId = info.semesterId;

        this.chapterId = info.chapterId;
        this.chapterIndex = info.chapterIndex;
        this.chapterName = info.chapterName;

        this.sectionId = info.sectionId;
        this.sectionIndex = info.sectionIndex;
        this.sectionName = info.sectionName;

        this.gradeId = info.gradeId;
        this.editionId = info.editionId;
        this.editionName = info.editionName;

        this.coverPath = info.coverPath;

        this.pressId = info.pressId;
        this.pressName = info.pressName;

        this.barCode = info.barCode;
    }

    /**
     * Plain concatenation with no separator: editionName "A" and bookName "B" give "AB", and with
     * both defaults the result is empty.
     */
    public String getFullName() {
        return this.editionName + this.bookName;
    }

    public String getSubjectName() {
        if (subjectId > 0 && subjectId <= SUBJECT_NAME.length) {
            return SUBJECT_NAME[subjectId - 1];
        }
        return "";
    }

    @Override
    public String toString() {
        // Prints one field per line; barCode and subjectVisible are not printed.
        StringBuffer buffer = new StringBuffer();
        buffer.append("书本信息：\n")
                .append(" \tbookName = ").append(bookName).append("\n")
                .append(" \tbookId = ").append(bookId).append("\n")
                .append(" \tsemeterId = ").append(semesterId).append("\n")
                .append(" \tchapterId = ").append(chapterId).append("\n")
                .append(" \tchapterIndex = ").append(chapterIndex).append("\n")
                .append(" \tchapterName = ").append(chapterName).append("\n")
                .append(" \tsectionId = ").append(sectionId).append("\n")
                .append(" \tsectionIndex = ").append(sectionIndex).append("\n")
                .append(" \tsectionName = ").append(sectionName).append("\n")
                .append(" \tgradeId = ").append(gradeId).append("\n")
                .append(" \tsubjectId = ").append(subjectId).append("\n")
                .append(" \teditionId = ").append(editionId).append("\n")
                .append(" \teditionName = ").append(editionName).append("\n")
                .append(" \tpressId = ").append(pressId).append("\n")
                .append(" \tpressName = ").append(pressName).append("\n")
                .append(" \tcoverPath = ").append(coverPath).append("\n")
                .append(" \tclassId = ").append(classId).append("\n")
                .append(" \tclassName = ").append(className);
        return buffer.toString();
    }
}
