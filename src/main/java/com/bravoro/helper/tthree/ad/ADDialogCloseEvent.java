package com.bravoro.helper.tthree.ad;

/*
    弹窗广告 关闭事件总线
  */
public class ADDialogCloseEvent {
}
