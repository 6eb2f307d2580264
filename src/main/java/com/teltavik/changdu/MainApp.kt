package com.teltavik.changdu

import android.app.Application

class MainApp : Application() {


    /**
     * Only the base Application setup runs here, and super.onCreate() must stay.
     */
    override fun onCreate() {
        super.onCreate()
    }


}
