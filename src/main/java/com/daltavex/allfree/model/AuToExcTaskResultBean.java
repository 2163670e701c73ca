package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * Result of a task refresh: whether the local rows were updated and what the automatic default
 * task produced (may be null).
 */
public class AuToExcTaskResultBean implements Serializable {
    public boolean isUpdateSuccess;
    public ExcTaskResultBean excTaskResultBean;
}
