package com.daltavex.allfree.view.areacode;

import java.io.Serializable;

/**
 * A country of the area code list. CountryCode is the code sent to the server, IsoCode the
 * dialling code shown after "+". pinYin (the pinyin of CountryName) sorts the list, groupName is
 * its first letter, and isTop marks the first item of a group.
 */
public class AreaCode implements Serializable {
    public String CountryCode = "";
    public String CountryName = "";
    public String IsoCode = "";
    public String pinYin = "";
    public String groupName;
    public boolean isTop;
}
