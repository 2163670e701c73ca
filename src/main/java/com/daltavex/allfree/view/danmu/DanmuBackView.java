/*
 * Draws text comments that scroll from right to left along horizontal tracks in a View, moved by a
 * frame loop that reposts itself. run() calls invalidate() and reposts itself every 10 ms while
 * the state is RUNNING or HOLD. Each draw() lays out the tracks once, puts queued items on free
 * tracks, moves every showing item left and retires the ones that have passed the left edge. Items
 * pass from the source list to the on-screen list through per-frame add and remove buffers, and
 * trajectory_list counts how many items each track holds. Speed level, opacity and visibility come
 * from stored preferences, and stop() resets the lists, counters and cached bitmaps so that a new
 * list can be loaded.
 */
package com.daltavex.allfree.view.danmu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.collection.ArrayMap;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.daltavex.allfree.App;
import com.daltavex.allfree.ext.CommonExtKt;
import com.daltavex.allfree.utils.PreferenceUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DanmuBackView extends View implements Runnable {

    /**
     * Set by initDanmuToTrajectory and cleared by stop(). While it is false, the next draw()
     * rebuilds the tracks and places the first items again.
     */
    private boolean isInit;
    private TextPaint textPaint;
    /**
     * Holds the prepared avatar bitmaps. Every reference still valid here is closed in stop(), so
     * an entry belongs to this view once it has been put in the map.
     */
    private Map<String, CloseableReference<Bitmap>> circleBitmapMap=new ArrayMap<String, CloseableReference<Bitmap>>();
    /**
     * Is true while a fetch for a key is in progress, so drawDanmu does not start the same request
     * again on every frame.
     */
    private Map<String, Boolean> bitmapStatusMap=new ArrayMap<String, Boolean>();

    /**
     * 弹幕数据源
     */
    public List<DanmuInfo> danmu_list=new ArrayList<>();
    /**
     * 当前展示
     */
    private List<DanmuInfo> current_danmu_list=new ArrayList<>();
    /**
     * 即将展示
     */
    private List<DanmuInfo> add_danmu_list=new ArrayList<>();
    /**
     * 滚动完展示完毕
     */
    private List<DanmuInfo> remove_danmu_list=new ArrayList<>();
    /**
     * 轨道  一共trajectory_count条轨道
     */
    private int[] trajectory_list;
    /**
     * Number of tracks used for normal placement. trajectory_list has one more slot than this, and
     * that last slot is the spare track for items added with addDanmuInfo. It stays 0 until the
     * first draw() calls initDanmuToTrajectory.
     */
    private int trajectory_count;
    /**
     * 弹幕第currentNum条弹幕
     */
    private int currentNum=0;

    /**
     * 轨道y坐标
     */
    private int trajectory_y_1;
    /**
     * Each track's y value is used as the text baseline in drawText, so the text and its box
     * extend upward from it.
     */
    private int trajectory_y_2;
    private int trajectory_y_3;
    private int trajectory_y_4;
    private int trajectory_y_5;
    private int trajectory_y_6;
    /**
     * Chooses whether track sizing and the empty check use the screen size or the size of this
     * view.
     */
    private boolean isFullScreen=true;

    /**
     * Pixels that every showing item moves left on each frame that is not in HOLD. getSpeedByLevel
     * updates it as a side effect.
     */
    private float defaultSpeed = 5;
    /**
     * Opacity factor from 0.5 to 1.0. It is multiplied into 0..255 paint alpha values, so 1.0
     * gives 255 and 0.5 gives 127.
     */
    public float alpha=1.0f;
    /**
     * An item that addDanmuInfo asked to show at once. draw() consumes it and clears it on the
     * next frame.
     */
    private DanmuInfo addDanmuInfo;

    /**
     * When true, a track can ask for its next item while the current one is still scrolling. When
     * false, a new item is only requested after the current one has left the screen.
     */
    private boolean isEnoughDanmu;
    /**
     * Makes setDanmuList take only the first non-empty list. Only stop() resets it.
     */
    boolean isSet=false;

    /**
     * Set to 30% of the view width. The early request for the next item fires once an item's right
     * edge has moved to this distance from the left edge.
     */
    private int distanceToEnd;

    private DanmuState state =DanmuState.STOP;



    /**
     * Sizes scale with the shorter screen side, so they stay the same in both orientations. For a
     * side of 1080 they are 45, 49 and 54.
     */
    private final int TEXT_SIZE_SMALL=getDisplayWidth()/24;
    private final int TEXT_SIZE_NORMAL=getDisplayWidth()/22;
    private final int TEXT_SIZE_BIG=getDisplayWidth()/20;

    /**
     * With a small size of 45 the paddings work out to left 45, top 45*10/35 = 12, right 45 and
     * bottom 12*18/10 = 21. Integer division truncates each result.
     */
    private final int PADDING_LEFT=TEXT_SIZE_SMALL;
    private final int PADDING_TOP =PADDING_LEFT*10/35;
    private final int PADDING_RIGHT =PADDING_LEFT;
    private final int PADDING_BOTTOM =PADDING_TOP *18/10;

    /**
     * Half the height of the box for each size. With the numbers above this gives (45+12+21)/2 =
     * 39, (49+12+21)/2 = 41 and (54+12+21)/2 = 43.
     */
    private final int RECT_RADIUS_SMALL=(PADDING_LEFT+ PADDING_TOP +PADDING_BOTTOM)/2;
    private final int RECT_RADIUS_NORMAL=(TEXT_SIZE_NORMAL+ PADDING_TOP +PADDING_BOTTOM)/2;
    private final int RECT_RADIUS_BIG=(TEXT_SIZE_BIG+ PADDING_TOP +PADDING_BOTTOM)/2;


    /**
     * Side of the square avatar, equal to the normal text size plus the top and bottom padding.
     * With the numbers above that is 49+12+21 = 82.
     */
    private final int HEAD_WITH=TEXT_SIZE_NORMAL+ PADDING_TOP +PADDING_BOTTOM;

    /**
     * Id of the logged-in user, or null when there is none. drawDanmu outlines the items whose uId
     * matches it.
     */
    private String userId;
    private PlatformBitmapFactory mBitmapFactory;
    /**
     * Fallback avatar reference. It is closed and set to null in stop().
     */
    private CloseableReference<Bitmap> defaultRef;
    private boolean isShowHead;

    public DanmuBackView(Context context) {
        this(context, null);
    }

    public DanmuBackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmuBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The user info is checked for null first, so the view can still be built when no user is
        // logged in.
        if(App.INSTANCE.getUserInfo()!=null){
            userId = App.INSTANCE.getUserInfo().getUid();
        }
        // getSpeed stores the level's speed in defaultSpeed and also returns it. With the default
        // level 2 the value is 5.
        defaultSpeed=(float) getSpeed();
        // Maps the stored percent from 0..100 onto 0.5..1.0. For example 100 gives 0.5+50/100 =
        // 1.0, and 40 gives 0.5+20/100 = 0.7.
        alpha=0.5f+(getAlphaDanmu()*0.5f)/100;
        isShowHead=false;
    }

    float getSpeed(){
        return getSpeedByLevel(getSpeedDanmu());
    }

    /**
     * Writes the chosen speed into defaultSpeed and returns that field. A level outside 0..4 keeps
     * the current speed, for example level 7 while the speed is 5 returns 5.
     */
    private float getSpeedByLevel(int level){
        //速度档位 0~4，档位越高越快，其他值保持当前速度
        switch (level){
            case 0:
                defaultSpeed = 1.0f;
                break;
            case 1:
                defaultSpeed = 2.5f;
                break;
            case 2:
                defaultSpeed = 5;
                break;
            case 3:
                defaultSpeed = 8.75f;
                break;
            case 4:
                defaultSpeed = 12.5f;
                break;
        }
        return defaultSpeed;
    }

    public void setShowHead(){
        this.isShowHead = false;
    }

    /**
     * 立即显示
     */
    public void addDanmuInfo(DanmuInfo d) {
        if(isStop()){
            start();
        }
        this.addDanmuInfo=d;
        danmu_list.add(currentNum,addDanmuInfo);
    }

    /**
     * Empties the source list and restarts picking from index 0. Items already on screen stay in
     * current_danmu_list and keep scrolling until they leave, and they are given a speed of
     * dp2px(10).
     */
    public void clearDanmu() {
        danmu_list.clear();
        currentNum = 0;
        // The on-screen list is iterated through a copy, so the live list is never modified while
        // it is being looped over.
        List<DanmuInfo> temp=new ArrayList<>();
        temp.addAll(current_danmu_list);
        for(DanmuInfo danmuInfo:temp){
            danmuInfo.speed=CommonExtKt.dp2px(this,10);
        }
        isEnoughDanmu=false;
    }

    /**
     * 替换弹幕数据，正在展示的弹幕加速滚出
     */
    public void addDanmuList(List<DanmuInfo> list){
        danmu_list.clear();
        currentNum=0;

        List<DanmuInfo> temp=new ArrayList<>();
        temp.addAll(current_danmu_list);
        for(DanmuInfo danmuInfo:temp){
            danmuInfo.speed=CommonExtKt.dp2px(this,10);
        }

        if(!list.isEmpty()){
            for(DanmuInfo danmuInfo:list){
                danmuInfo.speed=0f;
            }
        }
        danmu_list.addAll(list);
        // Before the first draw() trajectory_count is still 0, so any non-empty list counts as
        // enough. With 5 tracks, 11 or more items are needed.
        if(danmu_list.size()>trajectory_count*2){
            isEnoughDanmu=true;
        }else{
            isEnoughDanmu=false;
        }
    }

    /**
     * 直接返回所有数据加载
     */
    public void setDanmuList(List<DanmuInfo> list){
        if(list==null||list.isEmpty()){
            return;
        }
        if(isSet){
            return;
        }
        isSet=true;
        addDanmuList(list);
    }

    /**
     * Stores the level even when it is out of range, then applies the new per-item speed to every
     * item in the source list, iterating over a copy of it.
     */
    public void changeSpeed(int level) {
        defaultSpeed = getSpeedByLevel(level);
        DanmuBackView.putSpeedDanmu(level);
        List<DanmuInfo> temp=new ArrayList<>(danmu_list);
        for(DanmuInfo danmuInfo:temp){
            setSpeed(danmuInfo);
        }
    }

    public void changeAlpha(float percent) {
        // Uses the same 0.5..1.0 mapping as the constructor. The value is not saved to preferences
        // here.
        this.alpha=0.5f+(percent*0.5f)/100;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the frame loop when the view is attached. run() stops it again at once if there
        // is nothing to show.
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }


    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        }catch (Throwable e){
        }
        try {
            if(state == DanmuState.STOP||state== DanmuState.PAUSE){
                return;
            }
            if(isShowEmpty()){
                return;
            }
            if(!isInit){
                initDanmuToTrajectory();
            }

            if(addDanmuInfo!=null){
                // Forced items go on the spare track, index trajectory_count. An item already
                // placed by initialisation is not added again.
                if(!addDanmuInfo.isShowing){
                    // With setSpeed true the track's count and the search for an item that is not
                    // showing are skipped, and the item at currentNum is taken directly. That is
                    // the index addDanmuInfo inserted at.
                    DanmuInfo danmuInfo=addDanmuToTrajectory(trajectory_count,true);
                    current_danmu_list.add(danmuInfo);
                }
                addDanmuInfo=null;
            }

            /**
             * 所有轨道，处理
             */
            for(int i=0;i<trajectory_list.length;i++){
                //如果该轨道当前没有弹幕，并且不是最后一个空轨道，则添加
                if(i<trajectory_list.length-1&&trajectory_list[i]<=0){
                    DanmuInfo danmuInfo=addDanmuToTrajectory(i,false);
                    if(danmuInfo!=null){
                        danmuInfo.isShowing=true;
                        current_danmu_list.add(danmuInfo);
                    }
                }
            }

            /**
             * 正在滚动中的弹幕
             */
            for(DanmuInfo danmuInfo:current_danmu_list){
                drawDanmu(canvas,danmuInfo);
                //处理加载下一条弹幕
                if(danmuInfo.currentScrollX<=-danmuInfo.text_width+distanceToEnd&&isEnoughDanmu){
                    DanmuInfo addDanmu=addDanmuToTrajectory(danmuInfo.trajectoryNum,false);
                    if(addDanmu!=null){
                        addDanmu.isShowing=true;
                        add_danmu_list.add(addDanmu);
                    }
                }

                //移动到屏幕外
                if(danmuInfo.currentScrollX<=-(danmuInfo.text_width+PADDING_LEFT+ PADDING_RIGHT)){
                    danmuInfo.isShowing=false;
                    remove_danmu_list.add(danmuInfo);
                    trajectory_list[danmuInfo.trajectoryNum] = trajectory_list[danmuInfo.trajectoryNum] - 1;
                    //如果默认状态，并且是本轨道的最后一个
                    if(!isEnoughDanmu){
                        DanmuInfo addDanmu=addDanmuToTrajectory(danmuInfo.trajectoryNum,false);
                        if(addDanmu!=null){
                            addDanmu.isShowing=true;
                            add_danmu_list.add(addDanmu);
                        }
                    }
                }
            }

            // The buffers are applied only after the loop. Removals go first, so an item re-picked
            // in the same frame is not dropped.
            if(remove_danmu_list.size()!=0){
                current_danmu_list.removeAll(remove_danmu_list);
                remove_danmu_list.clear();
            }
            if(add_danmu_list.size()!=0){
                current_danmu_list.addAll(add_danmu_list);
                add_danmu_list.clear();
            }

        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 添加弹幕到轨道
     * @param trajectoryNum 轨道号
     * @param setSpeed 强制加为第一条
     * @return 加入轨道的弹幕，没有可加的则为null
     */
    private DanmuInfo addDanmuToTrajectory(int trajectoryNum,boolean setSpeed) {
        DanmuInfo danmuInfo;
        if(currentNum>=danmu_list.size()){
            currentNum=0;
        }
        if(!setSpeed){
            if(trajectory_list[trajectoryNum] >= 1){
                return null;
            }
            //默认状态只有一条弹幕，则不处理最后空轨道，交给第一条处理
            if ((trajectoryNum == trajectory_list.length - 1) && danmu_list.size() != 1){
                return null;
            }

            while (true){
                if(currentNum>=danmu_list.size()){
                    danmuInfo=null;
                    break;
                }
                if(!danmu_list.get(currentNum).isShowing){
                    danmuInfo=danmu_list.get(currentNum);
                    break;
                }
                currentNum++;
            }

            if(danmuInfo==null){
                return null;
            }
        }else{
            danmuInfo=danmu_list.get(currentNum);
        }

        // Before the tracks are set up, a request for the spare track is moved to track 0.
        if ((trajectoryNum == trajectory_list.length - 1)&&!isInit){
            trajectoryNum = 0;
        }
        danmuInfo.trajectoryNum=trajectoryNum;

        // Starts off-screen at a random offset so items on different tracks do not line up. For a
        // width of 1080 the start x is between 1080 and 1619.
        danmuInfo.currentScrollX =getViewWidth()+(int)(Math.random()*(getViewWidth()/2));


        trajectory_list[danmuInfo.trajectoryNum] = trajectory_list[danmuInfo.trajectoryNum] + 1;


        // Index 5 only occurs as the spare track in the 5-track layout. With 2 tracks the spare
        // index is 2 and uses trajectory_y_3.
        switch (danmuInfo.trajectoryNum){
            case 0:
                danmuInfo.currentScrollY=trajectory_y_1;
                break;
            case 1:
                danmuInfo.currentScrollY=trajectory_y_2;
                break;
            case 2:
                danmuInfo.currentScrollY=trajectory_y_3;
                break;
            case 3:
                danmuInfo.currentScrollY=trajectory_y_4;
                break;
            case 4:
                danmuInfo.currentScrollY=trajectory_y_5;
                break;
            case 5:
                danmuInfo.currentScrollY=trajectory_y_6;
                break;
        }

        // Moves past the item that was used, so the next search starts after it.
        currentNum++;
        return danmuInfo;
    }

    /**
     * 画弹幕
     */
    private void drawDanmu(Canvas canvas, DanmuInfo danmuInfo) {
        // The paint is created once, from the first item drawn. Text size, colour and alpha are
        // updated per item.
        if(textPaint==null){
            textPaint=getTextPaint(danmuInfo);
        }
        textPaint.setTextSize(getTextSize(danmuInfo));

        textPaint.setAlpha((int) (alpha*255));
        textPaint.setColor(getTextColor(danmuInfo));

        //画背景圆角
        Paint paint =new Paint();
        paint.setAntiAlias(true);
        if (isShowHead) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setAlpha((int) (alpha*153));
            // The box begins left of the text, leaving room for the avatar, and spans from
            // textSize+PADDING_TOP above the baseline to PADDING_BOTTOM below it.
            canvas.drawRoundRect(new RectF(danmuInfo.currentScrollX - HEAD_WITH - PADDING_LEFT/2, danmuInfo.currentScrollY - getTextSize(danmuInfo) - PADDING_TOP, danmuInfo.currentScrollX + danmuInfo.text_width + PADDING_RIGHT, danmuInfo.currentScrollY + PADDING_BOTTOM), getRectRadius(danmuInfo), getRectRadius(danmuInfo), paint);

        } else {
            textPaint.setShadowLayer(10,0,0, Color.argb((int) (alpha*238),0,0,0));
        }
        //自己发的弹幕加边框
        if(!isShowHead&&!TextUtils.isEmpty(userId)&&userId.equals(danmuInfo.uId)){
            // The outline box goes from x-PADDING_LEFT to x+text_width+PADDING_RIGHT. For x=500,
            // text 300, size 49 and baseline 180, that is 455..845 across and 119..201 down.
            paint =new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#ffffff"));
            paint.setAlpha((int) (alpha*255));
            int stroke = 4;
            paint.setStrokeWidth(stroke);
            paint.setShadowLayer(10,0,0, Color.argb((int) (alpha*238),0,0,0));
            canvas.drawRoundRect(new RectF(danmuInfo.currentScrollX - PADDING_LEFT, danmuInfo.currentScrollY - getTextSize(danmuInfo) - PADDING_TOP, danmuInfo.currentScrollX + danmuInfo.text_width + PADDING_RIGHT, danmuInfo.currentScrollY + PADDING_BOTTOM), getRectRadius(danmuInfo), getRectRadius(danmuInfo), paint);
        }

        //测量文字
        if(danmuInfo.text_width==0){
            if(danmuInfo.msg==null){
                danmuInfo.msg="";
            }
            Rect rect=new Rect();
            textPaint.getTextBounds(danmuInfo.msg,0,danmuInfo.msg.length(),rect);
            danmuInfo.text_width=rect.width();
            danmuInfo.text_height=rect.height();
        }
        // The computed speed is stored in the item. If setSpeed still leaves it at 0, for example
        // when defaultSpeed is 0, defaultSpeed is copied in directly.
        if(danmuInfo.speed==0){
            setSpeed(danmuInfo);
        }
        if(danmuInfo.speed==0){
            danmuInfo.speed = defaultSpeed;
        }
        // In HOLD the frames keep being drawn but the items stay where they are. The new x is
        // truncated to an int, so speed 2.5 moves 500 to 497.
        if (state != DanmuState.HOLD){
            danmuInfo.currentScrollX = (int) (danmuInfo.currentScrollX - defaultSpeed);
        }
        // Alpha is set again because setColor above replaced the paint's alpha with the colour's
        // own alpha.
        textPaint.setAlpha((int) (alpha*255));
        //画文字
        canvas.drawText(danmuInfo.msg, danmuInfo.currentScrollX, danmuInfo.currentScrollY, textPaint);
        //画头像
        if(isShowHead){
            boolean hasBitmap=false;
            // A cached reference is only used while it is still valid. A closed or missing one
            // falls through to the fetch branch.
            try {
                //循环引用队列和本地队列都没有
                if(!circleBitmapMap.containsKey("")||circleBitmapMap.get("")==null||!circleBitmapMap.get("").isValid()) {
                    hasBitmap=false;
                }else{
                    hasBitmap=true;
                }
            }catch (Throwable e){
                e.printStackTrace();
                hasBitmap=false;
            }
            if(hasBitmap){
                try {
                    CloseableReference<Bitmap> ref=circleBitmapMap.get("");
                    Bitmap bitmap;
                    if(ref!=null&&ref.isValid()&&(bitmap=ref.get())!=null){
                        paint.setAlpha((int) (alpha*255));
                        canvas.drawBitmap(bitmap, (float) danmuInfo.currentScrollX - HEAD_WITH - PADDING_LEFT / 2, danmuInfo.currentScrollY - getTextSize(danmuInfo) - PADDING_TOP, paint);
                    }else{
                        hasBitmap=false;
                    }
                    if(!hasBitmap){
                        getDefaultRoundedCornerBitmap(danmuInfo);
                        if(defaultRef!=null&&defaultRef.isValid()){
                            Bitmap defaultBitmap=defaultRef.get();
                            if(defaultBitmap!=null){
                                paint.setAlpha((int) (alpha*255));
                                canvas.drawBitmap(defaultBitmap, (float) danmuInfo.currentScrollX - HEAD_WITH - PADDING_LEFT / 2, danmuInfo.currentScrollY - getTextSize(danmuInfo) - PADDING_TOP, paint);
                            }
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }else{
                //如果本地队列找到本张画，并且下载中。则不重复下载
                if(bitmapStatusMap.containsKey("")&&bitmapStatusMap.get("")){
                    return;
                }
                bitmapStatusMap.put("",true);

                // Asks for a static image scaled to the HEAD_WITH square from the small image
                // cache. Results are delivered on the UI thread, so both maps are only changed on
                // the main thread.
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(""))
                        .setImageDecodeOptions(ImageDecodeOptions
                                                       .newBuilder()
                                                       .setForceStaticImage(true)
                                                       .build())
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .setResizeOptions(new ResizeOptions(HEAD_WITH, HEAD_WITH))
                        .build();
                DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, "");
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        KLog.e(bitmap==null);
                        // The rounded copy is stored in the map, which then owns it. If rounding
                        // fails, the fallback reference is stored when it is valid.
                        CloseableReference<Bitmap> ref = getRoundedCornerBitmap(bitmap,danmuInfo);
                        if(ref!=null&&ref.isValid()){
                            circleBitmapMap.put("",ref);
                        }else{
                            getDefaultRoundedCornerBitmap(danmuInfo);
                            if(defaultRef!=null&&defaultRef.isValid()){
                                circleBitmapMap.put("",defaultRef);
                            }
                        }
                        bitmapStatusMap.put("",false);
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                        // The in-progress flag is cleared so that a later frame can try the fetch
                        // again.
                        bitmapStatusMap.put("",false);
                        getDefaultRoundedCornerBitmap(danmuInfo);
                        if(defaultRef!=null&&defaultRef.isValid()){
                            circleBitmapMap.put("",defaultRef);
                        }
                    }
                }, UiThreadImmediateExecutorService.getInstance());
            }
        }
    }

    /**
     * On screens whose shorter side is under 700 px the speed is used as is. Otherwise the speed
     * is half of defaultSpeed passed through dp2px.
     */
    private void setSpeed(DanmuInfo danmuInfo) {
        //按屏幕宽度区分终端
        if(getDisplayWidth()<700){
            danmuInfo.speed = defaultSpeed;
        }else{
            danmuInfo.speed = CommonExtKt.dp2px(this,defaultSpeed/2);
        }
    }

    /**
     * 初始化轨道并放入首批弹幕
     */
    private void initDanmuToTrajectory(){
        int height;
        // In full screen the track y values come from the longer screen side whatever the
        // orientation, and the track count is 5 in both branches.
        if(isFullScreen){
            height=getDisplayHeight();
            if(getDisplayWidth()>1000){
                trajectory_count=5;
            }else{
                trajectory_count=5;
            }
        }else{
            height=getViewHeight();
            // The track count depends on the height-to-width ratio. For example a 600x1080 view
            // has a ratio of about 0.56 and gets 2 tracks, and 1080x1200 gets 3.
            float a = (float) height/ getViewWidth();
            if(a>1.3f){
                trajectory_count=5;
            }else if(a>1){
                trajectory_count=3;
            }else{
                trajectory_count=2;
            }
        }
        trajectory_list=new int[trajectory_count+1];
        // Tracks are spaced one thirteenth of the height apart. For a height of 2340 the baselines
        // are 180, 360 and so on up to 1080.
        trajectory_y_1=height/13;
        trajectory_y_2=trajectory_y_1*2;
        trajectory_y_3=trajectory_y_1*3;
        trajectory_y_4=trajectory_y_1*4;
        trajectory_y_5=trajectory_y_1*5;
        trajectory_y_6=trajectory_y_1*6;

        distanceToEnd=(int) (getWidth()*0.3);

        // Item i goes on track i until every track has one item or the list runs out. For 5 tracks
        // and 12 items, items 0..4 are placed and currentNum ends at 5, so picking continues from
        // there.
        for(currentNum=0;current_danmu_list.size()<trajectory_count&&currentNum<danmu_list.size();currentNum++){
            DanmuInfo add_danmu=danmu_list.get(currentNum);
            add_danmu.trajectoryNum=currentNum;
            add_danmu.currentScrollX = getViewWidth()+(int)(Math.random()*(getViewWidth()/2));
            add_danmu.isShowing=true;
            current_danmu_list.add(add_danmu);
            trajectory_list[currentNum] = trajectory_list[currentNum] + 1;
            switch (currentNum){
                case 0:
                    add_danmu.currentScrollY=trajectory_y_1;
                    break;
                case 1:
                    add_danmu.currentScrollY=trajectory_y_2;
                    break;
                case 2:
                    add_danmu.currentScrollY=trajectory_y_3;
                    break;
                case 3:
                    add_danmu.currentScrollY=trajectory_y_4;
                    break;
                case 4:
                    add_danmu.currentScrollY=trajectory_y_5;
                    break;
            }
        }
        isInit=true;
    }

    @Override
    public void run() {
        if (getContext() == null){
            return;
        }
        // When the activity is finishing the loop ends without a repost, and the state is left as
        // it was.
        if (getContext() instanceof Activity && ((Activity)getContext()).isFinishing()){
            return;
        }
        // stop() also clears the lists, so the view stops once it runs out of items or the show
        // preference is turned off.
        if (!isShowDanmu() || state == DanmuState.STOP || isShowEmpty()) {
            stop();
        } else {
            // PAUSE ends the chain here. HOLD keeps reposting so the screen is still drawn while
            // the items stay still.
            if (state != DanmuState.PAUSE) {
                invalidate();
                postDelayed(this, 10 );
            }
        }
    }

    public void start() {
        // Has no effect while RUNNING. From STOP, PAUSE or HOLD it sets RUNNING and posts one new
        // run().
        if(!isRunning()){
            if(!isShowDanmu()){
                return;
            }
            state = DanmuState.RUNNING;
            post(this);
        }
    }

    public void hold(){
        state = DanmuState.HOLD;
    }

    public boolean isPause(){
        return (state == DanmuState.PAUSE);
    }

    public boolean isRunning(){
        return (state == DanmuState.RUNNING);
    }


    public boolean isHold(){
        return (state == DanmuState.HOLD);
    }

    public boolean isStop(){
        return (state == DanmuState.STOP);
    }

    public void pause() {
        // invalidate() redraws the view, and draw() skips the items while paused. The removed
        // callbacks stop the frame loop.
        state = DanmuState.PAUSE;
        invalidate();
        removeCallbacks(this);
    }

    public void stop() {
        // Full reset: the next list is accepted, the tracks are rebuilt on the next draw, and
        // every valid cached bitmap reference is closed before the maps are cleared.
        isSet=false;
        state = DanmuState.STOP;
        isInit=false;
        danmu_list.clear();
        current_danmu_list.clear();
        currentNum=0;
        if(circleBitmapMap!=null&&!circleBitmapMap.isEmpty()){
            for(CloseableReference<Bitmap> ref:circleBitmapMap.values()){
                if(ref!=null&&ref.isValid()){
                    ref.close();
                }
            }
            circleBitmapMap.clear();
        }
        bitmapStatusMap.clear();
        if(defaultRef!=null&&defaultRef.isValid()){
            defaultRef.close();
        }
        defaultRef=null;

        invalidate();
        removeCallbacks(this);
    }

    /**
     * Returns the shorter screen side, so values based on it do not change when the device is
     * rotated.
     */
    private int getDisplayWidth(){
        int width=getResources().getDisplayMetrics().widthPixels;
        int height=getResources().getDisplayMetrics().heightPixels;
        return Math.min(width,height);
    }

    private int getDisplayHeight(){
        int width=getResources().getDisplayMetrics().widthPixels;
        int height=getResources().getDisplayMetrics().heightPixels;
        return Math.max(width,height);
    }

    private int getViewWidth(){
        if(isFullScreen){
            return getResources().getDisplayMetrics().widthPixels;
        }else{
            return getWidth();
        }
    }

    private int getViewHeight(){
        if(isFullScreen){
            return getResources().getDisplayMetrics().heightPixels;
        }else{
            return getHeight();
        }
    }


    //弹幕列表为空
    private boolean isShowEmpty() {
        // In full-screen mode the view is only empty once the items still on screen have scrolled
        // out as well.
        if(isFullScreen){
            return (danmu_list.isEmpty()&&current_danmu_list.isEmpty());
        }else{
            return danmu_list.isEmpty();
        }
    }

    private int getRectRadius(DanmuInfo danmuInfo){
        int radius;
        // size_type 1 is small and 3 is big. Any other value, 0 included, uses the normal size.
        if(danmuInfo.size_type==1){
            radius=RECT_RADIUS_SMALL;
        }else if(danmuInfo.size_type==3){
            radius=RECT_RADIUS_BIG;
        }else{
            radius=RECT_RADIUS_NORMAL;
        }
        return radius;
    }

    private int getTextColor(DanmuInfo danmuInfo){
        int textColor=Color.WHITE;
        String color = danmuInfo.fontColor;
        if (!TextUtils.isEmpty(color)) {
            try {
                // Colours without a leading # get one added, so "ff0000" becomes "#ff0000". A
                // value that does not parse leaves the text white.
                if (!color.startsWith("#"))
                    color = '#' + color;
                textColor=Color.parseColor(color);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return textColor;
    }

    private int getTextSize(DanmuInfo danmuInfo){
        int textSize=TEXT_SIZE_NORMAL;

        if(danmuInfo.size_type==1){
            textSize=TEXT_SIZE_SMALL;
        }else if(danmuInfo.size_type==3){
            textSize=TEXT_SIZE_BIG;
        }

        return textSize;
    }

    private TextPaint getTextPaint(DanmuInfo danmuInfo){
        TextPaint paint=new TextPaint();
        paint.setAntiAlias(true);

        paint.setTextSize(getTextSize(danmuInfo));
        paint.setColor(getTextColor(danmuInfo));

        return paint;
    }

    /**
     * Creates the Fresco bitmap factory if it is not set yet. It does not create or replace
     * defaultRef.
     */
    public void getDefaultRoundedCornerBitmap(DanmuInfo danmuInfo){
        if (mBitmapFactory == null) {
            mBitmapFactory = Fresco.getImagePipelineFactory().getPlatformBitmapFactory();
        }
        if(defaultRef!=null){
            defaultRef.isValid();
        }
    }

    /*
     * 获取圆形头像，VIP加描边
     * */
    public CloseableReference<Bitmap> getRoundedCornerBitmap(Bitmap bitmap,DanmuInfo danmuInfo){
        try {
            if (mBitmapFactory == null) {
                mBitmapFactory = Fresco.getImagePipelineFactory().getPlatformBitmapFactory();
            }
            if(bitmap==null){
                return null;
            }
            int _width = bitmap.getWidth();//获取位图的宽
            int _height = bitmap.getHeight();//获取位图的高
            Matrix matrix = new Matrix();
            // Scales the whole image to the HEAD_WITH square. For a 200x200 image and a side of
            // 82, both factors are 0.41.
            matrix.postScale((HEAD_WITH+0f) / _width, (HEAD_WITH+0f) / _height);
            CloseableReference<Bitmap> sourceBitmap = mBitmapFactory.createBitmap(bitmap, 0, 0, _width, _height, matrix, true);

            float radius=HEAD_WITH/2;
            CloseableReference<Bitmap> vipBitmap = mBitmapFactory.createBitmap(HEAD_WITH, HEAD_WITH,  Bitmap.Config.ARGB_8888);
            if(vipBitmap.isValid()){
                Bitmap vipBitmapBitmap=vipBitmap.get();
                Canvas canvas = new Canvas(vipBitmapBitmap);
                int color= Color.parseColor("#ffc323");
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, HEAD_WITH, HEAD_WITH);
                final Rect rectF = new Rect(0, 0, HEAD_WITH, HEAD_WITH);
                final RectF rectSF = new RectF(0, 0, HEAD_WITH+0f, HEAD_WITH+0f);
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                // A rounded square with a radius of half its side is a circle. Drawing the source
                // with SRC_IN then keeps only the source pixels inside that circle.
                canvas.drawRoundRect(rectSF, radius, radius, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                if(sourceBitmap.isValid()){
                    canvas.drawBitmap(sourceBitmap.get(), rect, rectF, paint);
                    sourceBitmap.close();
                }
                if(danmuInfo.isVIP>0){
                    Paint strokePaint = new Paint();
                    strokePaint.setAntiAlias(true);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(color);
                    int stroke=CommonExtKt.dp2px(this,1);
                    strokePaint.setStrokeWidth(stroke);
                    // The outline circle is inset by its stroke width, which is one dp passed
                    // through dp2px, so it stays inside the bitmap.
                    canvas.drawCircle(HEAD_WITH/2, HEAD_WITH/2,HEAD_WITH/2-stroke, strokePaint);
                }
                return vipBitmap;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }


    public static boolean isShowDanmu(){
        // Defaults to true. Stored values are read from the application-wide preferences, so every
        // instance shares them.
        return PreferenceUtil.getBoolean("showdanmu",true,App.INSTANCE);
    }
    public static void putShowDanmu(boolean b){
        PreferenceUtil.putBoolean("showdanmu",b,App.INSTANCE);
    }

    public static int getSpeedDanmu(){
        // Defaults to level 2, which getSpeedByLevel maps to a speed of 5.
        return PreferenceUtil.getInt("speeddanmulevel",2,App.INSTANCE);
    }
    public static void putSpeedDanmu(int level){
        PreferenceUtil.putInt("speeddanmulevel",level,App.INSTANCE);
    }
    public static int getAlphaDanmu(){
        // Defaults to 100 percent, which gives an alpha factor of 1.0.
        return PreferenceUtil.getInt("alphadanmu",100,App.INSTANCE);
    }
    public static void putAlphaDanmu(int alpha){
        PreferenceUtil.putInt("alphadanmu",alpha,App.INSTANCE);
    }


}
