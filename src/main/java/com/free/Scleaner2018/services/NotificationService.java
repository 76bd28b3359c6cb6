/*
 * For each intent it handles, scans the app caches on the service's worker thread and sums the
 * cache of apps not marked ignored. It shows a notification with that total only when the total is
 * above zero. Otherwise it only logs.
 */
package com.free.Scleaner2018.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.free.Scleaner2018.classes.AppInfo;
import com.free.Scleaner2018.classes.Notifications;
import com.free.Scleaner2018.classes.Permissions;
import com.free.Scleaner2018.classes.Utils;
import com.free.Scleaner2018.classes.Vars;

import java.util.List;

public class NotificationService extends IntentService {

    public NotificationService() {
		super("NotificationService");
	}

    // 当startService()被调用时，OnCreate()被调用去创建工作线程，然后onStart()被调用来处理事件。一旦事件被处理，工作线程会sttoSelf(),
	//      service在此时会自动停止。NotificationService 就是这种机制
	@Override
    protected void onHandleIntent(Intent intent) {
		// The publisher is null because no progress is shown here.
		List<AppInfo> apps = Utils.calculateAppsCache(this, null);
		if(apps == null) {
			Log.e(Vars.TAG, "NotificationService: can't calculate apps cache.");
			return;
		}

		long cacheSize = 0;
		// Checked once before the loop; it decides whether each app adds getTotalCacheSize() or
		// only externalCacheSize.
		boolean canCleanInternalCache = Permissions.canCleanInternalCache(this);
		for (AppInfo appInfo : apps) {
            if (!appInfo.ignored) {
                cacheSize +=
                        canCleanInternalCache ? appInfo.getTotalCacheSize() : appInfo.externalCacheSize;
            }
        }

        if(cacheSize > 0) {
			Notifications.showNotification(this, cacheSize);
		} else {
			Log.i(Vars.TAG, "NotificationService: there is no need to show notification, cache is empty.");
		}
		
	}
}
