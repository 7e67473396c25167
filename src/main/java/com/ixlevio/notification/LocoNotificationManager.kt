/*
 * Holds the application context for code that has none; getContext throws
 * UninitializedPropertyAccessException until init runs.
 */
package com.ixlevio.notification

import android.content.Context

object LocoNotificationManager {

    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun getContext(): Context = appContext
}
