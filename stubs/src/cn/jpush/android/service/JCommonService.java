// Stand-in for the JPush (cn.jpush.android) common service that apps subclass. A plain stand-in, not the real
// SDK: a Service that does nothing and cannot be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
