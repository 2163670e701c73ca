/*
 * Declares the app's own subclass of JPush's JCommonService, adding no behavior.
 */
package com.daltavex.allfree.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
