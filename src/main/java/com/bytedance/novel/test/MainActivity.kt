/*
 * Fills the activity's content with the fragment from NovelFacade.createFragment.
 */
package com.bytedance.novel.test

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import unnamed.NovelFacade

/**
 * The home screen: the novel channel page.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After recreation the fragment manager restores the fragment, so
        // a second copy is not added.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, NovelFacade.createFragment())
                .commit()
        }
    }
}
