/*
 * Extension functions load a URL into a SimpleDraweeView through Fresco. The two shorter overloads
 * fill in defaults and forward to the full one. The full one builds an ImageRequest with optional
 * static decoding, forced rotation and resize options. It wraps that request in a controller that
 * may reuse the view's current one, and reports the outcome through an optional OnUpdateImageView.
 */
package com.daltavex.allfree.ext.view

import android.graphics.drawable.Animatable
import android.net.Uri

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.daltavex.allfree.ext.dp2px

/**
 * 以默认宽高 200x200 加载图像
 */
fun SimpleDraweeView.setHttpUrl(url:String){
    setHttpUrl(url, 200, 200)
}

/**
 * 以非 dp 的宽高、不旋转的方式加载图像
 */
fun SimpleDraweeView.setHttpUrl(url:String,
                                width:Int = 200,
                                height:Int = 200,
                                callback: OnUpdateImageView? = null,
                                isStatic:Boolean = false){
    // Arguments are reordered here because the full overload takes isStatic before callback; isDp
    // is fixed to false and rotation stays at its default 0.
    setHttpUrl(url, width, height, false, isStatic, callback)
}

/**
 * kotlin SimpleDraweeView扩展方法，用于封装方法加载图像
 *
 *
 * url : String 图片链接地址
 * width : Int 图像宽度
 * height : Int 图像高度
 * isDp : Boolean 图像宽高是否是dp
 * isStatic : Boolean 图像是否只解码第一帧
 * callback : OnUpdateImageView? 加载结果回调
 * rotatangle : Int 大于0时强制旋转的角度
 */
fun SimpleDraweeView.setHttpUrl(url:String,
                                width:Int = 200,
                                height:Int = 200,
                                isDp:Boolean = false,
                                isStatic:Boolean = false,
                                callback: OnUpdateImageView? = null,
                                rotatangle: Int = 0){
    val builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
    // Forcing a static image decodes only the first frame, which matches
    // setAutoPlayAnimations(!isStatic) below so static loads never animate.
    if(isStatic){
        val decodeOption = ImageDecodeOptions.newBuilder()
                .setForceStaticImage(true)
                .build()
        builder.imageDecodeOptions = decodeOption
    }
    // Only a positive angle forces rotation; 0 or a negative value leaves the builder's own
    // rotation options untouched.
    if(rotatangle > 0){
        val options = RotationOptions.forceRotation(rotatangle)
        builder.rotationOptions = options
    }

    // With isDp false the given numbers pass to ResizeOptions unchanged as pixels; otherwise each
    // goes through dp2px first.
    val wi = if(isDp) dp2px(width)  else width
    val he = if(isDp) dp2px(height) else height

    // ResizeOptions lets Fresco decode toward wi x he instead of full size, and the request uses
    // the SMALL cache choice.
    val request = builder.setResizeOptions(
                            ResizeOptions(wi,
                                          he))
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .build()
    // Passing the view's current controller as the old one lets Fresco reuse it instead of
    // building a fresh one on every call.
    val draweeController = Fresco.newDraweeControllerBuilder()
            .setAutoPlayAnimations(!isStatic)
            .setImageRequest(request)
            .setOldController(controller)
            .setControllerListener(object : BaseControllerListener<ImageInfo>(){
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    super.onFinalImageSet(id, imageInfo, animatable)
                    // A null imageInfo ends here, so the callback is not called at all in that
                    // case.
                    if(imageInfo == null){
                        return
                    }
                    callback?.run {
                        update(imageInfo.width, imageInfo.height, true)
                    }
                }

                override fun onFailure(id: String?, throwable: Throwable?) {
                    super.onFailure(id, throwable)
                    callback?.run {
                        // Failure always reports a fixed 200x200 with false, whatever size was
                        // requested.
                        update(200, 200, false)
                    }
                }
            })
            .build()
    // Assigning the controller to the view is what starts the load and attaches the listener
    // above.
    controller = draweeController
}
