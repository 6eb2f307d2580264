package com.belnevio.reader.lib.model;

/**
 * 任务结束事件
 */
public class TaskEndArgs {
}
