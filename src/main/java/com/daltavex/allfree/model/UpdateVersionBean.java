package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * A published app version. UpWay: how to ask for the update, DownWay 0: download through the app,
 * 1: through the app market, NetWork 0: download on any network, VersionCode: the version's code, ApkPathNew: the apk url.
 */
public class UpdateVersionBean implements Serializable {
    public int UpWay;
    public int DownWay;
    public int NetWork;
    public int VersionCode;
    public String ApkPathNew;
    public String UpNotes;
    public String versions;
}
