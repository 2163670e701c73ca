/*
 * Fetches the advertising configuration from the server, files each returned item into per-slot
 * lists and maps by its type id and place id, and hands the right item to screens through
 * AdvCallBack. getOwnUpAdv starts the request, and its cache and network callbacks each feed
 * analysisAdvData. That method first folds place-5 SDK items into the open-screen item with
 * mergeOpenScreen, then fills the lists, SDKMap and SDKALLMap, then answers the caller and every
 * waiter queued in mapCallBack. Getters answer at once when their slot has data, queue a waiter
 * while isRequestIng is true, and otherwise answer null. Picks come from preference-stored
 * rotation counters, in-memory counters or random draws, and show times per ad id are persisted as
 * "id&position&seconds" strings. All state lives on the one instance from getInstance, and the
 * open-screen list is also written to a local cache so getOpenAdvBeanLocal can pick from the last
 * stored list.
 */
package com.daltavex.allfree.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.canyinghao.canokhttp.CanOkHttp;
import com.canyinghao.canokhttp.callback.CanSimpleCallBack;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.api.Api;
import com.daltavex.allfree.ext.AppExtKt;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.ext.utils.Utils;
import com.daltavex.allfree.ext.view.SimpleDraweeViewExtKt;
import com.daltavex.allfree.model.AddAdvertiseMediaBean;
import com.daltavex.allfree.model.AdvertiseBean;
import com.daltavex.allfree.model.AdvertiseContentBean;
import com.daltavex.allfree.model.AdvertiseShowTimePostionBean;
import com.daltavex.allfree.model.NoticeBean;
import com.daltavex.allfree.model.OpenAdvBean;
import com.daltavex.allfree.model.OpenAdvBeanLocal;
import com.daltavex.allfree.model.ResultBean;
import com.daltavex.allfree.model.SdkGroup;
import com.daltavex.allfree.model.SdkTypeBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.ui.webview.WebActivity;
import com.socks.library.KLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvUpHelper {
    /**
     * Preference keys for pick counters: adv0 holds the open-screen rotation counter, and the
     * other keys are read and advanced by getShowOpenAdvBean for their slots.
     */
    public static final String SS_POS_KEY_OPEN_ADV = "adv0";//开屏广告
    public static final String SS_POS_KEY_UPDATE_BANNER = "adv10_8";//追漫页面广告位
    public static final String SS_POS_KEY_CARD_DETAIL_BANNER = "adv11_19";//漫画详情广告位
    public static final String SS_POS_KEY_HOME_BIG_SCREEN = "adv12_6";//首页大屏广告位
    public static final String SS_POS_KEY_UPDATE_BIG_SCREEN = "adv12_8";//追漫大屏广告位
    public static final String SS_POS_KEY_SEARCH_BANNER = "adv11_21";//搜索页广告位
    public static final String SS_POS_KEY_READ_PIC_LAST = "adv11_30";
    public static final String SS_POS_KEY_HOME_DEF_SCREEN = "adv14_6";//首页小豆豆广告位
    public static final String SS_POS_KEY_UPDATE_DEF_SCREEN = "adv14_8";//追漫小豆豆广告位
    /**
     * The single shared instance, created lazily by getInstance; every slot list and map below
     * lives on it for the rest of the process.
     */
    private static AdvUpHelper instance;
    /**
     * Open-screen beans for type 5, place 5; analysisAdvDataCallBack rotates through it, and
     * before a successful pass adds new beans, the ones the previous pass added are removed.
     */
    private List<OpenAdvBean> openAdvBeans;
    /**
     * The open-screen bean last chosen by analysisAdvDataCallBack or getOpenAdvBeanLocal;
     * clearAdvLists does not reset it, so an open-screen callback made while the list is empty
     * still delivers this earlier choice.
     */
    private OpenAdvBean openAdvBeanC;
    /**
     * Holds the same bean objects a pass added to openAdvBeans, so clearAdvLists can remove
     * exactly those by equality.
     */
    private List<OpenAdvBean> openOwnAdvBeans;
    private List<OpenAdvBean> homeBannerAdvBeans;//首页banner
    private List<OpenAdvBean> gameBannerAdvBeans;//游戏首页
    /**
     * Each own list mirrors what a pass added to its combined list; the game, welfare and
     * free-read pairs follow the same add-to-both, remove-by-own rule as the open-screen pair.
     */
    private List<OpenAdvBean> gameBannerOwnAdvBeans;
    private List<OpenAdvBean> welfareBannerAdvBeans;//福利首页
    private List<OpenAdvBean> welfareBannerOwnAdvBeans;
    private List<OpenAdvBean> freeReadAdvBeans;//免费阅读页面广告位
    private List<OpenAdvBean> freeReadOwnAdvBeans;
    private List<NoticeBean> noticeAdvBeans;//首页通告
    private List<NoticeBean> noticeComicAdvBeans;//漫画页通告
    /**
     * Type 10, place 8 beans; one bean is delivered when the list has at most one entry, and the
     * whole list when it has more.
     */
    private List<OpenAdvBean> updateUpImageDwonTextAdvBeans;
    /**
     * Type 11, place 19 beans; each request gets one of them drawn at random.
     */
    private List<OpenAdvBean> cardDetailImageAdvBeans;
    /**
     * Type 11, place 21 beans, delivered one at a time like the card-detail list.
     */
    private List<OpenAdvBean> searchImageAdvBeans;
    private List<OpenAdvBean> comicDetailBigScreenAdvBeans;//漫画详情页大屏
    private List<OpenAdvBean> comicDetailDefScreenAdvBeans;//漫画详情页小屏
    private List<OpenAdvBean> homeBigScreenAdvBeans;//首页大屏
    private List<OpenAdvBean> updateBigScreenAdvBeans;//追漫大屏
    private List<OpenAdvBean> updateDefScreenAdvBeans;//追漫小屏
    private List<OpenAdvBean> homeDefScreenAdvBeans;//首页小屏
    /**
     * Raw AdvertiseBean items for type 11, place 30, kept unconverted so getReadPicLastAdvBeans
     * builds each display bean with the time of the lookup.
     */
    private List<AdvertiseBean> readPicLastAdvBeans;
    /**
     * Reset at the start of getOwnUpAdv and set again only when a response carries status 10000;
     * when true, analysisAdvData clears the lists before refilling them.
     */
    private boolean isRequestOwnAdvSuccess;
    /**
     * Latest bean per "type_place" key for SDK (type 8) and countdown (type 7) items; a later item
     * with the same key replaces the earlier one. getSDKDealWith and the default case of
     * analysisAdvDataCallBack read it.
     */
    private Map<String, OpenAdvBean> SDKMap = new HashMap<>();
    /**
     * Every SDK bean per "typeId_placeId" key, in server order, used by the standby rotation.
     * The map is emptied before a successful or empty parse, and the new entries are then
     * appended.
     */
    private Map<String, List<OpenAdvBean>> SDKALLMap = new HashMap<>();
    /**
     * Callbacks waiting for the running request, keyed by slot; being a map, a second waiter under
     * the same key replaces the first, which is then never called. Emptied after each parse pass.
     */
    private Map<String, AdvCallBack> mapCallBack;
    /**
     * True from getOwnUpAdv until the next analysisAdvData pass ends; while true, getters with no
     * data store their callback instead of answering null.
     */
    private boolean isRequestIng;

    /**
     * Created only by inItTimePostionMap, so the saveAdvertiseTimePos overloads do nothing before
     * the first parse pass has run.
     */
    private Map<Integer, AdvertiseShowTimePostionBean> timePostionMap;//广告时间上次显示集合


    //备用SDK的轮询
    private int readBigIndex = 0;
    private int readCommentIndex = 0;
    /**
     * readVideoIndex is shared by both getReadVideoStandBy overloads whatever key is passed, so
     * calls for different keys advance one counter. These counters live in memory and start at 0
     * in each process, unlike the launch counter kept in preferences.
     */
    private int readVideoIndex = 0;
    private int readVideoFullIndex = 0;
    /**
     * Seeded from App user info by getInstance and replaced by updateUserBean; isCardAdbLock only
     * checks it for null.
     */
    private UserBean userBean;

    /**
     * Returns true only when isNoAdvDeal is true; with a user or without one, the remaining paths
     * return false. getSDKDealWith relies on it to answer null for SDK keys.
     */
    public boolean isCardAdbLock() {
        if (isNoAdvDeal()) {
            return true;
        }
        UserBean userInfo = userBean;
        if (null == userInfo) {
            return false;
        }
        return false;
    }


    /**
     * Type ids as sent in advertiseTypeId, and further down place ids as sent in advertisePlaceId;
     * slot keys throughout are built as type + "_" + place, so ADV_TYPE_SDK with
     * ADV_POSTION_UPDATE gives "8_8".
     */
    public static final int ADV_TYPE_OPEN_SCREEN = 5;//开屏广告
    public static final int ADV_TYPE_BANNER = 3;// 横幅广告
    public static final int ADV_TYPE_FREE_READ = 4; //免费阅读广告
    public static final int ADV_TYPE_NOTICE = 6;//头部通告
    public static final int ADV_TYPE_SDK = 8;//SDK广告
    public static final int ADV_TYPE_IMAGE = 11;//非热门推荐通用广告（新）
    public static final int ADV_TYPE_UPIMAGE_DOWNTEXT = 10;//通用有米接入图广告
    public static final int ADV_TYPE_BIG_SCREEN = 12;//通用大屏自营广告
    public static final int ADV_TYPE_DEF_SCREEN = 14;//通用小屏自营广告
    //有米广告
    public static final int ADV_TYPE_MAIN_COUNTDOWN = 7;
    //获取广告位置
    public static final int ADV_POSTION_WELFARE = 1;//福利首页
    public static final int ADV_POSTION_GAME = 2;//游戏首页
    public static final int ADV_POSTION_READ = 3;//阅读启动
    public static final int ADV_POSTION_COMIC_DETAIL = 4;//漫画详情
    public static final int ADV_POSTION_LAUNCH = 5;//启动页
    public static final int ADV_POSTION_MAIN = 6;// 首页上下浮动广告
    public static final int ADV_POSTION_MAIN_COUNTDOWN = 7;// 首页有米插屏
    public static final int ADV_POSTION_UPDATE = 8;// 追漫有米插屏
    public static final int ADV_POSTION_READ_COMMENT = 9;// 阅读穿插有米广告
    public static final int ADV_POSTION_READ_LAST = 10;// 打赏尾巴有米插屏广告
    public static final int ADV_POSTION_HOT_CICRLE = 11;//热门推荐通用广告
    public static final int ADV_POSTION_CLASS_UPDATE_WORKS = 12;//分类更新
    public static final int ADV_POSTION_CLASS_NEW_WORKS = 15;//最新上线
    public static final int ADV_POSTION_DETAIL_UP = 16;//详情更新块上
    public static final int ADV_POSTION_DETAIL_DOWN = 17;//详情更新快下
    public static final int ADV_POSTION_COMMUNITY_CIRCLE = 18;//圈子
    public static final int ADV_POSTION_COMMUNITY_ARTICLE = 19;//帖子
    public static final int ADV_POSTION_COMMENT_PAGE = 20;//评论
    public static final int ADV_POSTION_SEARCH_PAGE = 21;//搜索页
    public static final int ADV_POSTION_SEARCH_RESULT = 22;//搜索结果页
    public static final int ADV_POSTION_WELFARE_BOTTOM = 24;//福利页面底部
    public static final int ADV_POSTION_HOME_RECOMMEND_BANNER = 25;//发现首页banner
    public static final int ADV_POSTION_UPDATE_DAYS_BANNER = 26;//追漫天数banner
    public static final int ADV_POSTION_NOVEL_BANNER = 27;//小说banner
    public static final int ADV_POSTION_WELFARE_BANNER = 28;//推荐福利banner
    public static final int ADV_POSTION_NEW_WORKS_BANNER = 29;//最新上线新作品banner
    public static final int ADV_POSTION_READ_PICTURE_LAST = 30;//阅读最后一页
    public static final int ADV_POSTION_READ_PICTURE = 31;//阅读广告
    public static final int ADV_POSTION_MAIN_PLAQUE = 32;//首页中间横栏广告
    public static final int ADV_POSTION_DETAIL_PLAQUE = 33;//详情页中间横栏广告
    public static final int ADV_POSTION_CLASS_HOME_WORKS = 34;//分类更新块上
    public static final int ADV_POSTION_NOVEL_OPEN_SCREEN = 38;//小说开屏广告
    public static final int ADV_POSTION_NOVEL_RECOMMEND_CHANNEL = 39;//小说推荐频道
    public static final int ADV_POSTION_NOVEL_GIRL_CHANNEL = 40;//小说女生频道
    public static final int ADV_POSTION_NOVEL_BOY_CHANNEL = 41;//小说男生频道
    public static final int ADV_POSTION_NOVEL_SEARCH = 42;//小说搜索
    public static final int ADV_POSTION_NOVEL_SEARCH_RESULT = 43;//小说搜索结果
    public static final int ADV_POSTION_NOVEL_BOOKCASE = 44;//小说书架
    public static final int ADV_POSTION_NOVEL_DETAIL = 45;//小说详情
    public static final int ADV_POSTION_NOVEL_CATALOG = 46;//小说章节目录
    public static final int ADV_POSTION_NOVEL_COMMENT = 47;//小说精品评论
    public static final int ADV_POSTION_NOVEL_COMMENT_DETAIL = 48;//小说精品评论回复
    public static final int ADV_POSTION_NOVEL_COMMENT_HOT = 49;//小说热点评论回复
    public static final int ADV_POSTION_NOVEL_READ = 50;//小说正文页
    public static final int ADV_POSTION_VIDEO_NOVEL_READ = 51;//小说正文页 激励视频
    public static final int ADV_POSTION_VIDEO_DOUBLE = 53;//激励视频 双倍
    public static final int ADV_POSTION_VIDEO_TASK = 54;//激励视频 任务
    public static final int ADV_POSTION_VIDEO_FULL = 56;//全屏激励视频
    public static final int ADV_POSTION_COLLECTION = 68;//mc广告 收藏
    public static final int ADV_POSTION_HISTORY = 69;//mc广告 历史
    public static final int ADV_POSTION_DOWNLOAD = 70;//mc广告 缓存
    public static final int ADV_POSTION_VIDEO_JIFEN = 71;//视频 免广告积分
    public static final int ADV_POSTION_VIDEO_CLEAR_ADV = 72;//视频 清除广告
    public static final int ADV_POSTION_VIDEO_AWARD = 73;//激励视频 奖励
    public static final int ADV_POSTION_VIDEO_SIGN = 74;//激励视频 签到
    public static final int ADV_POSTION_VIDEO_SNACKBAR = 75;//激励视频 snackbar广告
    public static final int ADV_POSTION_BANNER_TOP = 76;//顶部banner广告
    public static final int ADV_POSTION_VIDEO_COMMENT_LAST = 77;//激励视频 评论尾部


    /**
     * Replaces the user bean that isCardAdbLock checks.
     */
    public void updateUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    /**
     * Creates the instance on first call and reads the current user from App at that moment; later
     * user changes arrive only through updateUserBean.
     */
    public static AdvUpHelper getInstance() {
        if (null == instance) {
            instance = new AdvUpHelper();
            instance.userBean = App.INSTANCE.getUserInfo();
        }
        return instance;
    }

    /**
     * Returns the live standby list filed under "8_" + key in SDKALLMap, or null when no pass has
     * filed one; callers treat null and empty alike.
     */
    public List<OpenAdvBean> getStandByDataBeans(int key) {
        List<OpenAdvBean> datas = null;
        if (SDKALLMap.containsKey(ADV_TYPE_SDK + "_" + key)) {
            datas = SDKALLMap.get(ADV_TYPE_SDK + "_" + key);
        }
        return datas;
    }

    /**
     * Swaps a launch bean that carries an SDK type for the next standby in the "8_5" list; a null
     * bean, a bean with sdkType 0, or a missing or empty list returns the input unchanged.
     */
    public OpenAdvBean getOpenStandBy(OpenAdvBean openAdvBean) {
        KLog.e("getOpenStandBy");
        if (openAdvBean == null || openAdvBean.sdkType == 0) {
            KLog.e("getOpenStandBy");
            return openAdvBean;
        }
        List<OpenAdvBean> datas = getStandByDataBeans(ADV_POSTION_LAUNCH);
        if (datas == null || datas.isEmpty()) {
            KLog.e("getOpenStandBy");
            return openAdvBean;
        }
        // The counter lives in preferences under "5_index", so the rotation continues across
        // restarts. Example: three standbys and a stored 7 give 7 % 3 = 1, so the second entry is
        // returned and 8 is stored.
        int index = PreferenceUtil.getInt(ADV_POSTION_LAUNCH + "_index", 0, App.INSTANCE);
        int p = index % datas.size();
        OpenAdvBean backoopenAdvBean = datas.get(p);
        PreferenceUtil.putInt(ADV_POSTION_LAUNCH + "_index", index + 1, App.INSTANCE);
        KLog.e("getOpenStandBy:" + backoopenAdvBean.sdkType + "   " + backoopenAdvBean.advertiseSdkPlaceId);
        return backoopenAdvBean;
    }

    /**
     * Walks the standbys at the bean's sdkAdvPosition in stored order and returns the first whose
     * SDK type differs from the given one. A null input, type 0, no standby list, or a list where
     * every entry shares the type all give null.
     */
    public SdkTypeBean getOtherOpenStandBy(SdkTypeBean sdkTypeBean) {
        if (sdkTypeBean == null || sdkTypeBean.sdkType == 0) {
            KLog.e("getOtherOpenStandBy");
            return null;
        }
        List<OpenAdvBean> datas = getStandByDataBeans(sdkTypeBean.sdkAdvPosition);
        if (datas == null || datas.isEmpty()) {
            KLog.e("getOtherOpenStandBy");
            return null;
        }
        for (OpenAdvBean openAdvBean : datas) {
            if (openAdvBean.sdkType != sdkTypeBean.sdkType) {
                // Only the SDK place id and type are copied into the new SdkTypeBean; its other
                // fields keep their defaults.
                SdkTypeBean backoopenAdvBean = new SdkTypeBean();
                backoopenAdvBean.advertiseSdkPlaceId = openAdvBean.advertiseSdkPlaceId;
                backoopenAdvBean.sdkType = openAdvBean.sdkType;
                KLog.e("getOtherOpenStandBy");
                return backoopenAdvBean;
            }
        }
        KLog.e("getOtherOpenStandBy");
        return null;
    }

    /**
     * 阅読穿插大广告SDK的轮询
     *
     * @param openAdvBean
     * @return
     */
    public SdkTypeBean getReadBigStandBy(SdkTypeBean openAdvBean) {
        // Rotates through the standbys at the bean's sdkAdvPosition with readBigIndex, advancing
        // it only when a list is found. With two standbys, calls return index 0, 1, 0, 1 and so
        // on; the standby OpenAdvBean is returned as the SdkTypeBean result.
        KLog.e("getOpenStandBy");
        if (openAdvBean == null || openAdvBean.sdkType == 0) {
            KLog.e("getOpenStandBy");
            return openAdvBean;
        }
        List<OpenAdvBean> datas = getStandByDataBeans(openAdvBean.sdkAdvPosition);
        if (datas == null || datas.isEmpty()) {
            KLog.e("getOpenStandBy");
            return openAdvBean;
        }
        int p = readBigIndex % datas.size();
        OpenAdvBean backoopenAdvBean = datas.get(p);
        readBigIndex++;
        KLog.e("getOpenStandBy:" + backoopenAdvBean.sdkType + "   " + backoopenAdvBean.advertiseSdkPlaceId);
        return backoopenAdvBean;
    }

    /**
     * 阅読穿插评论SDK的轮询
     *
     * @param openAdvBean
     * @return
     */
    public SdkTypeBean getReadCommentStandBy(SdkTypeBean openAdvBean) {
        // Same rotation as getReadBigStandBy but with its own counter readCommentIndex, so
        // reading-comment and reading-big picks do not disturb each other.
        KLog.e("getOpenStandBy");
        if (openAdvBean == null || openAdvBean.sdkType == 0) {
            return openAdvBean;
        }
        List<OpenAdvBean> datas = getStandByDataBeans(openAdvBean.sdkAdvPosition);
        if (datas == null || datas.isEmpty()) {
            KLog.e("getOpenStandBy");
            return openAdvBean;
        }
        int p = readCommentIndex % datas.size();
        OpenAdvBean backoopenAdvBean = datas.get(p);
        readCommentIndex++;
        KLog.e("getOpenStandBy:" + backoopenAdvBean.sdkType + "   " + backoopenAdvBean.advertiseSdkPlaceId);
        return backoopenAdvBean;
    }

    /**
     * 阅読穿插广告视频SDK的轮询
     *
     * @param openAdvBean
     * @return
     */
    public SdkTypeBean getReadVideoStandBy(SdkTypeBean openAdvBean) {
        // Uses the reading place ADV_POSTION_READ as the standby key.
        return getReadVideoStandBy(openAdvBean, ADV_POSTION_READ);
    }

    /**
     * Rotates through the standbys under "8_" + key with readVideoIndex; the key comes from the
     * caller rather than from the bean's sdkAdvPosition.
     */
    public SdkTypeBean getReadVideoStandBy(SdkTypeBean openAdvBean, int key) {
        KLog.e("getOpenStandBy");
        if (openAdvBean == null || openAdvBean.sdkType == 0) {
            return openAdvBean;
        }
        List<OpenAdvBean> datas = getStandByDataBeans(key);
        if (datas == null || datas.isEmpty()) {
            KLog.e("getOpenStandBy");
            return openAdvBean;
        }
        int p = readVideoIndex % datas.size();
        OpenAdvBean backoopenAdvBean = datas.get(p);
        readVideoIndex++;
        KLog.e("getOpenStandBy:" + backoopenAdvBean.sdkType + "   " + backoopenAdvBean.advertiseSdkPlaceId);
        return backoopenAdvBean;
    }

    /**
     * 全屏激励视频SDK的轮询
     *
     * @param openAdvBean
     * @return
     */
    public SdkTypeBean getReadFullVideo(SdkTypeBean openAdvBean) {
        // Always reads the "8_56" standby list and rotates it with readVideoFullIndex, ignoring
        // the bean's sdkAdvPosition.
        KLog.e("getOpenStandBy");
        if (openAdvBean == null || openAdvBean.sdkType == 0) {
            return openAdvBean;
        }
        List<OpenAdvBean> datas = getStandByDataBeans(ADV_POSTION_VIDEO_FULL);
        if (datas == null || datas.isEmpty()) {
            KLog.e("getOpenStandBy");
            return openAdvBean;
        }
        int p = readVideoFullIndex % datas.size();
        OpenAdvBean backoopenAdvBean = datas.get(p);
        readVideoFullIndex++;
        KLog.e("getOpenStandBy:" + backoopenAdvBean.sdkType + "   " + backoopenAdvBean.advertiseSdkPlaceId);
        return backoopenAdvBean;
    }

    /**
     * 从服务器获取广告数据
     *
     * @param advType        广告位置
     * @param advertiseCache 获取广告监听
     */
    public void getOwnUpAdv(final String advType, final AdvCallBack advertiseCache) {
        // Reset before the request: the success flag becomes true again only for a status 10000
        // response, and isRequestIng makes getters store their callbacks until a parse pass ends.
        isRequestOwnAdvSuccess = false;
        isRequestIng = true;
        String productKey = "";
        // The app key is URL-encoded as UTF-8; if encoding throws, the raw key is sent instead,
        // and when no key is set the parameter stays empty.
        if (!TextUtils.isEmpty(Api.INSTANCE.getProductAppkey())) {
            try {
                productKey = URLEncoder.encode(Api.INSTANCE.getProductAppkey(), "utf-8");
            } catch (Throwable e) {
                productKey = Api.INSTANCE.getProductAppkey();
            }
        }
        // Both onCache and onResponse call result, so one request can drive analysisAdvData twice,
        // once for a cached copy and once for the network reply, calling advertiseCache on each
        // pass.
        CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("newadvertise"))
                .add("appKey", productKey)
                .add("channelKey", Utils.getUmengChannel())
                .add("versionId", AppExtKt.getVersionName(App.INSTANCE))
                .setCacheType(3)
                .get()
                .setCallBack(new CanSimpleCallBack() {
                    @Override
                    public void onCache(Object data) {
                        super.onCache(data);
                        result(data);

                    }

                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        result(response);

                    }

                    // Only status 10000 counts as success: it sets the flag and parses data as an
                    // AdvertiseBean array. Any other status, an unreadable body or a parse
                    // exception leaves the list null, which makes analysisAdvData clear every
                    // slot.
                    private void result(Object result) {
                        ResultBean resultBean = Utils.getResultBean(result);
                        List<AdvertiseBean> bannerAdvBeans = null;
                        if (null != resultBean) {
                            try {
                                if (resultBean.getStatus() == 10000) {
                                    isRequestOwnAdvSuccess = true;
                                    bannerAdvBeans = JSON.parseArray(resultBean.getData(), AdvertiseBean.class);
                                }
                            } catch (Exception t) {
                                t.printStackTrace();
                            }
                        }
                        // Runs for both the cached and the network result, with null whenever
                        // status or parsing failed.
                        analysisAdvData(advType, advertiseCache, bannerAdvBeans);
                    }

                    @Override
                    public void onFailure(int i, int i1, String s) {
                        // A failed request also goes through analysisAdvData with null, so slots
                        // are cleared, isRequestIng is reset and queued callbacks still get an
                        // answer.
                        super.onFailure(i, i1, s);
                        analysisAdvData(advType, advertiseCache, null);

                    }

                });
    }

    /**
     * Removes the own entries added by the previous parse, and empties the notice, image, screen
     * and read-last lists and both SDK maps.
     */
    private void clearAdvLists() {
        // removeAll drops entries equal to the own ones, so only what the previous pass added
        // leaves the combined list; the own list is then emptied for the next pass.
        if (openOwnAdvBeans != null) {
            if (openAdvBeans != null) {
                openAdvBeans.removeAll(openOwnAdvBeans);
            }
            openOwnAdvBeans.clear();
        }
        if (noticeAdvBeans != null) {
            noticeAdvBeans.clear();
        }
        if (noticeComicAdvBeans != null) {
            noticeComicAdvBeans.clear();
        }
        if (gameBannerOwnAdvBeans != null) {
            if (gameBannerAdvBeans != null) {
                gameBannerAdvBeans.removeAll(gameBannerOwnAdvBeans);
            }
            gameBannerOwnAdvBeans.clear();
        }
        if (welfareBannerOwnAdvBeans != null) {
            if (welfareBannerAdvBeans != null) {
                welfareBannerAdvBeans.removeAll(welfareBannerOwnAdvBeans);
            }
            welfareBannerOwnAdvBeans.clear();
        }
        if (freeReadOwnAdvBeans != null) {
            if (freeReadAdvBeans != null) {
                freeReadAdvBeans.removeAll(freeReadOwnAdvBeans);
            }
            freeReadOwnAdvBeans.clear();
        }
        if (updateUpImageDwonTextAdvBeans != null) {
            updateUpImageDwonTextAdvBeans.clear();
        }
        if (cardDetailImageAdvBeans != null) {
            cardDetailImageAdvBeans.clear();
        }
        if (searchImageAdvBeans != null) {
            searchImageAdvBeans.clear();
        }
        if (comicDetailBigScreenAdvBeans != null) {
            comicDetailBigScreenAdvBeans.clear();
        }
        if (comicDetailDefScreenAdvBeans != null) {
            comicDetailDefScreenAdvBeans.clear();
        }
        if (homeBigScreenAdvBeans != null) {
            homeBigScreenAdvBeans.clear();
        }
        if (homeDefScreenAdvBeans != null) {
            homeDefScreenAdvBeans.clear();
        }
        if (updateBigScreenAdvBeans != null) {
            updateBigScreenAdvBeans.clear();
        }
        if (updateDefScreenAdvBeans != null) {
            updateDefScreenAdvBeans.clear();
        }
        if (readPicLastAdvBeans != null) {
            readPicLastAdvBeans.clear();
        }
        // Both SDK maps are emptied, so SDK slots have no data until the current pass files them
        // again.
        SDKMap.clear();
        SDKALLMap.clear();
    }

    /**
     * 解析广告数据
     *
     * @param advType         广告类型
     * @param advertiseCache1 广告调用
     * @param bannerAdvBeans1 广告显示内容
     */
    public void analysisAdvData(final String advType, final AdvCallBack advertiseCache1, List<AdvertiseBean> bannerAdvBeans1) {
        // 将已经显示过的广告提取出来
        inItTimePostionMap();
        // On success, the entries added by the previous parse are removed before new ones are
        // added. This keeps repeated passes, such as cache then network, from duplicating open,
        // game, welfare and free-read entries. The two notice lists, the image, screen and
        // read-last lists and both SDK maps are emptied here as well.
        if (isRequestOwnAdvSuccess) {
            clearAdvLists();
        }
        // 广告添加
        if (bannerAdvBeans1 == null || bannerAdvBeans1.isEmpty()) {
            // 数据为空删除广告
            clearAdvLists();
        } else {
            // 数据处理
            long time = System.currentTimeMillis() / 1000l;

            //合并开屏广告SDK
            mergeOpenScreen(bannerAdvBeans1);

            // Each item first gets its stored show time and position, then is filed by type id and
            // place id, with the builders receiving the seconds value taken once before the loop.
            // Null items are skipped. Items removed by mergeOpenScreen never reach this loop, and
            // the synthetic open-screen items it appended do.
            for (AdvertiseBean advertiseBean1 : bannerAdvBeans1) {
                if (advertiseBean1 == null) {
                    continue;
                }
                // The stored values are copied onto the item before any getOpenAdvBean,
                // getOwnBannerBean or notice builder is called on it.
                setAdvertiseTimePos(advertiseBean1);

                // The type id picks the case and each case then checks the place id; type and
                // place pairs not listed here are ignored.
                switch (advertiseBean1.advertise.advertiseTypeId) {
                    case ADV_TYPE_OPEN_SCREEN:// 开屏广告
                        if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_LAUNCH) {
                            // The bean built for the current time may be null; then nothing is
                            // added to either open list, though both lists are still created.
                            OpenAdvBean openAdvBean1 = advertiseBean1.getOpenAdvBean(time);

                            // Lists are created on first use and then kept, so after any pass a
                            // getter may see a non-null but empty list.
                            if (openAdvBeans == null) {
                                openAdvBeans = new ArrayList<>();
                            }
                            if (openAdvBean1 != null) {
                                openAdvBeans.add(openAdvBean1);
                            }

                            // The same object goes into openOwnAdvBeans so the next successful
                            // pass can remove it from openAdvBeans by equality.
                            if (openOwnAdvBeans == null) {
                                openOwnAdvBeans = new ArrayList<>();
                            }
                            if (openAdvBean1 != null) {
                                openOwnAdvBeans.add(openAdvBean1);
                            }

                            // Launch standbys go into SDKALLMap under "8_5": from the item itself
                            // when it has an SDK type, otherwise one per media entry with an SDK
                            // type. Entries are appended in server order, which sets the order
                            // getOpenStandBy rotates through.
                            if (advertiseBean1.advertise.sdktype > 0) {
                                OpenAdvBean backoopenAdvBean = advertiseBean1.getSDKAdvBean();
                                List<OpenAdvBean> datas = null;
                                if (SDKALLMap.containsKey(ADV_TYPE_SDK + "_" + advertiseBean1.advertise.advertisePlaceId)) {
                                    datas = SDKALLMap.get(ADV_TYPE_SDK + "_" + advertiseBean1.advertise.advertisePlaceId);
                                }
                                if (datas == null) {
                                    datas = new ArrayList<>();
                                }
                                datas.add(backoopenAdvBean);
                                SDKALLMap.put(ADV_TYPE_SDK + "_" + advertiseBean1.advertise.advertisePlaceId, datas);
                            } else if (advertiseBean1.addAdvertiseMedia != null && !advertiseBean1.addAdvertiseMedia.isEmpty()) {
                                for (AddAdvertiseMediaBean advertiseMediaBean : advertiseBean1.addAdvertiseMedia) {
                                    if (advertiseMediaBean.sdkType > 0) {
                                        // A standby built from a media entry takes that entry's
                                        // SDK type, count and place id, but the SDK group settings
                                        // of the enclosing item.
                                        OpenAdvBean backoopenAdvBean = new OpenAdvBean();
                                        backoopenAdvBean.sdkType = advertiseMediaBean.sdkType;
                                        backoopenAdvBean.sdkAdvNum = advertiseMediaBean.sdkNum;
                                        backoopenAdvBean.advertiseSdkPlaceId = advertiseMediaBean.advertiseSdkPlaceId;
                                        backoopenAdvBean.sdkGroup = advertiseBean1.advertise.sdkgroup;
                                        backoopenAdvBean.sdkgroup_order_type = advertiseBean1.advertise.sdkgroup_order_type;
                                        List<OpenAdvBean> datas = null;
                                        if (SDKALLMap.containsKey(ADV_TYPE_SDK + "_" + advertiseBean1.advertise.advertisePlaceId)) {
                                            datas = SDKALLMap.get(ADV_TYPE_SDK + "_" + advertiseBean1.advertise.advertisePlaceId);
                                        }
                                        if (datas == null) {
                                            datas = new ArrayList<>();
                                        }
                                        datas.add(backoopenAdvBean);
                                        SDKALLMap.put(ADV_TYPE_SDK + "_" + advertiseBean1.advertise.advertisePlaceId, datas);
                                    }
                                }
                            }
                        } else if (advertiseBean1.advertise.advertisePlaceId == 4) {
                            // Place 4 under the open-screen type feeds the comic-page notice list,
                            // the same list the notice type fills for place 4, so both sources
                            // land together.
                            NoticeBean comicAdcBean = advertiseBean1.getComicAdcBean(time);

                            if (noticeComicAdvBeans == null) {
                                noticeComicAdvBeans = new ArrayList<>();
                            }
                            if (comicAdcBean != null) {
                                noticeComicAdvBeans.add(comicAdcBean);
                            }
                        }
                        break;
                    case ADV_TYPE_BANNER:// 横幅广告
                        // Welfare (place 1) and game (place 2) banners: each bean is added both to
                        // the combined list and to its own list, so clearAdvLists can later remove
                        // just these.
                        if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_WELFARE) {//福利首页
                            OpenAdvBean bannerAdvBeans = advertiseBean1.getOwnBannerBean(time);
                            if (welfareBannerAdvBeans == null) {
                                welfareBannerAdvBeans = new ArrayList<>();
                            }
                            if (bannerAdvBeans != null) {
                                welfareBannerAdvBeans.add(bannerAdvBeans);
                            }
                            // 版内
                            if (welfareBannerOwnAdvBeans == null) {
                                welfareBannerOwnAdvBeans = new ArrayList<>();
                            }
                            if (bannerAdvBeans != null) {
                                welfareBannerOwnAdvBeans.add(bannerAdvBeans);
                            }


                        } else if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_GAME) {//Banner游戏
                            OpenAdvBean bannerAdvBeans = advertiseBean1.getOwnBannerBean(time);
                            if (gameBannerAdvBeans == null) {
                                gameBannerAdvBeans = new ArrayList<>();
                            }
                            if (bannerAdvBeans != null) {
                                gameBannerAdvBeans.add(bannerAdvBeans);
                            }
                            // 版内
                            if (gameBannerOwnAdvBeans == null) {
                                gameBannerOwnAdvBeans = new ArrayList<>();
                            }
                            if (bannerAdvBeans != null) {
                                gameBannerOwnAdvBeans.add(bannerAdvBeans);
                            }
                        }
                        break;
                    case ADV_TYPE_NOTICE:// 头部通告
                        // Home notices come from place 6; the place 4 branch below shares
                        // noticeComicAdvBeans with the open-screen type case above.
                        if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_MAIN) {
                            NoticeBean homeNoticeBean = advertiseBean1.getHomeNoticeBean(time);

                            if (noticeAdvBeans == null) {
                                noticeAdvBeans = new ArrayList<>();
                            }
                            if (homeNoticeBean != null) {
                                noticeAdvBeans.add(homeNoticeBean);
                            }
                        } else if (advertiseBean1.advertise.advertisePlaceId == 4) {
                            NoticeBean comicAdcBean = advertiseBean1.getComicNoticeBean(time);

                            if (noticeComicAdvBeans == null) {
                                noticeComicAdvBeans = new ArrayList<>();
                            }
                            if (comicAdcBean != null) {
                                noticeComicAdvBeans.add(comicAdcBean);
                            }
                        }
                        break;
                    case ADV_TYPE_IMAGE:// 非热门推荐通用广告（新）
                        // Community article (19) and search page (21) beans are built now with the
                        // pass time; read-last items (30) are stored raw and built at lookup time.
                        if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_COMMUNITY_ARTICLE) {
                            OpenAdvBean backBean = advertiseBean1.getOwnBannerBean(time);

                            if (cardDetailImageAdvBeans == null) {
                                cardDetailImageAdvBeans = new ArrayList<>();
                            }
                            if (backBean != null) {
                                cardDetailImageAdvBeans.add(backBean);
                            }
                        } else if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_SEARCH_PAGE) {
                            OpenAdvBean backBean = advertiseBean1.getOwnBannerBean(time);

                            if (searchImageAdvBeans == null) {
                                searchImageAdvBeans = new ArrayList<>();
                            }
                            if (backBean != null) {
                                searchImageAdvBeans.add(backBean);
                            }
                        } else if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_READ_PICTURE_LAST) {
                            if (readPicLastAdvBeans == null) {
                                readPicLastAdvBeans = new ArrayList<>();
                            }
                            // The raw item is kept even if it would not produce a display bean at
                            // this moment, since that is decided when getReadPicLastAdvBeans runs.
                            readPicLastAdvBeans.add(advertiseBean1);
                        }

                        break;
                    case ADV_TYPE_UPIMAGE_DOWNTEXT:// 通用有米接入图广告
                        // Only place 8 is kept for this type; other places are dropped.
                        if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_UPDATE) {
                            OpenAdvBean backBean = advertiseBean1.getOwnBannerBean(time);
                            if (updateUpImageDwonTextAdvBeans == null) {
                                updateUpImageDwonTextAdvBeans = new ArrayList<>();
                            }
                            if (backBean != null) {
                                updateUpImageDwonTextAdvBeans.add(backBean);
                            }
                        }
                        break;
                    case ADV_TYPE_BIG_SCREEN:// 通用大屏自营广告
                        // Big-screen beans go to the comic-detail, home or update list by place 4,
                        // 6 or 8; the small-screen case below uses the same three places.
                        if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_COMIC_DETAIL) {
                            OpenAdvBean backBean = advertiseBean1.getOwnBannerBean(time);
                            if (comicDetailBigScreenAdvBeans == null) {
                                comicDetailBigScreenAdvBeans = new ArrayList<>();
                            }
                            if (backBean != null) {
                                comicDetailBigScreenAdvBeans.add(backBean);
                            }
                        } else if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_MAIN) {
                            OpenAdvBean backBean = advertiseBean1.getOwnBannerBean(time);
                            if (homeBigScreenAdvBeans == null) {
                                homeBigScreenAdvBeans = new ArrayList<>();
                            }
                            if (backBean != null) {
                                homeBigScreenAdvBeans.add(backBean);
                            }
                        } else if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_UPDATE) {
                            OpenAdvBean backBean = advertiseBean1.getOwnBannerBean(time);
                            if (updateBigScreenAdvBeans == null) {
                                updateBigScreenAdvBeans = new ArrayList<>();
                            }
                            if (backBean != null) {
                                updateBigScreenAdvBeans.add(backBean);
                            }
                        }
                        break;
                    case ADV_TYPE_DEF_SCREEN:// 通用自营小屏广告
                        if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_COMIC_DETAIL) {
                            OpenAdvBean backBean = advertiseBean1.getOwnBannerBean(time);
                            if (comicDetailDefScreenAdvBeans == null) {
                                comicDetailDefScreenAdvBeans = new ArrayList<>();
                            }
                            if (backBean != null) {
                                comicDetailDefScreenAdvBeans.add(backBean);
                            }
                        } else if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_MAIN) {
                            OpenAdvBean backBean = advertiseBean1.getOwnBannerBean(time);
                            if (homeDefScreenAdvBeans == null) {
                                homeDefScreenAdvBeans = new ArrayList<>();
                            }
                            if (backBean != null) {
                                homeDefScreenAdvBeans.add(backBean);
                            }
                        } else if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_UPDATE) {
                            OpenAdvBean backBean = advertiseBean1.getOwnBannerBean(time);
                            if (updateDefScreenAdvBeans == null) {
                                updateDefScreenAdvBeans = new ArrayList<>();
                            }
                            if (backBean != null) {
                                updateDefScreenAdvBeans.add(backBean);
                            }
                        }
                        break;
                    case ADV_TYPE_MAIN_COUNTDOWN:
                        // Countdown items: place 7 keeps only the latest bean in SDKMap; place 4
                        // also appends each bean to SDKALLMap under "7_4", the list
                        // getCountDownDetailAdv scans per comic.
                        if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_MAIN_COUNTDOWN) {
                            OpenAdvBean openAdvBean1 = advertiseBean1.getOpenAdvBean();
                            SDKMap.put(advertiseBean1.advertise.advertiseTypeId + "_" + advertiseBean1.advertise.advertisePlaceId, openAdvBean1);
                        } else if (advertiseBean1.advertise.advertisePlaceId == ADV_POSTION_COMIC_DETAIL) {
                            OpenAdvBean openAdvBean1 = advertiseBean1.getOpenAdvBean();
                            SDKMap.put(advertiseBean1.advertise.advertiseTypeId + "_" + advertiseBean1.advertise.advertisePlaceId, openAdvBean1);
                            List<OpenAdvBean> datas = null;
                            String kk = advertiseBean1.advertise.advertiseTypeId + "_" + advertiseBean1.advertise.advertisePlaceId;
                            if (SDKALLMap.containsKey(kk)) {
                                datas = SDKALLMap.get(kk);
                            }
                            if (datas == null) {
                                datas = new ArrayList<>();
                            }
                            datas.add(openAdvBean1);
                            SDKALLMap.put(advertiseBean1.advertise.advertiseTypeId + "_" + advertiseBean1.advertise.advertisePlaceId, datas);
                        }
                        break;
                    case ADV_TYPE_SDK:
                        // Only items with an SDK type are filed. A place id above 0 puts the bean
                        // into SDKMap, last one winning, while the SDKALLMap list gets every bean
                        // in server order, even for a place id of 0 or below.
                        if (advertiseBean1.advertise.sdktype > 0) {
                            OpenAdvBean backoopenAdvBean = advertiseBean1.getSDKAdvBean();
                            if (advertiseBean1.advertise.advertisePlaceId > 0) {
                                SDKMap.put(advertiseBean1.advertise.advertiseTypeId + "_" + advertiseBean1.advertise.advertisePlaceId, backoopenAdvBean);
                            }
                            List<OpenAdvBean> datas = null;
                            String kk = advertiseBean1.advertise.advertiseTypeId + "_" + advertiseBean1.advertise.advertisePlaceId;
                            if (SDKALLMap.containsKey(kk)) {
                                datas = SDKALLMap.get(kk);
                            }
                            if (datas == null) {
                                datas = new ArrayList<>();
                            }
                            datas.add(backoopenAdvBean);
                            SDKALLMap.put(advertiseBean1.advertise.advertiseTypeId + "_" + advertiseBean1.advertise.advertisePlaceId, datas);
                        }
                        break;
                }
            }
        }
        // The request counts as finished only after all lists are filled, so getters called from
        // inside the callbacks below answer directly instead of queueing again. An empty or null
        // result reaches this point too, with every slot already cleared.
        isRequestIng = false;
        // The caller's callback is answered first, then each queued waiter once under its own key;
        // the queue is emptied afterwards, so a waiter is not called again on a later pass such as
        // the network reply after a cached one.
        analysisAdvDataCallBack(advType, advertiseCache1);

        if (null != mapCallBack && mapCallBack.size() != 0) {
            Iterator<Map.Entry<String, AdvCallBack>> iterator = mapCallBack.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, AdvCallBack> entry = iterator.next();
                analysisAdvDataCallBack(entry.getKey(), entry.getValue());
            }
            mapCallBack.clear();
        }
        // The open-screen list is written to the local cache after every pass, as an empty list
        // when the pass left it null or empty, so getOpenAdvBeanLocal always reads the latest
        // state.
        KODE.INSTANCE.getACACHEA().put("openAdvBeans", toOpenAdvBeanLocal(openAdvBeans));
    }

    /**
     * 广告数据获取
     *
     * @param advType         广告位置
     * @param advertiseCache1 广告回调
     */
    private void analysisAdvDataCallBack(String advType, AdvCallBack advertiseCache1) {
        // Each key has its own way to answer: the open-screen key rotates a single bean, image
        // keys draw one at random, screen keys deliver a map of "big" and "def", banner and notice
        // keys deliver whole lists, and any other key is looked up in SDKMap.
        switch (advType) {
            case ADV_TYPE_OPEN_SCREEN + "_" + ADV_POSTION_LAUNCH:// 开屏广告
                if (openAdvBeans != null && openAdvBeans.size() != 0) {
                    // The pick uses the preference counter under adv0, shared with
                    // getOpenAdvBeanLocal. Example: four beans and a stored 6 give 6 % 4 = 2, so
                    // the third bean is chosen with position 2 and 7 is stored. With an empty list
                    // the previous choice, possibly null, is kept.
                    int index = PreferenceUtil.getInt(AdvUpHelper.SS_POS_KEY_OPEN_ADV, 0, App.INSTANCE.getApplicationContext());
                    int p = index % openAdvBeans.size();
                    openAdvBeanC = openAdvBeans.get(p);
                    openAdvBeanC.position = p;
                    PreferenceUtil.putInt(AdvUpHelper.SS_POS_KEY_OPEN_ADV, index + 1, App.INSTANCE.getApplicationContext());

                }
                // Both branches pass the pick through getOpenStandBy, which returns it unchanged
                // when its sdkType is 0 or no standby exists, and otherwise returns the next "8_5"
                // standby.
                if (openAdvBeanC != null && openAdvBeanC.sdkType == 0) {
                    if (advertiseCache1 != null) {
                        advertiseCache1.onResponseAdvCallBack(getOpenStandBy(openAdvBeanC));
                    }
                } else {
                    if (advertiseCache1 != null) {
                        advertiseCache1.onResponseAdvCallBack(getOpenStandBy(openAdvBeanC));
                    }
                }

                break;
            case ADV_TYPE_UPIMAGE_DOWNTEXT + "_" + ADV_POSTION_UPDATE:
                if (advertiseCache1 != null) {
                    // With zero or one bean the result is a single bean, or null for an empty or
                    // missing list; with two or more the whole list is delivered.
                    if (updateUpImageDwonTextAdvBeans == null || updateUpImageDwonTextAdvBeans.size() <= 1) {
                        advertiseCache1.onResponseAdvCallBack(getShowOpenAdvBean(updateUpImageDwonTextAdvBeans, SS_POS_KEY_UPDATE_BANNER));
                    } else {
                        advertiseCache1.onResponseAdvCallBack(updateUpImageDwonTextAdvBeans);
                    }
                }
                break;
            case ADV_TYPE_IMAGE + "_" + ADV_POSTION_COMMUNITY_ARTICLE:
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(getShowOpenAdvBean(cardDetailImageAdvBeans, SS_POS_KEY_CARD_DETAIL_BANNER));
                }
                break;
            case ADV_TYPE_IMAGE + "_" + ADV_POSTION_SEARCH_PAGE:
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(getShowOpenAdvBean(searchImageAdvBeans, SS_POS_KEY_SEARCH_BANNER));
                }
                break;
            // Each chosen bean has its show time recorded, and the map holds "big" and "def" only
            // for slots that produced a bean; here the map is delivered even when empty.
            case ADV_TYPE_BIG_SCREEN + "_" + ADV_TYPE_DEF_SCREEN + "_" + ADV_POSTION_MAIN:
                HashMap<String, OpenAdvBean> dataMaps = new HashMap<>();
                OpenAdvBean bigOb = null, defOb = null;
                // A small-screen bean is picked even when there is no big one, and the other way
                // round.
                if (homeBigScreenAdvBeans != null && homeBigScreenAdvBeans.size() != 0) {
                    bigOb = getShowOpenAdvBean(homeBigScreenAdvBeans, SS_POS_KEY_HOME_BIG_SCREEN);
                }
                if (homeDefScreenAdvBeans != null && homeDefScreenAdvBeans.size() != 0) {
                    defOb = getShowOpenAdvBean(homeDefScreenAdvBeans, SS_POS_KEY_HOME_DEF_SCREEN);
                }
                if (bigOb != null) {
                    saveAdvertiseTimePos(bigOb.id);
                    dataMaps.put("big", bigOb);
                }
                if (defOb != null) {
                    saveAdvertiseTimePos(defOb.id);
                    dataMaps.put("def", defOb);
                }
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(dataMaps);
                }
                break;
            // This key gets no callback.
            case ADV_TYPE_IMAGE + "_" + ADV_POSTION_READ_PICTURE_LAST:
                break;
            case ADV_TYPE_BIG_SCREEN + "_" + ADV_TYPE_DEF_SCREEN + "_" + ADV_POSTION_UPDATE:
                HashMap<String, OpenAdvBean> dataUpdateMaps = new HashMap<>();
                OpenAdvBean bigUpdateOb = null, defUpdateOb = null;
                if (updateBigScreenAdvBeans != null && updateBigScreenAdvBeans.size() != 0) {
                    bigUpdateOb = getShowOpenAdvBean(updateBigScreenAdvBeans, SS_POS_KEY_UPDATE_BIG_SCREEN);
                }
                if (updateDefScreenAdvBeans != null && updateDefScreenAdvBeans.size() != 0) {
                    defUpdateOb = getShowOpenAdvBean(updateDefScreenAdvBeans, SS_POS_KEY_UPDATE_DEF_SCREEN);
                }
                if (bigUpdateOb != null) {
                    saveAdvertiseTimePos(bigUpdateOb.id);
                    dataUpdateMaps.put("big", bigUpdateOb);
                }
                if (defUpdateOb != null) {
                    saveAdvertiseTimePos(defUpdateOb.id);
                    dataUpdateMaps.put("def", defUpdateOb);
                }
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(dataUpdateMaps);
                }
                break;
            // The comic-detail map carries the live lists rather than one pick, so removals
            // through removeComicDetailBigScreenAdvBeans or removeComicDetailDefScreenAdvBeans
            // show up in maps already handed out.
            case ADV_TYPE_BIG_SCREEN + "_" + ADV_TYPE_DEF_SCREEN + "_" + ADV_POSTION_COMIC_DETAIL:
                try {
                    HashMap<String, List<OpenAdvBean>> dataMap = new HashMap<>();
                    // Only non-empty lists are put; when both are empty, an empty map is
                    // delivered.
                    if (comicDetailBigScreenAdvBeans != null && !comicDetailBigScreenAdvBeans.isEmpty()) {
                        dataMap.put("big", comicDetailBigScreenAdvBeans);
                    }
                    if (comicDetailDefScreenAdvBeans != null && !comicDetailDefScreenAdvBeans.isEmpty()) {
                        dataMap.put("def", comicDetailDefScreenAdvBeans);
                    }
                    if (advertiseCache1 != null) {
                        advertiseCache1.onResponseAdvCallBack(dataMap);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            // Banner, free-read and notice keys deliver the list itself, which may be null or
            // empty.
            case AdvUpHelper.ADV_TYPE_BANNER + "_" + AdvUpHelper.ADV_POSTION_WELFARE:
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(welfareBannerAdvBeans);
                }
                break;
            case AdvUpHelper.ADV_TYPE_BANNER + "_" + AdvUpHelper.ADV_POSTION_GAME:
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(gameBannerAdvBeans);
                }
                break;
            case AdvUpHelper.ADV_TYPE_FREE_READ + "_" + AdvUpHelper.ADV_POSTION_READ:
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(freeReadAdvBeans);

                }
                break;
            case AdvUpHelper.ADV_TYPE_NOTICE + "_" + AdvUpHelper.ADV_POSTION_MAIN:
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(noticeAdvBeans);
                }
                break;
            case AdvUpHelper.ADV_TYPE_NOTICE + "_" + AdvUpHelper.ADV_POSTION_COMIC_DETAIL:
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(noticeComicAdvBeans);
                }
                break;
            // Waiters stored by getHomeBannerAdv under this literal key are answered with the home
            // banner list.
            case "homeBannerAdvBeans":
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(homeBannerAdvBeans);
                }
                break;
            // Any other key, such as "8_8" or "7_7", is answered from SDKMap, with null when
            // absent. A waiter stored under "7_4" by getCountDownDetailAdv also lands here and
            // gets the SDKMap bean for that key, without the per-comic filter.
            default:
                if (advertiseCache1 != null) {
                    advertiseCache1.onResponseAdvCallBack(SDKMap != null && SDKMap.containsKey(advType) ? SDKMap.get(advType) : null);
                }
                break;
        }
    }

    /**
     * 获取开屏广告
     *
     * @param advOpenCaheds 广告回调
     */
    public void getOpenAdv(AdvCallBack advOpenCaheds) {
        // Starts a request for key "5_5"; analysisAdvData answers the callback after each cache or
        // network pass.
        getOwnUpAdv(ADV_TYPE_OPEN_SCREEN + "_" + ADV_POSTION_LAUNCH, advOpenCaheds);
    }

    /**
     * 重新获取开屏广告
     */
    public void getRestartOpenAdv(AdvCallBack advOpenCaheds) {
        // With open-screen data present the pick runs again at once and advances the rotation;
        // otherwise the callback waits for a running request or gets null.
        if (openAdvBeans != null && openAdvBeans.size() != 0) {
            analysisAdvDataCallBack(ADV_TYPE_OPEN_SCREEN + "_" + ADV_POSTION_LAUNCH, advOpenCaheds);
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(ADV_TYPE_OPEN_SCREEN + "_" + ADV_POSTION_LAUNCH, advOpenCaheds);
            } else if (advOpenCaheds != null) {
                advOpenCaheds.onResponseAdvCallBack(null);
            }
        }

    }

    /**
     * 首页banner
     *
     * @param advertiseCache 广告回调
     */
    public void getHomeBannerAdv(AdvCallBack advertiseCache) {
        // Serves the list at once when it has entries; otherwise the callback is stored while a
        // request runs, replacing any earlier waiter under the same key, or gets null. The banner,
        // notice and image getters below follow the same pattern.
        if (homeBannerAdvBeans != null && homeBannerAdvBeans.size() != 0) {
            if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(homeBannerAdvBeans);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put("homeBannerAdvBeans", advertiseCache);
            } else if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(null);
            }

        }
    }

    /**
     * * 游戏Banner
     */
    public void getGameBannerAdv(AdvCallBack advertiseCache) {
        if (gameBannerAdvBeans != null && gameBannerAdvBeans.size() != 0) {
            if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(gameBannerAdvBeans);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(AdvUpHelper.ADV_TYPE_BANNER + "_" + AdvUpHelper.ADV_POSTION_GAME, advertiseCache);
            } else if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(null);
            }
        }
    }

    /**
     * * 福利Banner
     */
    public void getwelfareBannerAdv(AdvCallBack advertiseCache) {
        if (welfareBannerAdvBeans != null && welfareBannerAdvBeans.size() != 0) {
            if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(welfareBannerAdvBeans);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(AdvUpHelper.ADV_TYPE_BANNER + "_" + AdvUpHelper.ADV_POSTION_WELFARE, advertiseCache);
            } else if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(null);
            }
        }
    }

    /**
     * sdk免费阅读广告
     */
    public void getSDKFreeReadAdv(AdvCallBack cacheCallBack) {
        // The literal "8" equals ADV_TYPE_SDK, so this asks getSDKDealWith for "8_3".
        getSDKDealWith(cacheCallBack, "8" + "_" + AdvUpHelper.ADV_POSTION_READ);
    }

    /**
     * 免费阅读广告
     */
    public void getfreeReadAdv(AdvCallBack advertiseCache) {
        // Serves freeReadAdvBeans when it holds entries, stores the callback during a request, and
        // otherwise answers null.
        if (freeReadAdvBeans != null && freeReadAdvBeans.size() != 0) {
            if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(freeReadAdvBeans);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(AdvUpHelper.ADV_TYPE_FREE_READ + "_" + AdvUpHelper.ADV_POSTION_READ, advertiseCache);
            } else {
                advertiseCache.onResponseAdvCallBack(null);
            }
        }
    }

    /**
     * 首页通告广告
     */
    public void getNoticeAdv(AdvCallBack advertiseCache) {
        // Home notices come as the whole list; a waiter stored here is answered under "6_6" after
        // the pass.
        if (noticeAdvBeans != null && noticeAdvBeans.size() != 0) {
            if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(noticeAdvBeans);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(AdvUpHelper.ADV_TYPE_NOTICE + "_" + AdvUpHelper.ADV_POSTION_MAIN, advertiseCache);
            } else if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(null);
            }
        }
    }

    /**
     * 漫画页通告广告
     */
    public void getNoticeComicAdv(AdvCallBack advertiseCache) {
        if (noticeComicAdvBeans != null && noticeComicAdvBeans.size() != 0) {
            if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(noticeComicAdvBeans);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(AdvUpHelper.ADV_TYPE_NOTICE + "_" + AdvUpHelper.ADV_POSTION_COMIC_DETAIL, advertiseCache);
            } else if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(null);
            }
        }
    }

    /**
     * 获取SDK广告
     *
     * @param cacheCallBack 回调
     * @param key           类型
     */
    public void getSDKDealWith(AdvCallBack cacheCallBack, String key) {
        // Keys "8_53" and "8_54" are exempt from the lock; any other key starting with "8" gets
        // null at once when isCardAdbLock is true. That check only returns true when isNoAdvDeal
        // does, which the shown code never is.
        if (!"8_53".equals(key) && !"8_54".equals(key) && isCardAdbLock() && key.startsWith(String.valueOf(ADV_TYPE_SDK))) {
            cacheCallBack.onResponseAdvCallBack(null);
            return;
        }
        // The bean is the latest one analysisAdvData filed under this key, returned as is with no
        // standby rotation.
        OpenAdvBean openAdvBean = SDKMap != null && SDKMap.containsKey(key) ? SDKMap.get(key) : null;
        if (openAdvBean != null) {
            if (cacheCallBack != null) {
                cacheCallBack.onResponseAdvCallBack(openAdvBean);
            }
        } else {
            // While a request runs, the callback is kept under key and later answered by the
            // default case of analysisAdvDataCallBack.
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(key, cacheCallBack);
            } else if (cacheCallBack != null) {
                cacheCallBack.onResponseAdvCallBack(null);
            }
        }
    }

    /**
     * 获取有米广告
     *
     * @param cacheCallBack
     */
    public void getCountDownAdv(AdvCallBack cacheCallBack) {
        // Key "7_7": the countdown type at its own place.
        getSDKDealWith(cacheCallBack, ADV_TYPE_MAIN_COUNTDOWN + "_" + AdvUpHelper.ADV_POSTION_MAIN_COUNTDOWN);
    }

    /**
     * 漫画详细倒计时广告
     *
     * @param cacheCallBack 回调函数
     * @param comicId       漫画id
     */
    public void getCountDownDetailAdv(AdvCallBack cacheCallBack, String comicId) {
        // An existing list, even an empty one, counts as data: the first bean for which
        // Utils.isShowDetailAd accepts the comic id is delivered. Only a missing list leads to
        // queueing or a plain null.
        List<OpenAdvBean> datas = SDKALLMap != null && SDKALLMap.containsKey("7_4") ? SDKALLMap.get("7_4") : null;

        if (datas != null) {
            if (cacheCallBack != null) {
                OpenAdvBean datas1 = null;
                if (!datas.isEmpty()) {
                    for (OpenAdvBean advBean : datas) {
                        if (Utils.isShowDetailAd(advBean.comic_ids, advBean.comic_id, comicId)) {
                            datas1 = advBean;
                            break;
                        }
                    }
                }
                // Called with null when the list exists but no bean matches the comic.
                cacheCallBack.onResponseAdvCallBack(datas1);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put("7_4", cacheCallBack);
            } else if (cacheCallBack != null) {
                cacheCallBack.onResponseAdvCallBack(null);
            }
        }
    }


    /**
     * 追漫下方sdk广告位置
     */
    public void getSDKUpdateAdv(AdvCallBack cacheCallBack) {
        // Each wrapper from here on only builds the "8_" + place key for getSDKDealWith; this one
        // uses "8_8".
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_UPDATE);
    }

    /**
     * 阅读评论sdk广告
     */
    public void getSDKReadCommentAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_READ_COMMENT);
    }

    /**
     * 热点推荐sdk广告
     */
    public void getSDKHotCircleAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_HOT_CICRLE);
    }

    /**
     * 详情更新块上sdk广告
     */
    public void getSDKDetailAdvUp(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_DETAIL_UP);
    }

    /**
     * 详情更新块下sdk广告
     */
    public void getSDKDetailAdvDown(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_DETAIL_DOWN);
    }


    /**
     * 阅读打赏后的广告
     */
    public void getSDKReadLastAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_READ_LAST);
    }

    /**
     * 首页追漫天数
     */
    public void getSDKUpdateDaysBannerAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_UPDATE_DAYS_BANNER);
    }

    /**
     * 按位置获取banner
     */
    public void getSDKBanner(AdvCallBack cacheCallBack, String place_id) {
        // Only the keys "8_25", "8_29" and "8_26" are routed; any other place id returns without
        // calling the callback.
        if ((ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_HOME_RECOMMEND_BANNER).equals(place_id)) {
            getSDKHomeRecommendBannerAdv(cacheCallBack);
        } else if ((ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NEW_WORKS_BANNER).equals(place_id)) {
            getSDKNewWorksBannerAdv(cacheCallBack);
        } else if ((ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_UPDATE_DAYS_BANNER).equals(place_id)) {
            getSDKUpdateDaysBannerAdv(cacheCallBack);
        }
    }

    /**
     * 首页发现banner
     */
    public void getSDKHomeRecommendBannerAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_HOME_RECOMMEND_BANNER);
    }

    /**
     * 福利页底部
     */
    public void getSDKWelfareBottomAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_WELFARE_BOTTOM);
    }

    /**
     * 推荐福利banner
     */
    public void getSDKWelfareBannerAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_WELFARE_BANNER);
    }

    /**
     * 小说banner
     */
    public void getSDKNovelBannerAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_NOVEL_BANNER);
    }

    /**
     * 最新上线banner
     */
    public void getSDKNewWorksBannerAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NEW_WORKS_BANNER);
    }

    /**
     * 获取分类更新页面广告
     */
    public void getSDKClassUpdateAdv(AdvCallBack cacheCallBack, String class_id) {
        // Class "140" maps to "8_15" and "137" to "8_12"; any other id leaves the key without type
        // or place, so it matches nothing filed by analysisAdvData, whose keys always contain "_",
        // and the callback is stored or answered null.
        String checkKey = "";
        if ("140".equals(class_id)) {
            checkKey = ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_CLASS_NEW_WORKS;
        } else if ("137".equals(class_id)) {
            checkKey = ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_CLASS_UPDATE_WORKS;
        }
        getSDKDealWith(cacheCallBack, checkKey);
    }

    /**
     * 获取分类首页广告
     */
    public void getSDKClassHomeAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_CLASS_HOME_WORKS);
    }

    /**
     * 圈子
     */
    public void getSDKCommunityCircleAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_COMMUNITY_CIRCLE);
    }

    /**
     * 帖子
     */
    public void getSDKCommunityArticleAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_COMMUNITY_ARTICLE);
    }

    /**
     * 评论
     */
    public void getSDKCommentPageAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_COMMENT_PAGE);
    }

    /**
     * 搜索页
     */
    public void getSDKSearchPageAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_SEARCH_PAGE);
    }

    /**
     * 搜索结果
     */
    public void getSDKSearchResultAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_SEARCH_RESULT);
    }

    /**
     * 阅读图片广告
     */
    public void getSDKReadPictureAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_READ_PICTURE);
    }

    /**
     * 阅读最后一页广告
     */
    public void getSDKReadPictureLastAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_READ_PICTURE_LAST);
    }

    /**
     * 首页中间广告
     */
    public void getSDKMainPlaqueAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_MAIN_PLAQUE);
    }

    /**
     * 详情页中间广告
     */
    public void getSDKDetailPlaqueAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_DETAIL_PLAQUE);
    }

    /**
     * 小说开屏广告
     *
     * @param cacheCallBack
     */
    public void getSDKNovelOpenScreen(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_OPEN_SCREEN);
    }

    /**
     * 小说推荐频道
     *
     * @param cacheCallBack
     */
    public void getSDKNovelRecommendChannel(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_RECOMMEND_CHANNEL);
    }

    /**
     * 小说女生频道
     *
     * @param cacheCallBack
     */
    public void getSDKNovelGirlChannel(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_NOVEL_GIRL_CHANNEL);
    }

    /**
     * 小说男生频道
     *
     * @param cacheCallBack
     */
    public void getSDKNovelBoyChannel(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_BOY_CHANNEL);
    }

    /**
     * 小说搜索
     *
     * @param cacheCallBack
     */
    public void getSDKNovelSearch(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_SEARCH);
    }

    /**
     * 小说搜索结果
     *
     * @param cacheCallBack
     */
    public void getSDKNovelSearchResult(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_SEARCH_RESULT);
    }

    /**
     * 小说书架
     *
     * @param cacheCallBack
     */
    public void getSDKNovelBookcase(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_BOOKCASE);
    }

    /**
     * 小说详情
     *
     * @param cacheCallBack
     */
    public void getSDKNovelDetail(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_DETAIL);
    }

    /**
     * 小说目录
     *
     * @param cacheCallBack
     */
    public void getSDKNovelCatalog(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_CATALOG);
    }

    /**
     * 小说精品评论
     *
     * @param cacheCallBack
     */
    public void getSDKNovelComment(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_COMMENT);
    }

    /**
     * 小说精品评论回复
     *
     * @param cacheCallBack
     */
    public void getSDKNovelCommentDetail(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_COMMENT_DETAIL);
    }

    /**
     * 小说热点评论
     *
     * @param cacheCallBack
     */
    public void getSDKNovelCommentHot(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_COMMENT_HOT);
    }

    /**
     * 小说正文广告
     *
     * @param cacheCallBack
     */
    public void getSDKNovelRead(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_NOVEL_READ);
    }

    /**
     * 小说视频广告
     *
     * @param cacheCallBack
     */
    public void getSDKNovelReadVideo(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_VIDEO_NOVEL_READ);
    }

    /**
     * 视频广告 双倍
     *
     * @param cacheCallBack
     */
    public void getSDKVideoDouble(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_VIDEO_DOUBLE);
    }

    /**
     * 视频广告 任务
     *
     * @param cacheCallBack
     */
    public void getSDKVideoTask(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_VIDEO_TASK);
    }

    /**
     * 全屏视频广告
     *
     * @param cacheCallBack
     */
    public void getSDKVideoFull(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_VIDEO_FULL);
    }

    /**
     * 收藏广告
     *
     * @param cacheCallBack
     */
    public void getSDKCollection(AdvCallBack cacheCallBack) {

        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_COLLECTION);
    }

    /**
     * 历史广告
     *
     * @param cacheCallBack
     */
    public void getSDKHistory(AdvCallBack cacheCallBack) {

        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_HISTORY);
    }

    /**
     * 缓存广告
     *
     * @param cacheCallBack
     */
    public void getSDKDownload(AdvCallBack cacheCallBack) {

        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_DOWNLOAD);
    }

    /**
     * 视频广告 奖励
     *
     * @param cacheCallBack
     */
    public void getSDKVideoAward(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_VIDEO_AWARD);
    }

    /**
     * 视频广告 签到
     *
     * @param cacheCallBack
     */
    public void getSDKVideoSign(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_VIDEO_SIGN);
    }

    /**
     * 视频广告 清除广告
     *
     * @param cacheCallBack
     */
    public void getSDKVideoClearAdv(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_VIDEO_CLEAR_ADV);
    }

    /**
     * 视频广告 免广告积分
     *
     * @param cacheCallBack
     */
    public void getSDKVideoJifen(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + ADV_POSTION_VIDEO_JIFEN);
    }

    /**
     * 激励视频 snackbar广告
     *
     * @param cacheCallBack
     */
    public void getSDKVideoSnackBar(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_VIDEO_SNACKBAR);
    }

    /**
     * 顶部广告 top广告
     *
     * @param cacheCallBack
     */
    public void getSDKBannerTop(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_BANNER_TOP);
    }
    /**
     * 视频广告 评论尾部
     *
     * @param cacheCallBack
     */
    public void getSDKVideoCommentLast(AdvCallBack cacheCallBack) {
        getSDKDealWith(cacheCallBack, ADV_TYPE_SDK + "_" + AdvUpHelper.ADV_POSTION_VIDEO_COMMENT_LAST);
    }

    /**
     * 更新时间的从sp中取出来
     */
    private void inItTimePostionMap() {
        // The map is created on first use and never emptied here; stored entries overwrite the
        // same ids and others stay. Each stored string must split on "&" into exactly three parts,
        // read as id, position and seconds: "12&3&500" gives id 12, position 3, time 500. Other
        // shapes are skipped.
        if (timePostionMap == null) {
            timePostionMap = new HashMap<>();
        }
        // Reads back the set that the saveAdvertiseTimePos overloads write.
        Set<String> set = PreferenceUtil.getAdvShowTime(App.INSTANCE.getApplicationContext());
        if (set == null) {
            return;
        }
        for (String pp : set) {
            String[] ss = pp.split("&");
            if (ss == null || ss.length != 3) {
                continue;
            }
            AdvertiseShowTimePostionBean bb = new AdvertiseShowTimePostionBean();
            bb.advertiseId = Integer.valueOf(ss[0]);
            bb.lastPosition = Integer.valueOf(ss[1]);
            bb.showLastTime = Long.valueOf(ss[2]);
            timePostionMap.put(bb.advertiseId, bb);
        }
    }

    /**
     * 从存储的广告时间集合中取出上次展示时间和位置
     */
    private void setAdvertiseTimePos(AdvertiseBean advertiseBean1) {
        // Items whose id has no stored entry keep their own values.
        if (timePostionMap == null || !timePostionMap.containsKey(advertiseBean1.advertise.id)) {
            //不包含，那么就不用管直接返回
            return;
        }
        AdvertiseShowTimePostionBean bb = timePostionMap.get(advertiseBean1.advertise.id);
        advertiseBean1.showLastTime = bb.showLastTime;
        advertiseBean1.lastPosition = bb.lastPosition;
    }

    /**
     * 储存展示广告时间数据
     */
    public void saveAdvertiseTimePos(String id) {
        // Records one display of the ad with this id: a known id gets its position raised by one
        // and its time set to now in seconds, and a new id gets an entry with one added to its
        // initial position. Example: id "12" stored at position 3 becomes "12&4&<now>". A
        // non-numeric id fails in parseInt, is printed and changes nothing.
        try {
            if (TextUtils.isEmpty(id)) {
                return;
            }
            int id1 = Integer.parseInt(id);
            AdvertiseShowTimePostionBean bb = null;
            if (timePostionMap == null || !timePostionMap.containsKey(id1)) {
                if (timePostionMap != null) {
                    bb = new AdvertiseShowTimePostionBean();
                    bb.advertiseId = id1;
                    bb.showLastTime = System.currentTimeMillis() / 1000l;
                    bb.lastPosition += 1;
                    timePostionMap.put(id1, bb);
                    Set<String> set = new HashSet<>();
                    // The whole map is rebuilt into a fresh set on each save, so entries loaded
                    // from preferences are written back along with the changed one.
                    for (AdvertiseShowTimePostionBean pp : timePostionMap.values()) {
                        set.add(pp.advertiseId + "&" + pp.lastPosition + "&" + pp.showLastTime);
                    }
                    PreferenceUtil.putAdvShowTime(App.INSTANCE.getApplicationContext(), set);
                }
            } else {
                bb = timePostionMap.get(id1);
                bb.showLastTime = System.currentTimeMillis() / 1000l;
                bb.lastPosition += 1;

                Set<String> set = new HashSet<>();
                for (AdvertiseShowTimePostionBean pp : timePostionMap.values()) {
                    set.add(pp.advertiseId + "&" + pp.lastPosition + "&" + pp.showLastTime);
                }
                PreferenceUtil.putAdvShowTime(App.INSTANCE.getApplicationContext(), set);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 储存展示广告时间数据
     */
    public void saveAdvertiseTimePos(String id, long time) {
        // Same as the single-id overload, but the time comes from the caller in milliseconds and
        // is stored in seconds: 5000 becomes 5.
        try {
            if (TextUtils.isEmpty(id)) {
                return;
            }
            int id1 = Integer.parseInt(id);
            AdvertiseShowTimePostionBean bb = null;
            if (timePostionMap == null || !timePostionMap.containsKey(id1)) {
                if (timePostionMap != null) {
                    bb = new AdvertiseShowTimePostionBean();
                    bb.advertiseId = id1;
                    bb.showLastTime = time / 1000l;
                    bb.lastPosition += 1;
                    timePostionMap.put(id1, bb);
                    Set<String> set = new HashSet<>();
                    for (AdvertiseShowTimePostionBean pp : timePostionMap.values()) {
                        set.add(pp.advertiseId + "&" + pp.lastPosition + "&" + pp.showLastTime);
                    }
                    PreferenceUtil.putAdvShowTime(App.INSTANCE.getApplicationContext(), set);
                }
            } else {
                bb = timePostionMap.get(id1);
                bb.showLastTime = time / 1000l;
                bb.lastPosition += 1;

                Set<String> set = new HashSet<>();
                for (AdvertiseShowTimePostionBean pp : timePostionMap.values()) {
                    set.add(pp.advertiseId + "&" + pp.lastPosition + "&" + pp.showLastTime);
                }
                PreferenceUtil.putAdvShowTime(App.INSTANCE.getApplicationContext(), set);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 储存展示广告时间数据
     */
    public void saveAdvertiseTimePos(List<String> aa) {
        // Updates every listed id in memory and writes the preference set once at the end. A
        // non-numeric id throws inside the loop, so earlier ids stay changed in memory but nothing
        // is written.
        try {
            if (aa == null || aa.size() == 0 || timePostionMap == null) {
                return;
            }
            for (String id : aa) {
                int id1 = Integer.parseInt(id);
                AdvertiseShowTimePostionBean bb = null;
                if (timePostionMap.containsKey(id1)) {
                    bb = timePostionMap.get(id1);
                } else {
                    bb = new AdvertiseShowTimePostionBean();
                    bb.advertiseId = id1;
                    timePostionMap.put(id1, bb);
                }
                bb.showLastTime = System.currentTimeMillis() / 1000l;
                bb.lastPosition += 1;
            }
            Set<String> set = new HashSet<>();
            for (AdvertiseShowTimePostionBean pp : timePostionMap.values()) {
                set.add(pp.advertiseId + "&" + pp.lastPosition + "&" + pp.showLastTime);
            }
            PreferenceUtil.putAdvShowTime(App.INSTANCE.getApplicationContext(), set);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Parses comma-separated positions, skipping parts that are not integers, and returns them
     * ascending: "3,1,x,2" gives [1, 2, 3] and "2,2" gives [2, 2]. An empty or null string gives
     * [1]; a string where no part parses gives an empty list, which mergeOpenScreen replaces with
     * [1]. Parts with spaces fail parseInt and are skipped.
     */
    public static List<Integer> splitOutAdvertise(String outAdvertisePlace) {
        if (!TextUtils.isEmpty(outAdvertisePlace)) {
            //按照从小到大排序
            List<Integer> backIds = new ArrayList<>();
            String[] outAdds = outAdvertisePlace.split(",");
            for (int i = outAdds.length - 1; i >= 0; i--) {
                String aa = outAdds[i];
                try {
                    int a = Integer.parseInt(aa);
                    backIds.add(a);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
            Collections.sort(backIds, (o1, o2) -> {
                return o1 - o2;
            });
            return backIds;
        } else {
            List<Integer> backIds = new ArrayList<>();
            backIds.add(1);
            return backIds;
        }
    }

    /**
     * Returns the live map itself, so changes made by callers affect what getSDKDealWith serves.
     */
    public Map<String, OpenAdvBean> getSDKMap() {
        return SDKMap;
    }

    /**
     * 追漫图文广告
     *
     * @param advertiseCache
     */
    public void getUpdateUpImageDwonTextAdvBeans(AdvCallBack advertiseCache) {
        // Draws one bean and records its show time on every call, even when two or more beans
        // exist and the whole list is delivered instead of the drawn one.
        if (updateUpImageDwonTextAdvBeans != null && updateUpImageDwonTextAdvBeans.size() != 0) {
            if (advertiseCache != null) {
                OpenAdvBean openAdvBean = getShowOpenAdvBean(updateUpImageDwonTextAdvBeans, SS_POS_KEY_UPDATE_BANNER);
                if (openAdvBean != null) {
                    saveAdvertiseTimePos(openAdvBean.id);
                }
                if (updateUpImageDwonTextAdvBeans.size() > 1) {
                    advertiseCache.onResponseAdvCallBack(updateUpImageDwonTextAdvBeans);
                } else {
                    advertiseCache.onResponseAdvCallBack(openAdvBean);
                }
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(ADV_TYPE_UPIMAGE_DOWNTEXT + "_" + ADV_POSTION_UPDATE, advertiseCache);
            } else if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(null);
            }
        }
    }

    /**
     * Draws one community-article image bean at random, records its show time and delivers it.
     */
    public void getCardDetailImageAdvBeans(AdvCallBack advertiseCache) {
        if (cardDetailImageAdvBeans != null && cardDetailImageAdvBeans.size() != 0) {
            if (advertiseCache != null) {
                OpenAdvBean openAdvBean = getShowOpenAdvBean(cardDetailImageAdvBeans, SS_POS_KEY_CARD_DETAIL_BANNER);
                if (openAdvBean != null) {
                    saveAdvertiseTimePos(openAdvBean.id);
                }
                advertiseCache.onResponseAdvCallBack(openAdvBean);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(ADV_TYPE_IMAGE + "_" + ADV_POSTION_COMMUNITY_ARTICLE, advertiseCache);
            } else if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(null);
            }
        }

    }

    public void getSearchImageAdvBeans(AdvCallBack advertiseCache) {
        // 搜索页图广告
        if (searchImageAdvBeans != null && searchImageAdvBeans.size() != 0) {
            if (advertiseCache != null) {
                OpenAdvBean openAdvBean = getShowOpenAdvBean(searchImageAdvBeans, SS_POS_KEY_SEARCH_BANNER);
                if (openAdvBean != null) {
                    saveAdvertiseTimePos(openAdvBean.id);
                }
                advertiseCache.onResponseAdvCallBack(openAdvBean);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(ADV_TYPE_IMAGE + "_" + ADV_POSTION_SEARCH_PAGE, advertiseCache);
            } else if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(null);
            }
        }

    }

    /**
     * Scans the raw read-last items in stored order and returns the first match built with the
     * current time. With chapter_ids set, chapterId must be listed there and comic_ids need only
     * be non-empty; without chapter_ids, comic_id must be listed in comic_ids. Matching is exact
     * after splitting on commas, so "10, 11" holds " 11", not "11". The match gets its show time
     * recorded; no match or any exception gives null.
     */
    public OpenAdvBean getReadPicLastAdvBeans(String comic_id, String chapterId) {
        try {
            if (readPicLastAdvBeans != null && readPicLastAdvBeans.size() != 0) {
                long time = System.currentTimeMillis() / 1000l;
                for (AdvertiseBean advBean : readPicLastAdvBeans) {
                    OpenAdvBean openAdvBean = advBean.getOwnBannerBean(time);
                    if (openAdvBean != null) {
                        String conicss = openAdvBean.comic_ids;
                        String chapter_ids = openAdvBean.chapter_ids;
                        if (!TextUtils.isEmpty(conicss)) {
                            String[] conics = conicss.split(",");
                            if (!TextUtils.isEmpty(chapter_ids)) {
                                String[] chapterArray = chapter_ids.split(",");
                                if (Arrays.asList(chapterArray).contains(chapterId)) {
                                    saveAdvertiseTimePos(openAdvBean.id);
                                    return openAdvBean;
                                }
                            } else {
                                if (Arrays.asList(conics).contains(comic_id)) {
                                    saveAdvertiseTimePos(openAdvBean.id);
                                    return openAdvBean;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getComicDetailBigDefScreenAdvBeans(AdvCallBack advertiseCache) {
        try {
            // Delivers the live lists in a map when either is non-empty; with both empty it stores
            // the callback or answers null like the other getters.
            boolean istrue = false;
            HashMap<String, List<OpenAdvBean>> dataMap = new HashMap<>();
            if (comicDetailBigScreenAdvBeans != null && !comicDetailBigScreenAdvBeans.isEmpty()) {
                dataMap.put("big", comicDetailBigScreenAdvBeans);
                istrue = true;
            }
            if (comicDetailDefScreenAdvBeans != null && !comicDetailDefScreenAdvBeans.isEmpty()) {
                dataMap.put("def", comicDetailDefScreenAdvBeans);
                istrue = true;
            }
            if (istrue) {
                if (advertiseCache != null) {
                    advertiseCache.onResponseAdvCallBack(dataMap);
                }
            } else {
                if (isRequestIng) {
                    if (null == mapCallBack) {
                        mapCallBack = new HashMap<>();
                    }
                    mapCallBack.put(ADV_TYPE_BIG_SCREEN + "_" + ADV_TYPE_DEF_SCREEN + "_" + AdvUpHelper.ADV_POSTION_COMIC_DETAIL, advertiseCache);
                } else if (advertiseCache != null) {
                    advertiseCache.onResponseAdvCallBack(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws a home big and small screen bean on every call and records each show time; the map is
     * delivered when at least one draw produced a bean.
     */
    public void getHomeBigDefScreenAdvBeans(AdvCallBack advertiseCache) {
        HashMap<String, OpenAdvBean> dataMaps = new HashMap<>();
        OpenAdvBean bigOb = null, defOb = null;
        if (homeBigScreenAdvBeans != null && homeBigScreenAdvBeans.size() != 0) {
            bigOb = getShowOpenAdvBean(homeBigScreenAdvBeans, SS_POS_KEY_HOME_BIG_SCREEN);
        }
        if (homeDefScreenAdvBeans != null && homeDefScreenAdvBeans.size() != 0) {
            defOb = getShowOpenAdvBean(homeDefScreenAdvBeans, SS_POS_KEY_HOME_DEF_SCREEN);
        }
        boolean istrue = false;
        if (bigOb != null) {
            saveAdvertiseTimePos(bigOb.id);
            dataMaps.put("big", bigOb);
            istrue = true;
        }
        if (defOb != null) {
            saveAdvertiseTimePos(defOb.id);
            dataMaps.put("def", defOb);
            istrue = true;
        }
        if (istrue) {
            if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(dataMaps);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(ADV_TYPE_BIG_SCREEN + "_" + ADV_TYPE_DEF_SCREEN + "_" + AdvUpHelper.ADV_POSTION_MAIN, advertiseCache);
            } else if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(null);
            }
        }
    }

    /**
     * Same flow as getHomeBigDefScreenAdvBeans, over the update page's lists, preference keys and
     * waiter key.
     */
    public void getUpdateBigDefScreenAdvBeans(AdvCallBack advertiseCache) {
        HashMap<String, OpenAdvBean> dataMaps = new HashMap<>();
        OpenAdvBean bigOb = null, defOb = null;
        if (updateBigScreenAdvBeans != null && updateBigScreenAdvBeans.size() != 0) {
            bigOb = getShowOpenAdvBean(updateBigScreenAdvBeans, SS_POS_KEY_UPDATE_BIG_SCREEN);
        }
        if (updateDefScreenAdvBeans != null && updateDefScreenAdvBeans.size() != 0) {
            defOb = getShowOpenAdvBean(updateDefScreenAdvBeans, SS_POS_KEY_UPDATE_DEF_SCREEN);
        }
        boolean istrue = false;
        if (bigOb != null) {
            saveAdvertiseTimePos(bigOb.id);
            dataMaps.put("big", bigOb);
            istrue = true;
        }
        if (defOb != null) {
            saveAdvertiseTimePos(defOb.id);
            dataMaps.put("def", defOb);
            istrue = true;
        }
        if (istrue) {
            if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(dataMaps);
            }
        } else {
            if (isRequestIng) {
                if (null == mapCallBack) {
                    mapCallBack = new HashMap<>();
                }
                mapCallBack.put(ADV_TYPE_BIG_SCREEN + "_" + ADV_TYPE_DEF_SCREEN + "_" + AdvUpHelper.ADV_POSTION_UPDATE, advertiseCache);
            } else if (advertiseCache != null) {
                advertiseCache.onResponseAdvCallBack(null);
            }
        }
    }

    /**
     * Returns one bean from a random index, or null for a null or empty list. The counter under
     * key is read and stored one higher, but the chosen index comes only from the random draw, and
     * the modulo keeps it inside the list.
     */
    public OpenAdvBean getShowOpenAdvBean(List<OpenAdvBean> openAdvBeans, String key) {
        OpenAdvBean openAdvBean = null;
        if (openAdvBeans != null && openAdvBeans.size() != 0) {
            int randomIndex = Utils.randomWithRange(0, openAdvBeans.size() - 1);
            int index = PreferenceUtil.getInt(key, 0, App.INSTANCE.getApplicationContext());
            openAdvBean = openAdvBeans.get(randomIndex % openAdvBeans.size());
            PreferenceUtil.putInt(key, index + 1, App.INSTANCE.getApplicationContext());
        }
        return openAdvBean;
    }

    /**
     * 图上文下布局,图片大小为1280*720比例
     */
    public void addOwnAdv_1280_720_txt(Context context, ViewGroup adv_container, SdkTypeBean openAdvBean) {
        // Inflates the image-over-text layout, loads tempImageUrl, opens tempImageLink in
        // WebActivity on tap, and shows the in-house tag only when tempImageIsInner is 1. With a
        // null parent the layout root's own layout params are dropped, so the container's defaults
        // apply on addView.
        final View contView = LayoutInflater.from(context).inflate(R.layout.adv_self_1280_720_txt, null);
        SimpleDraweeView sdv_image = contView.findViewById(R.id.sdv_image);
        TextView tv_isinner = contView.findViewById(R.id.tv_isinner);
        TextView tv_ad_title = contView.findViewById(R.id.tv_ad_title);
        SimpleDraweeViewExtKt.setHttpUrl(sdv_image, openAdvBean.tempImageUrl, 50, 50, true, true, null, 0);
        contView.setOnClickListener(v -> WebActivity.Companion.startActivity(context, openAdvBean.tempImageLink, 0));
        tv_ad_title.setText(openAdvBean.tempImageContent);
        tv_isinner.setVisibility(openAdvBean.tempImageIsInner == 1 ? View.VISIBLE : View.GONE);
        // Clearing first means repeated calls leave a single ad view in the container.
        adv_container.removeAllViews();
        adv_container.addView(contView);
    }

    /**
     * 图片布局,图片大小为1280*720比例
     */
    public void addOwnAdv_1280_720(Context context, ViewGroup adv_container, SdkTypeBean openAdvBean) {
        // Same steps as the image-over-text variant, without a title.
        final View contView = LayoutInflater.from(context).inflate(R.layout.adv_self_1280_720, null);
        SimpleDraweeView sdv_image = contView.findViewById(R.id.sdv_image);
        TextView tv_isinner = contView.findViewById(R.id.tv_isinner);
        SimpleDraweeViewExtKt.setHttpUrl(sdv_image, openAdvBean.tempImageUrl, 50, 50, true, true, null, 0);
        contView.setOnClickListener(v -> WebActivity.Companion.startActivity(context, openAdvBean.tempImageLink, 0));
        tv_isinner.setVisibility(openAdvBean.tempImageIsInner == 1 ? View.VISIBLE : View.GONE);
        adv_container.removeAllViews();
        adv_container.addView(contView);
    }

    /**
     * 图片布局,图片大小为750*150比例
     */
    public void addOwnAdv_750_150(Context context, ViewGroup adv_container, SdkTypeBean openAdvBean) {
        // Same steps with the 750 by 150 layout.
        final View contView = LayoutInflater.from(context).inflate(R.layout.adv_self_750_150, null);
        SimpleDraweeView sdv_image = contView.findViewById(R.id.sdv_image);
        TextView tv_isinner = contView.findViewById(R.id.tv_isinner);
        SimpleDraweeViewExtKt.setHttpUrl(sdv_image, openAdvBean.tempImageUrl, 50, 50, true, true, null, 0);
        contView.setOnClickListener(v -> WebActivity.Companion.startActivity(context, openAdvBean.tempImageLink, 0));
        tv_isinner.setVisibility(openAdvBean.tempImageIsInner == 1 ? View.VISIBLE : View.GONE);
        adv_container.removeAllViews();
        adv_container.addView(contView);
    }
    /**
     * 图片布局,图片大小为750*188比例
     */
    public void addOwnAdv_750_188(Context context, ViewGroup adv_container, SdkTypeBean openAdvBean) {
        // Same steps with the 750 by 188 layout.
        final View contView = LayoutInflater.from(context).inflate(R.layout.adv_self_750_188, null);
        SimpleDraweeView sdv_image = contView.findViewById(R.id.sdv_image);
        TextView tv_isinner = contView.findViewById(R.id.tv_isinner);
        SimpleDraweeViewExtKt.setHttpUrl(sdv_image, openAdvBean.tempImageUrl, 50, 50, true, true, null, 0);
        contView.setOnClickListener(v -> WebActivity.Companion.startActivity(context, openAdvBean.tempImageLink, 0));
        tv_isinner.setVisibility(openAdvBean.tempImageIsInner == 1 ? View.VISIBLE : View.GONE);
        adv_container.removeAllViews();
        adv_container.addView(contView);
    }

    /**
     * 从集合中移除指定广告
     */
    public void removeComicDetailBigScreenAdvBeans(OpenAdvBean openAdvBean) {
        // Removes the first equal bean from the live list, which comic-detail maps already
        // delivered also hold.
        if (comicDetailBigScreenAdvBeans != null && comicDetailBigScreenAdvBeans.contains(openAdvBean)) {
            comicDetailBigScreenAdvBeans.remove(openAdvBean);
        }
    }

    /**
     * 从集合中移除指定广告
     */
    public void removeComicDetailDefScreenAdvBeans(OpenAdvBean openAdvBean) {
        if (comicDetailDefScreenAdvBeans != null && comicDetailDefScreenAdvBeans.contains(openAdvBean)) {
            comicDetailDefScreenAdvBeans.remove(openAdvBean);
        }
    }


//***************************开始合并开屏展示SDK广告*******************************

    public void mergeOpenScreen(List<AdvertiseBean> bannerAdvBeans1) {
        // Skipped entirely when isNoAdvDeal is true; the input list is changed in place.
        try {
            if (isNoAdvDeal()) {
                return;
            }
            List<AdvertiseBean> needRemove = new ArrayList<>();
            AdvertiseBean openMerge = null;
            for (AdvertiseBean advertiseBean : bannerAdvBeans1) {
                // Among place-5 items, the first open-screen item with a nonzero id becomes the
                // merge target, and every SDK-type item with an SDK type is collected.
                if (advertiseBean.advertise.advertisePlaceId == ADV_POSTION_LAUNCH) {
                    if (advertiseBean.advertise.advertiseTypeId == ADV_TYPE_OPEN_SCREEN) {
                        if (advertiseBean.advertise.id != 0) {
                            //只保存第一个开屏广告
                            if (openMerge == null) {
                                openMerge = advertiseBean;
                            }
                        }
                    } else if (advertiseBean.advertise.advertiseTypeId == ADV_TYPE_SDK) {
                        if (advertiseBean.advertise.sdktype > 0) {
                            //如果是SDK那么就将SDK的提取出来
                            needRemove.add(advertiseBean);
                        }
                    }
                }
            }
            // With a target that has a media list, the SDK items are spliced into that list at
            // their stated positions, counted from 1.
            if (openMerge != null && openMerge.addAdvertiseMedia != null) {
                //过滤出来sdk广告，合并进addAdvertiseMedia中
                bannerAdvBeans1.removeAll(needRemove);
                // The SDK items leave the input before the loop in analysisAdvData runs, so none
                // reaches the ADV_TYPE_SDK case and none is filed in SDKMap under "8_5".
                for (AdvertiseBean sdkAdver : needRemove) {
                    // Positions come from outAdvertisePlace; when none parses, the item falls back
                    // to position 1.
                    List<Integer> sdkPos = AdvUpHelper.splitOutAdvertise(sdkAdver.advertise.outAdvertisePlace);
                    if (sdkPos == null || sdkPos.isEmpty()) {
                        sdkPos = new ArrayList<>();
                        sdkPos.add(1);
                    }
                    for (Integer sdk : sdkPos) {
                        AddAdvertiseMediaBean addAdvertiseMediaBean = new AddAdvertiseMediaBean();
                        addAdvertiseMediaBean.advertiseSdkPlaceId = sdkAdver.advertise.advertiseSdkPlaceId;
                        addAdvertiseMediaBean.sdkType = sdkAdver.advertise.sdktype;
                        addAdvertiseMediaBean.id = String.valueOf(sdkAdver.advertise.id);
                        // Every media entry from one SDK item carries the number of positions that
                        // item was spread over.
                        addAdvertiseMediaBean.sdkNum = sdkPos.size();
                        // A non-empty SDK group on the SDK item overwrites the target's group and
                        // order type; with several such items the last one wins.
                        if (sdkAdver.advertise.sdkgroup != null && !sdkAdver.advertise.sdkgroup.isEmpty()) {
                            openMerge.advertise.sdkgroup = sdkAdver.advertise.sdkgroup;
                            openMerge.advertise.sdkgroup_order_type = sdkAdver.advertise.sdkgroup_order_type;
                        }
                        // An entry is inserted only when 1 <= position <= current list size, and
                        // each insert grows the list for the next. Example: two media entries and
                        // positions [1, 3] insert at index 0, making three, then at index 2. An
                        // empty media list takes no entries, and higher positions are dropped.
                        if (openMerge.addAdvertiseMedia.size() >= sdk && sdk > 0) {
                            //按位置(从1开始)插入集合
                            openMerge.addAdvertiseMedia.add(sdk - 1, addAdvertiseMediaBean);
                        }
                    }
                }
            } else {
                // Without a usable target, each SDK item is replaced by a synthetic open-screen
                // item at place 5 holding one media entry for that SDK.
                if (!needRemove.isEmpty()) {
                    //移除SDK广告，并为每个SDK广告附加一个开屏广告
                    bannerAdvBeans1.removeAll(needRemove);
                    // The synthetic items are appended to the end of the input; analysisAdvData
                    // then files each through the open-screen case, which also appends it to the
                    // "8_5" standby list.
                    for (AdvertiseBean sdkAdver : needRemove) {
                        AdvertiseBean newAdverst = new AdvertiseBean();
                        newAdverst.advertise = new AdvertiseContentBean();
                        newAdverst.advertise.advertisePlaceId = ADV_POSTION_LAUNCH;//开屏
                        newAdverst.advertise.advertiseTypeId = ADV_TYPE_OPEN_SCREEN;//开屏
                        newAdverst.advertise.sdktype = sdkAdver.advertise.sdktype;
                        newAdverst.advertise.outAdvertisePlace = sdkAdver.advertise.outAdvertisePlace;
                        newAdverst.advertise.advertiseSdkPlaceId = sdkAdver.advertise.advertiseSdkPlaceId;
                        newAdverst.advertise.playOrderIntervalId = 1;
                        newAdverst.advertise.sdkgroup = sdkAdver.advertise.sdkgroup;//SDK权重组设置
                        newAdverst.advertise.sdkgroup_order_type = sdkAdver.advertise.sdkgroup_order_type;//权重类型
                        newAdverst.addAdvertiseMedia = new ArrayList<>();
                        AddAdvertiseMediaBean addAdvertiseMediaBean = new AddAdvertiseMediaBean();
                        addAdvertiseMediaBean.advertiseSdkPlaceId = sdkAdver.advertise.advertiseSdkPlaceId;
                        addAdvertiseMediaBean.sdkType = sdkAdver.advertise.sdktype;
                        addAdvertiseMediaBean.id = String.valueOf(sdkAdver.advertise.id);
                        addAdvertiseMediaBean.sdkNum = 1;
                        newAdverst.addAdvertiseMedia.add(addAdvertiseMediaBean);
                        // mergeOpenScreen finishes before the loop in analysisAdvData starts, so
                        // these appended items are visited by it.
                        bannerAdvBeans1.add(newAdverst);
                    }
                }
            }
        } catch (Throwable t) {
            // Any exception is printed and the input is left as far as the merge got.
            t.printStackTrace();
        }
    }

    //***************************结束合并开屏展示SDK广告*******************************

    public static ArrayList<OpenAdvBeanLocal> toOpenAdvBeanLocal(List<OpenAdvBean> data) {
        // Copies the listed fields one by one into OpenAdvBeanLocal beans for the local cache;
        // fields outside the list, such as position, comic_ids and chapter_ids, are not carried.
        // Null or empty input gives an empty list.
        ArrayList<OpenAdvBeanLocal> dd = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return dd;
        }
        OpenAdvBeanLocal cc = null;
        for (OpenAdvBean aa : data) {
            cc = new OpenAdvBeanLocal();
            cc.ad_id = aa.ad_id;
            cc.advertiseSdkPlaceId = aa.advertiseSdkPlaceId;
            cc.advMediaId = aa.advMediaId;
            cc.comic_id = aa.comic_id;
            cc.countDown = aa.countDown;
            cc.countDownTime = aa.countDownTime;
            cc.id = aa.id;
            cc.image_url = aa.image_url;
            cc.isInner = aa.isInner;
            cc.isOwnPlatform = aa.isOwnPlatform;
            cc.localpath = aa.localpath;
            cc.sourceurl = aa.sourceurl;
            cc.outAdvertisePlace = aa.outAdvertisePlace;
            cc.sdkAdvNum = aa.sdkAdvNum;
            cc.sdkType = aa.sdkType;
            cc.sdkAdvPosition = aa.sdkAdvPosition;
            cc.timeout = aa.timeout;
            cc.umengAdvId = aa.umengAdvId;
            cc.umengAdvPostion = aa.umengAdvPostion;
            cc.umengAdvType = aa.umengAdvType;
            cc.umengComicId = aa.umengComicId;
            cc.umengNovelId = aa.umengNovelId;
            cc.sdkGroup = aa.sdkGroup;
            cc.sdkgroup_order_type = aa.sdkgroup_order_type;
            dd.add(cc);
        }
        return dd;
    }

    public static ArrayList<OpenAdvBean> toOpenAdvBean(List<OpenAdvBeanLocal> data) {
        // Reverses toOpenAdvBeanLocal field for field; fields not stored come back at their
        // defaults.
        ArrayList<OpenAdvBean> dd = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return dd;
        }
        OpenAdvBean cc = null;
        for (OpenAdvBeanLocal aa : data) {
            cc = new OpenAdvBean();
            cc.ad_id = aa.ad_id;
            cc.advertiseSdkPlaceId = aa.advertiseSdkPlaceId;
            cc.advMediaId = aa.advMediaId;
            cc.comic_id = aa.comic_id;
            cc.countDown = aa.countDown;
            cc.countDownTime = aa.countDownTime;
            cc.id = aa.id;
            cc.image_url = aa.image_url;
            cc.isInner = aa.isInner;
            cc.isOwnPlatform = aa.isOwnPlatform;
            cc.localpath = aa.localpath;
            cc.sourceurl = aa.sourceurl;
            cc.outAdvertisePlace = aa.outAdvertisePlace;
            cc.sdkAdvNum = aa.sdkAdvNum;
            cc.sdkType = aa.sdkType;
            cc.sdkAdvPosition = aa.sdkAdvPosition;
            cc.timeout = aa.timeout;
            cc.umengAdvId = aa.umengAdvId;
            cc.umengAdvPostion = aa.umengAdvPostion;
            cc.umengAdvType = aa.umengAdvType;
            cc.umengComicId = aa.umengComicId;
            cc.umengNovelId = aa.umengNovelId;
            cc.sdkGroup = aa.sdkGroup;
            cc.sdkgroup_order_type = aa.sdkgroup_order_type;
            dd.add(cc);
        }
        return dd;
    }

    public OpenAdvBean getOpenAdvBeanLocal() {
        try {
            // Reads the list written after the last parse pass and picks with the same adv0
            // counter as the network path, so both sources share one rotation. The pick becomes
            // openAdvBeanC, which the open-screen callback falls back to while the fresh list is
            // empty. A missing list or any failure in reading or casting gives null.
            List<OpenAdvBeanLocal> data = (List<OpenAdvBeanLocal>) KODE.INSTANCE.getACACHEA().getAsObject("openAdvBeans");
            if (data != null && !data.isEmpty()) {
                List<OpenAdvBean> openAdvBeans = toOpenAdvBean(data);
                int index = PreferenceUtil.getInt(AdvUpHelper.SS_POS_KEY_OPEN_ADV, 0, App.INSTANCE.getApplicationContext());
                int p = index % openAdvBeans.size();
                openAdvBeanC = openAdvBeans.get(p);
                openAdvBeanC.position = p;
                PreferenceUtil.putInt(AdvUpHelper.SS_POS_KEY_OPEN_ADV, index + 1, App.INSTANCE.getApplicationContext());
                return openAdvBeanC;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false as written, so isCardAdbLock gives false and mergeOpenScreen always runs its
     * merge.
     */
    public static boolean isNoAdvDeal() {
        return false;
    }

    /**
     * The object passed depends on the key: one bean, a list, a map keyed "big" and "def", or
     * null.
     */
    public interface AdvCallBack {
        void onResponseAdvCallBack(Object object);
    }

    public SdkGroup getRetryAdv(OpenAdvBean openAdvBean,int num){
        // Sorts the bean's own sdkGroup list in place by order_num, highest first, then returns
        // the entry at num, or null when num is past the end. Example: order numbers 5, 20, 10
        // become 20, 10, 5, and num 1 returns the group with 10.
        Collections.sort(openAdvBean.sdkGroup, new Comparator<SdkGroup>() {
            @Override
            public int compare(SdkGroup o1, SdkGroup o2) {
                return o2.order_num-o1.order_num;
            }
        });

        if(num>=openAdvBean.sdkGroup.size()){
            return null;
        }
        return openAdvBean.sdkGroup.get(num);
    }

    /**
     * Weighted pick: each group gets a half-open range [min_num, max_num) from the running
     * order_num total, and the draw selects the group whose range holds it. Example: weights 3, 1,
     * 6 give [0,3), [3,4), [4,10); a draw of 5 returns the third group. With all weights 0 every
     * range is empty, so null is returned.
     */
    public SdkGroup getRandomAdv(OpenAdvBean openAdvBean){
        List<SdkGroup> groupList=openAdvBean.sdkGroup;
        int minNum=0;
        int maxNum=0;
        // min_num and max_num are written onto the groups themselves and overwritten on each call,
        // so they always reflect the current weights.
        for(SdkGroup group:groupList){
            group.min_num=minNum;
            minNum += group.order_num;
            group.max_num = minNum;
            maxNum=group.max_num;
        }
        // Math.max keeps the upper bound at 0 when the weights add up to 0.
        int randomNum=Utils.randomWithRange(0,Math.max(maxNum-1,0));
        for(SdkGroup group:groupList){
            if(randomNum>=group.min_num&&randomNum<group.max_num){
                return group;
            }
        }
        return null;
    }
}
