package com.bravoro.helper.tthree.ad;

/**
 * 奖励视频、插屏广告 关闭事件总线
 * 关闭后继续后面的操作
 */
public class ADCloseEvent {
}
