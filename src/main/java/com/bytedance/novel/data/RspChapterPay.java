package com.bytedance.novel.data;

/**
 * The answer to buying one chapter; code "0" means it was bought.
 * Its fields are PayResponseData's.
 */
public class RspChapterPay extends PayResponseData {
}
