/*
 * Serializable task-query result with a single integer field, canRprizeCoin.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

public class QueryTaskResultBean implements Serializable {

    /**
     * 金币可收获数量
     */

    public int canRprizeCoin;
}
