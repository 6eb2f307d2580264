/*
 * Receives a DataSource's answer; DefaultDataSource calls it before request returns.
 */
package com.bytedance.novel.data.source

interface DataCallback {
    fun onDataResponse(data: DataResponse)
}
