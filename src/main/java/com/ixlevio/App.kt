/*
 * Hands the application to LocoNotificationManager at process start, before any code calls
 * getContext.
 */
package com.ixlevio

import android.app.Application
import com.ixlevio.notification.LocoNotificationManager

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        LocoNotificationManager.init(this)
    }
}
