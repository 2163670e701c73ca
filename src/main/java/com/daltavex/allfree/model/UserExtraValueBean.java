package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * Values derived from a chosen birthday, sent along with it: age, star sign, Chinese zodiac and
 * the lunar date.
 */
public class UserExtraValueBean implements Serializable {
    public String age;
    public String zodiacs;
    public String chinese_zodiacs;
    public String birthdate_lunar;
}
