package com.xixizhudai.xixijinrong.bean.kt;

/**
 * Reply of MyApi.bindSocketId; no screen reads its content.
 */
public class BindSocketIdBeanKT {
}
