package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * The bound mkxq account: its user (uid and bound mobile, empty when none) and its app token.
 */
public class UserMkxqBean implements Serializable {
    public User user;
    public String appToken;

    public static class User implements Serializable {
        public String uid;
        public String mobile;
    }
}
