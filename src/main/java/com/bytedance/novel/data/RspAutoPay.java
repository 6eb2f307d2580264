package com.bytedance.novel.data;

/**
 * The answer to an auto-pay purchase; code "0" means it was bought.
 * Its fields are PayResponseData's.
 */
public class RspAutoPay extends PayResponseData {
}
