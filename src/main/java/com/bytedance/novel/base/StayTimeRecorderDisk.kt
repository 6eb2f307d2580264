/*
 * Serialized holder with a single nullable map, null until something assigns it.
 */
package com.bytedance.novel.base

/**
 * What StayTimeRecorder keeps on disk: seconds read per date (yyyy-MM-dd).
 */
class StayTimeRecorderDisk {
    var recorder: HashMap<String, Int>? = null
}
