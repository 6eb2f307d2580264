package com.teltavik.changdu

import android.app.Application
import unnamed.ActivityStack

class MainApp : Application() {


    /**
     * Only the base Application setup runs here, and super.onCreate() must stay.
     */
    override fun onCreate() {
        super.onCreate()
        // Slide back finds the page below the current one through this stack.
        ActivityStack.register(this)
    }


}
