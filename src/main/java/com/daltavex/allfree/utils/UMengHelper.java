/*
 * Builds analytics events and sends each one to two places: the UMeng MobclickAgent and a tracking
 * endpoint that takes protobuf over HTTP. Each on...Event method fills a string map with the
 * current page's class name, the event's own fields and, for tap events, the screen position of
 * the view. It then passes that map, with one of the event-key constants, to onEvent. onEvent
 * normalizes the map or converts a UmengCommonPvBean, strips null and empty values, and adds user
 * id and login type. It reports the result to MobclickAgent and forwards the same map to
 * sendCommonParToEtrack. Page dwell time and reading time skip onEvent and post their own protobuf
 * messages; all three posting paths use setPhoneId for device fields and share the CanOkHttp
 * client.
 */
package com.daltavex.allfree.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.canyinghao.canokhttp.CanOkHttp;
import com.canyinghao.canokhttp.callback.CanSimpleCallBack;
import com.daltavex.allfree.App;
import com.daltavex.allfree.api.Api;
import com.daltavex.allfree.base.BaseActivity;
import com.daltavex.allfree.ext.utils.Utils;
import com.daltavex.allfree.model.SdkTypeBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.model.umeng.UmengCommonPvBean;
import com.daltavex.allfree.service.DownLoadService;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import proto3.Track;

/**
 * Keeps no per-event state: apart from the constants, the only field is the shared instance. Every
 * method reads the user and page context from App.INSTANCE at the moment it is called, so results
 * depend on who is logged in and which activity is on top at that time.
 */
public class UMengHelper {

    /**
     * Set on the first getInstance call and returned on every later call; reportEtrackingPage and
     * updateComicRead also reach setPhoneId through it.
     */
    private static UMengHelper instance;
    public static final String BOON_CLICK = "boon_click";   //抽福利点击
    public static final String SNACKBAR_VIEW = "snackbar_view"; //UMENG SnackBar显示
    public static final String SNACKBAR_CLICK = "snackbar_click"; //UMENG SnackBar点击
    public static final String SDK_AD_CLICK = "sdk_ad_click"; //UMENG SDK广告点击
    public static final String SDK_AD_VIEW = "sdk_ad_view"; //UMENG SDK广告显示
    public static final String SDK_AD_REQUEST_FAIL = "sdk_ad_request_fail";//UMENG SDK获取广告失败
    public static final String SDK_AD_REQUEST_SUCCESS = "sdk_ad_request_success";//UMENG SDK获取广告成功
    public static final String COMMON_PV = "common_pv"; //UMENG 通用页面数据

    /**
     * The SOURCE_ values fill the comic_show_source field of the comic show, collect,
     * cancel-collect and read events. SOURCE_RECOMMEND is what those four methods send when the
     * caller passes a null or empty source.
     */
    public static final String SOURCE_CATEGORY = "category";
    public static final String SOURCE_RECOMMEND = "recommend";
    public static final String SOURCE_BOOK_LIST = "book_list";
    public static final String SOURCE_SEARCH = "search";
    public static final String COMIC_SHOW = "comic_show";       //漫画展示
    public static final String COMIC_SHOW_READ = "comic_show_read"; //漫画展示阅读
    public static final String COLLECT_COMIC = "collect_comic"; //收藏
    public static final String CANCEL_COLLECT_COMIC = "cancel_collect_comic"; //取消收藏

    public static final String ADV_VIEW = "adv_view"; //广告图展示
    public static final String ADV_CLICK = "adv_click";  //广告图点击
    public static final String PUSH_CLICK = "push_click";  //推送点击
    public static final String PUSH_VIEW = "push_view";  //推送展示
    public static final String OPENADV_PV = "openadv_pv";  //开屏广告页面访问
    public static final String OPENADV_CLICK = "openadv_click";  //开屏广告点击



    public static final String COMIC_VIEW = "comic_view";  //漫画详情页面访问
    /**
     * Event key used by onReadingTimesEvent; that method builds exactly the same field set as
     * onComicViewEvent, so the two events differ only in this key.
     */
    public static final String READING_TIMES = "reading_times";
    public static final String MYPAGE_CLICK = "mypage_click";  //我的页面点击
    public static final String HOMEPAGE_CLICK = "homepage_click";  //首页点击
    public static final String NOTICEBAR_CLICK = "noticebar_click";  //通知栏点击
    public static final String NOTICEBAR_VIEW = "noticebar_view";  //通知栏展示

    public static final String POPUP_VIEW = "popup_view";  //弹窗展示
    public static final String POPUP_CLICK = "popup_click";  //弹窗点击
    public static final String PROMOTE_CLICK = "promote_click";//推广悬浮按钮点击事件
    public static final String H5PROMOTE_VIEW = "h5promote_view";//推广H5页面的展示
    public static final String H5PROMOTE_CLICK = "h5promote_click";//推广H5页面的点击

    /**
     * Creates the helper on first use and hands back the same object afterwards, so all callers
     * share one instance and its constants.
     */
    public static UMengHelper getInstance() {
        if (instance == null)
            instance = new UMengHelper();
        return instance;
    }

    public static final String TYPE_CLICK = "type_click"; //UMENG 分类页面 分类点击
    /**
     * current_page_id is the class name that the app callback gives for the passed context, and it
     * is left out when empty. element_type falls back to "*" so the key always reaches the report.
     * element_text is simply omitted when empty.
     */
    public void onTypeClickEvent(Context context ,String element_text, String element_type){
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);

        if(!TextUtils.isEmpty(element_text)) paramsMap.put("element_text", element_text);

        if(!TextUtils.isEmpty(element_type)) paramsMap.put("element_type", element_type);
        else  paramsMap.put("element_type","*");

        onEvent(UMengHelper.TYPE_CLICK,paramsMap);
    }

    /**
     * Each comic field is added only when non-empty; a call with every argument empty still
     * reports, carrying just the page id plus the user fields that onEvent adds. The uploader key
     * is spelled uploader_Uname, the same spelling analysisCommonPvToMap uses.
     */
    public void onReadingTimesEvent(Context context, String comic_id, String comic_name, String uploader_uname,String copyright_type) {
        Map<String,String> params = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) params.put("current_page_id",className);
        if(!TextUtils.isEmpty(comic_id)) params.put("comic_id",comic_id);
        if(!TextUtils.isEmpty(copyright_type)) params.put("copyright_type",copyright_type);
        if(!TextUtils.isEmpty(uploader_uname)) params.put("uploader_Uname",uploader_uname);
        if(!TextUtils.isEmpty(comic_name)) params.put("comic_name",comic_name);
        onEvent(UMengHelper.READING_TIMES,params);
    }

    /**
     * Builds the same keys in the same way as onReadingTimesEvent; only the event key COMIC_VIEW
     * differs.
     */
    public void onComicViewEvent(Context context, String comic_id, String comic_name,String uploader_uname,String copyright_type) {
        Map<String,String> params = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) params.put("current_page_id",className);
        if(!TextUtils.isEmpty(comic_id)) params.put("comic_id",comic_id);
        if(!TextUtils.isEmpty(copyright_type)) params.put("copyright_type",copyright_type);
        if(!TextUtils.isEmpty(uploader_uname)) params.put("uploader_Uname",uploader_uname);
        if(!TextUtils.isEmpty(comic_name)) params.put("comic_name",comic_name);
        onEvent(UMengHelper.COMIC_VIEW,params);
    }


    /**
     * Comic fields are omitted when empty, but chapter_id and chapter_name fall back to "*", so
     * those two keys are always present. The view argument is used only for its screen position.
     */
    public void onHomepageClickEvent(Context context, View view, String elementText, String comicId, String comicName, String uploaderUname, String copyrightType, String chapterId, String chapterName){

        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);

        if(!TextUtils.isEmpty(comicId)) paramsMap.put("comic_id",comicId);

        if(!TextUtils.isEmpty(copyrightType)) paramsMap.put("copyright_type",copyrightType);

        if(!TextUtils.isEmpty(uploaderUname)) paramsMap.put("uploader_Uname",uploaderUname);

        if(!TextUtils.isEmpty(comicName)) paramsMap.put("comic_name",comicName);

        if(!TextUtils.isEmpty(chapterId))
            paramsMap.put("chapter_id",chapterId);
        else  paramsMap.put("chapter_id","*");

        if(!TextUtils.isEmpty(chapterName))
            paramsMap.put("chapter_name",chapterName);
        else  paramsMap.put("chapter_name","*");



        if(!TextUtils.isEmpty(elementText)) paramsMap.put("element_text", elementText);


        // getLocationOnScreen fills x then y in screen pixels, so a view drawn at 120,480 yields
        // element_position "120,480". A null view sends "0,0" instead of omitting the key, which
        // keeps the field present for every tap.
        if(view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            paramsMap.put("element_position",location[0]+","+location[1]);
        }
        else  paramsMap.put("element_position","0,0");


        onEvent(UMengHelper.HOMEPAGE_CLICK,paramsMap);
    }


    /**
     * element_image and goto_url fall back to "*", while popup name, id and title are dropped when
     * empty. The argument order here (id, name) differs from onEventPopupClick (name, id), so each
     * caller must match its own method.
     */
    public void onPopupViewEvent(Context context, String popupId, String popupName, String popupTitle, String elementImage, String gotoUrl){
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);
        if(!TextUtils.isEmpty(popupName)) paramsMap.put("popup_name",popupName);
        if(!TextUtils.isEmpty(popupId)) paramsMap.put("popup_id",popupId);
        if(!TextUtils.isEmpty(popupTitle)) paramsMap.put("popup_title",popupTitle);
        if(!TextUtils.isEmpty(elementImage))paramsMap.put("element_image",elementImage);
        else paramsMap.put("element_image","*");
        if(!TextUtils.isEmpty(gotoUrl)) paramsMap.put("goto_url",gotoUrl);
        else paramsMap.put("goto_url","*");
        onEvent(UMengHelper.POPUP_VIEW,paramsMap);
    }

    /**
     * Unlike onPopupViewEvent, no field gets a "*" fallback: each one is sent only when the caller
     * passes a non-empty value.
     */
    public void onEventPopupClick(Context context, String popupName, String popupId, String elementText, String gotoUrl, String elementImage, String popupTitle){
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);
        if(!TextUtils.isEmpty(popupName)) paramsMap.put("popup_name",popupName);
        if(!TextUtils.isEmpty(popupId)) paramsMap.put("popup_id",popupId);
        if(!TextUtils.isEmpty(popupTitle)) paramsMap.put("popup_title",popupTitle);
        if(!TextUtils.isEmpty(elementText))paramsMap.put("element_text",elementText);
        if(!TextUtils.isEmpty(elementImage))paramsMap.put("element_image",elementImage);
        if(!TextUtils.isEmpty(gotoUrl)) paramsMap.put("goto_url",gotoUrl);
        onEvent(UMengHelper.POPUP_CLICK,paramsMap);
    }

    /**
     * Takes the page from whatever activity is on top rather than from a caller's context, since a
     * push can arrive with no context in hand. When no activity is on top, current_page_id is left
     * out, and sendCommonParToEtrack then sends an empty page id.
     */
    public void onEventPushClick(String elementText,String comicId, String phoneName, String url){
        Map<String,String> map = new HashMap<>();
        Activity activity = App.INSTANCE.getAppCallBack().getTopActivity();
        if(activity != null){
            String className = App.INSTANCE.getAppCallBack().getClassName(activity);
            if(!TextUtils.isEmpty(className)) map.put("current_page_id",className);
        }

        if(!TextUtils.isEmpty(elementText)) map.put("element_text", elementText);
        if(!TextUtils.isEmpty(comicId)) map.put("comic_id",comicId);
        if(!TextUtils.isEmpty(phoneName)) map.put("phone_name", phoneName);
        if(!TextUtils.isEmpty(url)) map.put("url",url);
        onEvent(UMengHelper.PUSH_CLICK,map);
    }

    /**
     * Same four optional fields as onEventPushClick, with the page taken from the top activity.
     */
    public void onEventPushView(String elementText,String comicId, String phoneName, String url){
        Map<String,String> map = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(App.INSTANCE.getAppCallBack().getTopActivity());
        if(!TextUtils.isEmpty(className)) map.put("current_page_id",className);
        if(!TextUtils.isEmpty(elementText)) map.put("element_text", elementText);
        if(!TextUtils.isEmpty(comicId)) map.put("comic_id",comicId);
        if(!TextUtils.isEmpty(phoneName)) map.put("phone_name", phoneName);
        if(!TextUtils.isEmpty(url)) map.put("url",url);
        onEvent(UMengHelper.PUSH_VIEW,map);
    }


    /**
     * Reports a snackbar being shown; every field is optional and left out when empty.
     */
    public void onEventSnackbarView(Context context, String comicId, String comicName, String snackbarType) {
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);

        if(!TextUtils.isEmpty(comicId)) paramsMap.put("comic_id",comicId);

        if(!TextUtils.isEmpty(comicName)) paramsMap.put("comic_name",comicName);

        if(!TextUtils.isEmpty(snackbarType)) paramsMap.put("snackbar_type", snackbarType);
        onEvent(UMengHelper.SNACKBAR_VIEW,paramsMap);
    }


    /**
     * Same fields as onEventSnackbarView, plus element_text and the tapped view's position ("0,0"
     * when the view is null).
     */
    public void onEventSnackbarClick(Context context,View view, String comicId, String comicName, String snackbarType,String elementText) {

        Map<String, String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if (!TextUtils.isEmpty(className)) paramsMap.put("current_page_id", className);


        if (!TextUtils.isEmpty(comicId)) paramsMap.put("comic_id", comicId);

        if (!TextUtils.isEmpty(comicName)) paramsMap.put("comic_name", comicName);

        if (!TextUtils.isEmpty(snackbarType)) paramsMap.put("snackbar_type", snackbarType);

        if(!TextUtils.isEmpty(elementText)) paramsMap.put("element_text", elementText);


        if(view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            paramsMap.put("element_position",location[0]+","+location[1]);
        }
        else  paramsMap.put("element_position","0,0");

        onEvent(UMengHelper.SNACKBAR_CLICK,paramsMap);
    }

    /**
     * user_name comes from getUserName, which already gives "*" when there is no user or no name,
     * so the key is always present.
     */
    public void onEventNoticebarView(Context context){
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);

        // Read at call time, so a login or logout between showing the bar and reporting changes
        // the reported name.
        String userName = getUserName();
        if(!TextUtils.isEmpty(userName))
            paramsMap.put("user_name",userName);
        else
            paramsMap.put("user_name","*");

        onEvent(NOTICEBAR_VIEW,paramsMap);
    }

    /**
     * Same shape as the boon and my-page clicks: page, optional text, view position, and user name
     * with a "*" fallback.
     */
    public void onEventNoticebarClick(Context context, View view, String elementText){
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);

        if(!TextUtils.isEmpty(elementText)) paramsMap.put("element_text", elementText);

        if(view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            paramsMap.put("element_position",location[0]+","+location[1]);
        }
        else  paramsMap.put("element_position","0,0");

        String userName = getUserName();
        if(!TextUtils.isEmpty(userName))
            paramsMap.put("user_name",userName);
        else
            paramsMap.put("user_name","*");

        onEvent(NOTICEBAR_CLICK,paramsMap);
    }



    /**
     * 福利点击
     */
    public void onEventBoonClick(Context context, View view, String elementText){
        // Builds the same payload as onEventMypageClick and onEventNoticebarClick; only the event
        // key BOON_CLICK differs.
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);
        if(!TextUtils.isEmpty(elementText)) paramsMap.put("element_text", elementText);

        if(view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            paramsMap.put("element_position",location[0]+","+location[1]);
        }
        else  paramsMap.put("element_position","0,0");

        String userName = getUserName();
        if(!TextUtils.isEmpty(userName))
            paramsMap.put("user_name",userName);
        else
            paramsMap.put("user_name","*");
        onEvent(BOON_CLICK,paramsMap);
    }

    /**我的界面的按钮的点击事件*/
    public  void onEventMypageClick(Context context, View view,String elementText){
        // Position and user name are always present, the first as "0,0" for a null view and the
        // second as "*" for no user; element_text appears only when given.
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);
        if(!TextUtils.isEmpty(elementText)) paramsMap.put("element_text", elementText);

        if(view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            paramsMap.put("element_position",location[0]+","+location[1]);
        }
        else  paramsMap.put("element_position","0,0");

        String userName = getUserName();
        if(!TextUtils.isEmpty(userName))
            paramsMap.put("user_name",userName);
        else
            paramsMap.put("user_name","*");

        onEvent(MYPAGE_CLICK,paramsMap);

    }

    /**
     * 推广悬浮按钮的点击事件
     */
    public void onEventPromoteClick(Context context, String eleText){
        // element_text falls back to "*", so the promote click is reported with the key present
        // even when the button has no label.
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);
        if(!TextUtils.isEmpty(eleText)){
            paramsMap.put("element_text",eleText);
        }else{
            paramsMap.put("element_text","*");
        }

        onEvent(PROMOTE_CLICK,paramsMap);
    }

    /**
     * 推广H5页面的展示
     */
    public void onEventH5promoteView(Context context, String activityId,String activityName){
        // Both activity fields fall back to "*", so an H5 view with no activity data still reports
        // both keys.
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);
        if(!TextUtils.isEmpty(activityId)){
            paramsMap.put("activity_id",activityId);
        }else{
            paramsMap.put("activity_id","*");
        }
        if(!TextUtils.isEmpty(activityName)){
            paramsMap.put("activity_name",activityName);
        }else{
            paramsMap.put("activity_name","*");
        }
        onEvent(H5PROMOTE_VIEW,paramsMap);
    }

    /**
     * 推广H5页面的点击
     */
    public void onEventH5promoteClick(Context context, String eleText, String activityId,String activityName){
        // Same "*" fallbacks as onEventH5promoteView, plus element_text with its own "*" fallback.
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);
        if(!TextUtils.isEmpty(eleText)){
            paramsMap.put("element_text",eleText);
        }else{
            paramsMap.put("element_text","*");
        }
        if(!TextUtils.isEmpty(activityId)){
            paramsMap.put("activity_id",activityId);
        }else{
            paramsMap.put("activity_id","*");
        }
        if(!TextUtils.isEmpty(activityName)){
            paramsMap.put("activity_name",activityName);
        }else{
            paramsMap.put("activity_name","*");
        }
        onEvent(H5PROMOTE_CLICK,paramsMap);
    }




    /**
     * The source falls back to SOURCE_RECOMMEND, so a null or empty source is counted as coming
     * from the recommend list. comic_id is omitted when empty.
     */
    public void onComicShowEvent(Context context,String source,String comic_id) {
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);

        if(!TextUtils.isEmpty(source))
            paramsMap.put("comic_show_source",source);
        else
            paramsMap.put("comic_show_source",SOURCE_RECOMMEND);

        if(!TextUtils.isEmpty(comic_id)) paramsMap.put("comic_id",comic_id);
        onEvent(UMengHelper.COMIC_SHOW,paramsMap);
    }

    /**
     * Same fields and source fallback as onComicShowEvent, reported under COLLECT_COMIC.
     */
    public void onComicCollectionEvent(Context context,String source, String comic_id) {
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);

        if(!TextUtils.isEmpty(source))
            paramsMap.put("comic_show_source",source);
        else
            paramsMap.put("comic_show_source",SOURCE_RECOMMEND);

        if(!TextUtils.isEmpty(comic_id)) paramsMap.put("comic_id",comic_id);
        onEvent(UMengHelper.COLLECT_COMIC,paramsMap);
    }

    /**
     * Same fields and source fallback as onComicShowEvent, reported under CANCEL_COLLECT_COMIC.
     */
    public void onComicCollectionCancelEvent(Context context,String source, String comic_id) {
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);

        if(!TextUtils.isEmpty(source))
            paramsMap.put("comic_show_source",source);
        else
            paramsMap.put("comic_show_source",SOURCE_RECOMMEND);

        if(!TextUtils.isEmpty(comic_id)) paramsMap.put("comic_id",comic_id);
        onEvent(UMengHelper.CANCEL_COLLECT_COMIC,paramsMap);
    }

    /**
     * Same fields and source fallback as onComicShowEvent, reported under COMIC_SHOW_READ.
     */
    public void onComicReadEvent(Context context,String source, String comic_id) {
        Map<String,String> paramsMap = new HashMap<>();
        String className = App.INSTANCE.getAppCallBack().getClassName(context);
        if(!TextUtils.isEmpty(className)) paramsMap.put("current_page_id",className);

        if(!TextUtils.isEmpty(source))
            paramsMap.put("comic_show_source",source);
        else
            paramsMap.put("comic_show_source",SOURCE_RECOMMEND);

        if(!TextUtils.isEmpty(comic_id)) paramsMap.put("comic_id",comic_id);
        onEvent(UMengHelper.COMIC_SHOW_READ,paramsMap);
    }

    /**
     * Every event method in this class ends here, and so do page-view beans. A Map argument is
     * normalized in place, which changes the caller's own map. A UmengCommonPvBean is converted by
     * analysisCommonPvToMap. Any other type, a null bean or an empty map ends the call with
     * nothing sent. Every failure is caught and printed, so callers never see an exception from
     * reporting.
     */
    public void onEvent(String key,Object params) {
        try {
            Map<String,Object> paramsMap = null;
            if(params instanceof Map) {
                // The callers here pass Map<String,String>; the unchecked cast works because this
                // method only reads values as Object and writes strings back.
                paramsMap = (Map<String, Object>) params;
                try {
                    if(paramsMap.containsKey("current_page_id"))
                        paramsMap.put("current_page_id",getCurrentPageId(String.valueOf(paramsMap.get("current_page_id"))));

                    if(paramsMap.containsKey("goto_page_id"))
                        paramsMap.put("goto_page_id",getCurrentPageId(String.valueOf(paramsMap.get("goto_page_id"))));

                    if(paramsMap.containsKey("source_page_id"))
                        paramsMap.put("source_page_id",getCurrentPageId(String.valueOf(paramsMap.get("source_page_id"))));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }else if(params instanceof UmengCommonPvBean) {
                paramsMap = analysisCommonPvToMap((UmengCommonPvBean) params);
            }
            // Reached with null when the argument was neither a Map nor a bean, or when the bean
            // was null.
            if(paramsMap == null || paramsMap.size() == 0) return;
            // Working on a copy keeps the caller's map free of the removals below and of the added
            // user_id and login_type.
            Map<String, Object> map = new HashMap<>();
            map.putAll(paramsMap);
            Set<String> keySet = map.keySet();
            // Iterating over a HashSet copy of the keys lets map.remove run inside the loop
            // without a ConcurrentModificationException. For {comic_id:"12", comic_name:""} only
            // comic_id is kept; "*" values and numeric zeros are kept because only null and "" are
            // removed.
            for(String string : new HashSet<>(keySet)){
                Object s = map.get(string);
                if(s == null || "".equals(s)){
                    map.remove(string);
                }
            }
            // getUserId returns "*" rather than empty when there is no user, so user_id is always
            // added; login_type is added only when getLoginType returns a non-empty value.
            String userId = getUserId();
            String loginType = getLoginType();
            if(!TextUtils.isEmpty(userId))
                map.put("user_id", userId);
            if(!TextUtils.isEmpty(loginType))
                map.put("login_type", loginType);
            // The UMeng SDK call that records the event, using the application context so it works
            // for events reported without an activity.
            MobclickAgent.onEventObject(App.INSTANCE.getApplicationContext() , key , map);
            //发送e.tracking数据
            sendCommonParToEtrack(map,key,paramsMap.containsKey("current_page_id") ? String.valueOf(paramsMap.get("current_page_id")) : "" ,System
                    .currentTimeMillis());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs the key with the JSON form of the map, then sends a GET with cache type 0, carrying
     * event_id and every non-null value as parameters. A null value is only logged by its key and
     * is not sent.
     */
    private void textSendUmengPar(Map<String,Object> map, String key){
        KLog.e(key + JSON.toJSONString(map));
        CanOkHttp canOkHttp = CanOkHttp.getInstance().setCacheType(0)
                .url("http://umeng.x.x")
                .add("event_id",key);
        for (String next : map.keySet()) {
            if(map.get(next) == null){
                Log.i("zc","key="+next);
            }else{
                canOkHttp.add(next,map.get(next).toString());
            }
        }
        canOkHttp.get().setCallBack(new CanSimpleCallBack());

    }




    /**
     * Returns null for a null bean, and onEvent treats that as nothing to send. The four page-id
     * fields and page_channel always get a key, with "*" when empty. The other fields appear only
     * when non-empty.
     */
    private Map analysisCommonPvToMap(UmengCommonPvBean bean) {
        Map<String,Object> map = null;
        if(bean != null) {
            map = new HashMap<>();
            if(!TextUtils.isEmpty(bean.current_page_id)) map.put("current_page_id",getCurrentPageId(bean.current_page_id));
            else map.put("current_page_id","*");
            if(!TextUtils.isEmpty(bean.page_channel)) map.put("page_channel",bean.page_channel); //页面渠道
            else map.put("page_channel","*");
            if(!TextUtils.isEmpty(bean.goto_page_id)) map.put("goto_page_id",getCurrentPageId(bean.goto_page_id)); //点击跳转的目的页面
            else map.put("goto_page_id","*");
            if(!TextUtils.isEmpty(bean.source_page_id)) map.put("source_page_id",getCurrentPageId(bean.source_page_id)); //跳转来源页面
            else map.put("source_page_id","*");

            // Writes back into the bean itself: an exit_screen of 0 or less becomes 1 on the
            // caller's object. The key keeps its double underscore here, and sendCommonParToEtrack
            // sends it as exit_screen.
            if(bean.exit_screen <= 0) bean.exit_screen = 1;
            map.put("exit__screen",String.valueOf(bean.exit_screen)); //页面跳转次数
            // A positive duration is sent as given together with __ct__ = duration × 10 truncated
            // to int, so 3 gives __ct__ 30. A duration of 0 or less sends view_duration 0 and no
            // __ct__. The integer 0 is not "", so onEvent keeps it.
            if(bean.view_duration > 0) { //页面停留时间，单位：秒
                map.put("view_duration",bean.view_duration);
                map.put("__ct__",(int)(bean.view_duration * 10)); //停留时间*10
            }
            else map.put("view_duration",0);

            if(!TextUtils.isEmpty(bean.comic_name)) map.put("comic_name",bean.comic_name); //漫画名称
            if(!TextUtils.isEmpty(bean.community_id)) map.put("community_id",bean.community_id); //小吧id
            if(!TextUtils.isEmpty(bean.community_name)) map.put("community_name",bean.community_name); //小吧名称
            if(!TextUtils.isEmpty(bean.topic_id)) map.put("topic_id",bean.topic_id); //主题帖子id
            if(!TextUtils.isEmpty(bean.topic_name)) map.put("topic_name",bean.topic_name); //主题帖子名称
            if(!TextUtils.isEmpty(bean.novel_id)) map.put("novel_id",bean.novel_id); //小说id
            if(!TextUtils.isEmpty(bean.novel_name)) map.put("novel_name",bean.novel_name); //小说名称
            if(!TextUtils.isEmpty(bean.search_keyword)) map.put("search_keyword",bean.search_keyword);//搜索关键字
            if(!TextUtils.isEmpty(bean.rank_name)) map.put("rank_name",bean.rank_name);//排行榜名称
            if(!TextUtils.isEmpty(bean.post_id)) map.put("post_id",bean.post_id); //发帖成功贴子id
            if(!TextUtils.isEmpty(bean.goto_url)) map.put("goto_url",bean.goto_url); //引导页url
            if(!TextUtils.isEmpty(bean.card_id)) map.put("card_id",bean.card_id); //免费卡id
            if(!TextUtils.isEmpty(bean.card_name)) map.put("card_name",bean.card_name); //免费卡名称
            if(!TextUtils.isEmpty(bean.prop_id)) map.put("prop_id",bean.prop_id);//道具id
            if(!TextUtils.isEmpty(bean.prop_name)) map.put("prop_name",bean.prop_name);//道具名称
            if(!TextUtils.isEmpty(bean.exchange_id)) map.put("exchange_id",bean.exchange_id);//兑换码id
            if(!TextUtils.isEmpty(bean.exchange_name)) map.put("exchange_name",bean.exchange_name);//兑换码名称
            if(!TextUtils.isEmpty(bean.giftpack_id)) map.put("giftpack_id",bean.giftpack_id);//礼包id
            if(!TextUtils.isEmpty(bean.giftpack_name)) map.put("giftpack_name",bean.giftpack_name);//礼包名称
            if(!TextUtils.isEmpty(bean.book_id)) map.put("book_id",bean.book_id);//书评id
            if(!TextUtils.isEmpty(bean.copyright_type)) map.put("copyright_type",bean.copyright_type);  //版权类型
            if(!TextUtils.isEmpty(bean.uploader_Uname)) map.put("uploader_Uname",bean.uploader_Uname);  //上传人名称
            if(!TextUtils.isEmpty(bean.sort_id)) map.put("sort_id",bean.sort_id);//分类ID
            if(!TextUtils.isEmpty(bean.sort_name)) map.put("sort_name",bean.sort_name);//分类名称
            if(!TextUtils.isEmpty(bean.label_number)) map.put("label_number",bean.label_number); //label序号


        }
        return map;
    }


    /**
     * Null or empty becomes ""; any other name is returned unchanged. onEvent,
     * analysisCommonPvToMap and reportEtrackingPage all route page ids through here.
     */
    public String getCurrentPageId(String className){
        if(TextUtils.isEmpty(className))return "";
        return className;
    }

    /**
     * Resolves the activity's class name through the app callback; the channel returned is the
     * fixed value from getPageChannel(String).
     */
    public String getPageChannel( BaseActivity context) {
        return getPageChannel( App.INSTANCE.getAppCallBack().getClassName(context));
    }

    /**
     * 阅读页以传入的key作为页面名称，其他页面以类名作为页面名称
     */
    public String getPageChannel(BaseActivity context, String key) {
        // For a reader activity the caller's key replaces the class name. getPageChannel(String)
        // ignores its argument, though, so the choice does not change the returned value.
        String name = context.getClass().getName();
        if(App.INSTANCE.getAppCallBack().isReaderActivity(context)){
            name = key;
        }
        return getPageChannel(name);
    }


    /**
     * Returns "*" when no user is logged in or the uid is empty. getLoginType relies on this "*"
     * to detect a missing uid, so it must stay in step with this method.
     */
    public String getUserId(){
        UserBean userInfo = App.INSTANCE.getUserInfo();
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getUid())){
            return userInfo.getUid();
        }
        return "*";
    }

    /**
     * Returns "*" when there is no user or no name; the notice-bar, boon and my-page events use
     * the result directly.
     */
    public String getUserName(){
        UserBean userInfo = App.INSTANCE.getUserInfo();
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getUname())){
            return userInfo.getUname();
        }
        return "*";
    }



    /**
     * 返回登录类型
     */
    public String getLoginType(){
        // Returns null, so onEvent omits login_type, when there is no user, no stored login type,
        // or getUserId reports "*". The last case covers a user object whose uid is empty.
        UserBean userInfo = App.INSTANCE.getUserInfo();
        if(userInfo == null || TextUtils.isEmpty(userInfo.getLocal_login_type()) ||
                "*".equals(getUserId())) return null;
        return userInfo.getLocal_login_type();
    }

    /**
     * Only placements 3, 20, 30 and 5 have a place name; any other placement returns without
     * reporting. Ad types 1 to 7 map to a name; any other type leaves name "", which onEvent
     * strips. For example, type 9 at placement 3 is still sent with sdk_type "9" and sdk_place_id
     * "3", but with no sdk_name. A null item sends nothing.
     */
    public void onEventSDKAd(String event, SdkTypeBean item,int sdkPlacePosition) {
        if(item == null) return;
        int sdk_type = item.sdkType; //广告sdk
        String sdk_place_name = "";
        switch (sdkPlacePosition) {
            case 3:
                sdk_place_name = "\u6f2b\u753b\u9605\u8bfb\u9875";
                break;
            case 20:
                sdk_place_name = "\u8bc4\u8bba\u9875banner";
                break;
            case 30:
                sdk_place_name="\u9605\u8bfb\u9875-\u7ae0\u8282\u5c3e\u90e8";
                break;
            case 5:
                sdk_place_name = "\u5f00\u5c4f\u5e7f\u544a";
                break;
        }
        if(TextUtils.isEmpty(sdk_place_name)) return;
        Map<String, String> params = new HashMap<>();
        String name = "";
        switch (sdk_type) {
            case 1:
                name = "\u5e7f\u70b9\u901a";
                break;
            case 2:
                name= "\u4eca\u65e5\u5934\u6761";
                break;
            case 3:
                name= "\u5fc5\u5fc6\u5e7f\u544a";
                break;
            case 4:
                name= "\u767e\u5ea6\u5e7f\u544a";
                break;
            case 5:
                name= "\u5feb\u624b\u5e7f\u544a";
                break;
            case 6:
                name = "\u4e30\u6613\u7279";
                break;
            case 7:
                name="\u5149\u7c92\u661f\u8f89";
                break;
        }
        params.put("sdk_name",name);
        params.put("sdk_type",String.valueOf(item.sdkType));
        params.put("sdk_place_name",sdk_place_name);
        params.put("sdk_place_id",String.valueOf(sdkPlacePosition));
        onEvent(event,params);
    }

    /**
     * Reads the placement from the bean's umengAdvPostion string. A null item, null position or
     * non-numeric position throws inside parseInt; the catch swallows it, so no event is sent and
     * nothing is logged.
     */
    public void onEventSDKAd(String event, SdkTypeBean item) {
        try {
            onEventSDKAd(event,item,Integer.parseInt(item.umengAdvPostion));
        } catch (Throwable e) {
        }
    }

    /**
     * 广告页面展示
     */
    public void onEventAdvView(Context context, SdkTypeBean typeBean) {
        Map<String,String> params = new HashMap<>();
        // Reports only when the context is a BaseActivity and the bean has an ad id, type and
        // position; any missing piece drops the event without a log.
        if(context == null || !( context instanceof BaseActivity)|| typeBean == null || TextUtils.isEmpty(typeBean.umengAdvId) || TextUtils.isEmpty(typeBean.umengAdvType)
                || TextUtils.isEmpty(typeBean.umengAdvPostion)) {
            return;
        }
        BaseActivity activity = (BaseActivity) context;
        String currentPageId = App.INSTANCE.getAppCallBack().getClassName(activity);
        if(!TextUtils.isEmpty(currentPageId))
            params.put("current_page_id",currentPageId);

        // Always the fixed channel string, whatever page id is passed in.
        String page_channel = getPageChannel(currentPageId);
        if(!TextUtils.isEmpty(page_channel)) params.put("page_channel",page_channel);
        if(typeBean != null) {
            if(!TextUtils.isEmpty(typeBean.umengAdvId)) params.put("adv_id",typeBean.umengAdvId);
            // comic_id falls back to "*", so ad events keep the key even for ads that are not tied
            // to a comic.
            if(!TextUtils.isEmpty(typeBean.umengComicId)) params.put("comic_id",typeBean.umengComicId);
            else params.put("comic_id","*");
            if(!TextUtils.isEmpty(typeBean.umengAdvType)) params.put("adv_type",typeBean.umengAdvType);
            if(!TextUtils.isEmpty(typeBean.umengAdvPostion)) params.put("adv_position",typeBean.umengAdvPostion);
        }
        onEvent(ADV_VIEW,params);
    }

    /**
     * 广告页面点击
     */
    public void onEventAdvClick(Context context, SdkTypeBean typeBean, View view) {
        Map<String,String> params = new HashMap<>();
        // Uses the same guard as onEventAdvView; the cast below depends on the BaseActivity check
        // inside it.
        if(context == null || !( context instanceof BaseActivity)|| typeBean == null || TextUtils.isEmpty(typeBean.umengAdvId) || TextUtils.isEmpty(typeBean.umengAdvType)
                || TextUtils.isEmpty(typeBean.umengAdvPostion)) {
            return;
        }
        // Unlike onEventAdvView, no current_page_id is put here. onEvent therefore passes "" as
        // the page id, and sendCommonParToEtrack falls back to the top activity's class name.
        String page_channel = getPageChannel(((BaseActivity) context).getClassName());
        if(!TextUtils.isEmpty(page_channel)) params.put("page_channel",page_channel);
        if(typeBean != null) {
            if(!TextUtils.isEmpty(typeBean.umengAdvId)) params.put("adv_id",typeBean.umengAdvId);

            if(!TextUtils.isEmpty(typeBean.umengComicId)) params.put("comic_id",typeBean.umengComicId);
            else params.put("comic_id","*");

            if(!TextUtils.isEmpty(typeBean.umengAdvType)) params.put("adv_type",typeBean.umengAdvType);

            if(!TextUtils.isEmpty(typeBean.umengAdvPostion)) params.put("adv_position",typeBean.umengAdvPostion);
        }
        // A null view sends "0,0"; otherwise the screen x,y of the tapped ad is sent, e.g.
        // "0,1520".
        if(view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            params.put("element_position",location[0]+","+location[1]);
        }
        else  params.put("element_position","0,0");
        onEvent(ADV_CLICK,params);
    }

    /**
     * 开屏广告页展示
     */
    public void onEventOpenAdvPv(int order,int advType,String gotoUrl,String eleImg){
        // element_order and adv_type are always sent, even when 0, because the ints become
        // non-empty strings. With no current_page_id, the etrack page is taken from the top
        // activity.
        Map<String,String> params = new HashMap<>();
        params.put("element_order", String.valueOf(order));
        params.put("adv_type", String.valueOf(advType));
        if (!TextUtils.isEmpty(gotoUrl)) {
            params.put("goto_url", gotoUrl);
        }

        if (!TextUtils.isEmpty(eleImg)) {
            params.put("element_image", eleImg);
        }
        onEvent(OPENADV_PV,params);
    }

    /**
     * 开屏广告页点击
     */
    public void onEventOpenAdvClick(int order,int advType,String gotoUrl,String eleImg){
        // Same fields as onEventOpenAdvPv; the URL and image are sent only when non-empty.
        Map<String,String> params = new HashMap<>();
        params.put("element_order", String.valueOf(order));
        params.put("adv_type", String.valueOf(advType));
        if (!TextUtils.isEmpty(gotoUrl)) {
            params.put("goto_url", gotoUrl);
        }

        if (!TextUtils.isEmpty(eleImg)) {
            params.put("element_image", eleImg);
        }
        onEvent(OPENADV_CLICK,params);
    }



    /**
     * 返回页面所属频道名称
     */
    public String getPageChannel(String name) {
        // Returns the same constant for every input, so each page_channel field in these events
        // carries one value.
        return "\u6f2b\u753b\u9891\u9053";
    }

    /**
     * Mirrors a UMeng event as a Track.CommonTrackingPro protobuf POST. Nothing is sent when no
     * user object exists, or when the common_etracking URL is empty or equals the sentinel
     * address. The map arrives with user_id and login_type already added, so those go out as
     * properties as well.
     */
    public void sendCommonParToEtrack(Map<String, Object> paramsMap, String eventName,String pageId,long time){
        UserBean userInfo = App.INSTANCE.getUserInfo();
        if(userInfo == null) return;
        String url = Api.getUrlByinterfaceapi("common_etracking");
        if(TextUtils.isEmpty(url) || "https://x.x".equals(url)) return;
        // Fills an empty page id from the top activity. If no activity is on top the page stays
        // "", and that empty value is hashed and sent as is.
        if(TextUtils.isEmpty(pageId)) {
            Activity topActivity = App.INSTANCE.getAppCallBack().getTopActivity();
            if(topActivity != null)
                pageId = App.INSTANCE.getAppCallBack().getClassName(topActivity);
        }

        // Copies non-null values as strings into a String map and turns every "__" into "_". For
        // example, "__ct__" becomes "_ct_" and "exit__screen" becomes "exit_screen". Any failure
        // while copying drops the whole report.
        HashMap<String, String> propersAndIds = new HashMap<>();
        try {
            Set<String> propertiesKeySet = paramsMap.keySet();
            Object propertie;
            for (String key : propertiesKeySet) {
                propertie = paramsMap.get(key);
                if (propertie != null) {
                    key = key.replace("__", "_");
                    propersAndIds.put(key, propertie.toString());
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
            return;
        }
        String uid = userInfo.getUid();
        // Protobuf builder setters reject null, so a missing uid is sent as "" rather than
        // stopping the report.
        if(TextUtils.isEmpty(uid)) uid = "";
        // Adds device identifiers and Build fields to the copied properties; an entry with the
        // same key is overwritten.
        setPhoneId(propersAndIds);


        // The event id hashes the event name, uid, page, millisecond time and a fixed key, joined
        // in that order. The same time value goes into the message's time field, so the two match.
        String eventId = MD5Util.makeMD5(eventName + uid + pageId + time + "YOUR_COMMON_ETRACKING_KEY");
        // Network type 1 is reported as Wi-Fi (1); every other network type, including none, is
        // reported as 0.
        int isWifi = DownLoadService.Companion.getNetType() == 1 ? 1 : 0;
        String appVersion = Utils.getVersion();
        String umengChannel = Utils.getUmengChannel();
        byte[] buffer = Track.CommonTrackingPro.newBuilder().setUid(uid).
                setIsWifi(isWifi).setEventName(eventName).setPage
                (pageId).setTime(time).setEventId
                (eventId).setPlatformname("android")
                .setProductname("qmmh").setClientChannel(umengChannel)
                .setClientVersion(appVersion).setDeviceId(InfoUtils.getDeviceId()).
                        putAllProperties(propersAndIds).build().toByteArray();

        // The temp header joins the event id, Wi-Fi flag, uid, event name, version, channel, page,
        // time and a fixed suffix in exactly this order; reordering or dropping any part changes
        // the header value.
        String temp = eventId + isWifi + uid + eventName + appVersion + umengChannel + pageId + time + "qmmhandroid";
        RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), buffer);
        Request request = new Request.Builder().url(url).addHeader
                ("temp", temp).
                post(body).build();

        // This is fire-and-forget: the callbacks only release the response, so neither failure nor
        // status is observed.
        CanOkHttp.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * 上报页面停留数据
     */
    public void reportEtrackingPage(UmengCommonPvBean bean) {
        // Posts a Track.PageTrackingPro for one page visit: source_page_id becomes the from page
        // and current_page_id the page itself. The whole body is inside a try, so a null bean or a
        // builder error only prints a stack trace.
        try {
            UserBean userInfo = App.INSTANCE.getUserInfo();
            if(userInfo == null) return;
            String url = Api.getUrlByinterfaceapi("etracking_page");
            if(TextUtils.isEmpty(url) || "https://x.x".equals(url)) return;

            // The duration is cast to int before the check below; a value whose cast is 0 or less
            // sends nothing.
            int view_duration = (int) bean.view_duration;
            long enter_time = bean.enter_time;
            String pageId = UMengHelper.getInstance().getCurrentPageId(bean.source_page_id);
            String to_pageId = UMengHelper.getInstance().getCurrentPageId(bean.current_page_id);


            Map<String,String> paramsMap = null;

            // This check runs after the user and URL checks, so a zero-duration visit is dropped
            // only once the endpoint is known.
            if(view_duration <=0) return;

            paramsMap = new HashMap<>();

            // Only identifier fields are sent here, never names; comic_id is included, although
            // analysisCommonPvToMap leaves it out.
            if(!TextUtils.isEmpty(bean.comic_id)) paramsMap.put("comic_id",bean.comic_id);
            if(!TextUtils.isEmpty(bean.community_id)) paramsMap.put("community_id",bean.community_id);
            if(!TextUtils.isEmpty(bean.topic_id)) paramsMap.put("topic_id",bean.topic_id);
            if(!TextUtils.isEmpty(bean.novel_id)) paramsMap.put("novel_id",bean.novel_id);
            if(!TextUtils.isEmpty(bean.search_keyword)) paramsMap.put("search_keyword",bean.search_keyword);
            if(!TextUtils.isEmpty(bean.post_id)) paramsMap.put("post_id",bean.post_id);
            if(!TextUtils.isEmpty(bean.goto_url)) paramsMap.put("goto_url",bean.goto_url);
            if(!TextUtils.isEmpty(bean.card_id)) paramsMap.put("card_id",bean.card_id);
            if(!TextUtils.isEmpty(bean.prop_id)) paramsMap.put("prop_id",bean.prop_id);
            if(!TextUtils.isEmpty(bean.exchange_id)) paramsMap.put("exchange_id",bean.exchange_id);
            if(!TextUtils.isEmpty(bean.giftpack_id)) paramsMap.put("giftpack_id",bean.giftpack_id);
            if(!TextUtils.isEmpty(bean.book_id)) paramsMap.put("book_id",bean.book_id);
            if(!TextUtils.isEmpty(bean.sort_id)) paramsMap.put("sort_id",bean.sort_id);
            getInstance().setPhoneId(paramsMap);

            // Unlike sendCommonParToEtrack, a null uid is not replaced with ""; the protobuf
            // setter then throws, and the outer catch prints the error, so nothing is sent.
            String uid = userInfo.getUid();
            // uid + begintime + 阅读时长(秒) + 访问页面id + 密钥
            String key = MD5Util.makeMD5(uid + enter_time + view_duration + to_pageId + "online_tracking");
            int isWifi = DownLoadService.Companion.getNetType() == 1 ? 1 : 0;
            String appVersion = Utils.getVersion();
            String umengChannel = Utils.getUmengChannel();
            byte[] buffer = Track.PageTrackingPro.newBuilder().setUid(uid).
                    setIsWifi(isWifi).setPage(to_pageId).setFromPage(pageId).setSec
                    (view_duration).setBeginTime(enter_time).setEventId
                    (key).setPlatformname("android")
                    .setProductname("qmmh").setClientChannel(umengChannel)
                    .setClientVersion(appVersion).setDeviceId(InfoUtils.getDeviceId()).
                            putAllProperties(paramsMap).build().toByteArray();

            // The same header pattern as in sendCommonParToEtrack, with from page, page, enter
            // time and duration in place of event name and time; the order here must stay as
            // written.
            String temp = key + isWifi + uid + pageId + appVersion + umengChannel + to_pageId +enter_time + view_duration + "qmmhandroid";
            RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), buffer);
            Request request = new Request.Builder().url(url).addHeader
                    ("temp", temp).
                    post(body).build();

            CanOkHttp.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * 更新阅读时长
     * 当泡泡点击的次数大于0的时候 多传递  u_rr_points 泡泡点击的次数
     * @param u_rr_time 泡泡完成出现的时长
     * @param u_rr_points 泡泡点击的次数
     */
    public void updateComicRead(String mangaId,String chapterId,int readTime,int imgCount,int u_rr_time,int u_rr_points) {
        // Posts a Track.ReadTrackingPro for time spent on one chapter. Unlike the other two
        // posting paths, it also sends the user's access token as a bearer Authorization header.
        try {
            UserBean userbean = App.INSTANCE.getUserInfo();
            if(userbean == null) return;
            String url = Api.getUrlByinterfaceapi("etracking_readtime");
            if(TextUtils.isEmpty(url) || "https://x.x".equals(url)) return;
            // The begin time is the moment of sending, not a time supplied by the caller.
            long beginTime = System.currentTimeMillis();
            // Any read time over 86400 (24 × 3600) is replaced by 10, so 90000 is sent as 10. A
            // read time of 0 sends nothing. A negative value is sent unchanged.
            if(readTime > 24 * 3600) readTime = 10;
            if(readTime == 0) return;
            long mangaIdlongValue = 0;
            long chapterIdLongValue = 0;
            // If mangaId fails to parse, chapterId is never parsed and both stay 0. If only
            // chapterId fails, the comic id is kept and the chapter is sent as 0. Either way the
            // report still goes out.
            try {
                mangaIdlongValue = Long.parseLong(mangaId);
                chapterIdLongValue = Long.parseLong(chapterId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            Map<String,String> params = new HashMap<>();
            // img_cnt and u_rr_time are always sent, even when 0; u_rr_points is sent only when it
            // is greater than 0.
            params.put("img_cnt",String.valueOf(imgCount));
            params.put("u_rr_time",String.valueOf(u_rr_time));
            if(u_rr_points > 0)
                params.put("u_rr_points",String.valueOf(u_rr_points));
            getInstance().setPhoneId(params);
            String uid = userbean.getUid();
            // The key hashes the parsed chapter id, which is 0 after a parse failure, while the
            // temp header below joins the raw mangaId and chapterId strings; the two can disagree
            // for non-numeric ids.
            String key = MD5Util.makeMD5(userbean.getUid() + chapterIdLongValue + beginTime + readTime);
            int isWifi = DownLoadService.Companion.getNetType() == 1 ? 1 : 0;
            String appVersion = Utils.getVersion();
            String umengChannel = Utils.getUmengChannel();

            byte[] buffer = Track.ReadTrackingPro.newBuilder().setUid(uid).
                    setIsWifi(isWifi).setReadSec(readTime).setComicId
                    (mangaIdlongValue).setChapterId(chapterIdLongValue).setBeginTime
                    (beginTime).setEventId
                    (key).setPlatformname("android")
                    .setProductname("qmmh").setClientChannel(umengChannel)
                    .setClientVersion(appVersion).setDeviceId(InfoUtils.getDeviceId()).
                            putAllProperties(params).build().toByteArray();



            String temp = key + isWifi + uid + mangaId + appVersion + umengChannel + chapterId + beginTime +
                    readTime + "qmmhandroid";

            RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), buffer);
            Request request = new Request.Builder().addHeader
                    ( "temp", temp).
                    addHeader("Authorization", "Bearer " + userbean.getAccess_token())
                    .url(url).post(body).build();

            CanOkHttp.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the caller's map, replacing any entries with the same keys. e_id, the MD5 of the
     * device id, is always added; a_id, d_id and m_id are added only when non-empty. The Build
     * fields are in their own try, so a failure there keeps the id entries already written.
     */
    public void setPhoneId(Map<String, String> properties) {
        properties.put("e_id", MD5Util.makeMD5(Utils.INSTANCE.getDeviceId()));
        String aId = InfoUtils.getA_Id();
        if(!TextUtils.isEmpty(aId)) properties.put("a_id",aId);
        String dId = InfoUtils.getD_Id();
        if(!TextUtils.isEmpty(dId)) properties.put("d_id",dId);
        String mId = InfoUtils.getM_Id();
        if(!TextUtils.isEmpty(mId)) properties.put("m_id",mId);
        try {
            properties.put("device_model", Build.MODEL);
            properties.put("product", Build.PRODUCT);
            properties.put("manu", Build.MANUFACTURER);
            properties.put("os_version", Build.VERSION.RELEASE);
            properties.put("hardware", Build.HARDWARE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
