// Stand-in for the Umeng one-key login (com.umeng.umverify) result model. A plain stand-in, not the real SDK: a
// bean that fastjson fills from the JSON text handed to UMTokenResultListener ("code" "600000" means a token).
package com.umeng.umverify.model;

public class UMTokenRet {
    private String vendorName;
    private String code;
    private String msg;
    private String requestId;
    private String token;

    public UMTokenRet() {
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
