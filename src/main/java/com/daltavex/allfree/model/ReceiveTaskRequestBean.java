/*
 * Serializable request for claiming task awards, carrying award ids, a type, platform and product
 * names, an openid, a task id, client headers and per-key limit targets.
 */
package com.daltavex.allfree.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ReceiveTaskRequestBean implements Serializable {

    /**
     * 1,2,222,44
     */
    public List<Integer> task_award_ids;

    public String type;


    public String platformname;
    public String productname;

    public String openid;

    /**
     * 任务id
     */
    public int taskid;

    /**
     * fastjson reads and writes these three fields under hyphenated keys, since Java names cannot
     * hold hyphens.
     */
    @JSONField(name = "client-channel")
    public String client_channel;
    @JSONField(name = "client-version")
    public String client_version;
    @JSONField(name = "client-type")
    public String client_type;

    public Map<String, limitBean> targets;
// {"vip_month_ticket":{"value":1524245409,"id":2003},"month_ticket":{"value":1524245409,"id":2002}}

    /**
     * 限制类
     */
    public static class limitBean {
        public long value;
        public String id;
    }
}
