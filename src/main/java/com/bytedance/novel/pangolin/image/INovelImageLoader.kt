/*
 * Loads the image at url into imageView; implementations decide how.
 */
package com.bytedance.novel.pangolin.image

import android.widget.ImageView

interface INovelImageLoader {
    fun loadImage(url: String, imageView: ImageView)
}
