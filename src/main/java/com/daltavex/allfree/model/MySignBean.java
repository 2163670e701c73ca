package com.daltavex.allfree.model;

/**
 * One sign-in reward item.
 */
public class MySignBean {
 /* "name": "金币",
                    "unit": 4,这个类型标识当前签到道具是哪个，金币：4，包月卡：5，半价卡：6，签到补签卡：7
                    "num": "8",
                    "type": 1,
                    "unit_name": "枚",
                    "showToSign": false,是否可以签到
                    "isSigned": true,这个是当前签到道具是否已经签到过
                    "isResign": false（签到补签卡时该参数代表是否上周未签本周未签，true则该道具没法签到，满足条件的道具为false）*/

    public String name;
    public int unit;
    /**
     * The sample above quotes num as a string, but this field is an int.
     */
    public int num;
    public int type;
    public String unit_name;
    public boolean showToSign;
    public boolean isSigned;
    public boolean isResign;
}
