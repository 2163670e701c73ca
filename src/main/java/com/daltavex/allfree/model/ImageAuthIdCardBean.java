/*
 * Serializable holder for the two sides of an identity card upload, back and face, each with its
 * own storage location fields and a nested credential set.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

public class ImageAuthIdCardBean implements Serializable {

    public IdCardBean back;
    public IdCardBean face;

    /**
     * Both sides share this one shape, so a change here affects back and face alike.
     */
    public static class IdCardBean implements Serializable {
        public String bucket;
        public TokenBean token;
        public String authdir;
        public String filepath;
        public String region;
        public String domain;
        public String endpoint;

        public String link;
    }

    public static class TokenBean implements Serializable {
        public String Expiration;
        public String SecurityToken;
        public String AccessKeyId;
        public String AccessKeySecret;
    }
}
