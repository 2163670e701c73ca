/*
 * Runs the guide screen's startup work in GlobalScope coroutines, which outlive the ViewModel;
 * both methods end by initializing the cache.
 */
package com.daltavex.allfree.ui.launch.viewmodel

import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ui.launch.repository.GuideActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @feature:程序引导页Act的ViewMOdel
 */
class GuideActViewModel(val repo: GuideActRepository):BaseViewModel(){
    /**
     *  @feature:开启一个全局协程获取配置
     */
     fun getConfig(){
        GlobalScope.launch {
            val rt = repo.getConfig()
            // Config is saved and used for paths only when status is 0 and data is present;
            // otherwise just the cache is initialized.
            if(rt!=null&&rt.status ==0&&rt.data!=null)
            {
                repo.saveConfigToDb(rt.data!!)
                Api.getAllPath(rt.data!!)
            }
            repo.initACache()
        }
    }

    /**
     * 获取配置并初始化path(获取用户信息)
     */
    fun getConfigAndInitPath(callback:(()->Unit)){
        GlobalScope.launch {
            //登录用户信息
            val bean = repo.getUserBeanByDb()
            //获取配置并初始化path
            repo.getConfigAndInitPath()
            repo.initACache()
            // The user update and callback run on the main thread, after config and cache work
            // finish.
            withContext(Dispatchers.Main){
                if(bean!=null)App.INSTANCE.dataUserBean.value=bean
                callback()
            }
        }
    }
}
