/*
 * Filled by HttpUtility; result stays null whenever no body was read, even when state is set.
 */
package com.zennolio.gamesdk.net.net;

/**
 * 一次HTTP请求的结果：state 为 HTTP 状态码（没有应答时为 0），result 为应答内容
 */
public class HttpCallResult {
    public int state;
    public String result;
}
