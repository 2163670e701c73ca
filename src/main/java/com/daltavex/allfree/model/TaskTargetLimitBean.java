/*
 * Serializable task target limit holding an id and chapter string, with a combined key and a
 * numeric chapter.
 */
package com.daltavex.allfree.model;

import com.daltavex.allfree.ext.utils.Utils;

import java.io.Serializable;

/**
 * 任务进度限制
 */
public class TaskTargetLimitBean implements Serializable {

    public String id;  //漫画id
    public String chapter; //chapter=0则时长任务chapter不为0则表示章节限制

    /**
     * 获取tasktargetLimit 的id 和 chapter两个方面来代替指定id
     */
    public String getIdChapter() {
        // For example, id "12" and chapter "3" give "12_3".
        return id + "_" + chapter;
    }


    /**
     * Returns 0 when Utils.isNumeric rejects chapter or parsing throws.
     */
    public long getChapterID() {
        try {
            if (Utils.isNumeric(this.chapter)) {
                return Long.parseLong(this.chapter);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return 0L;
    }

}
