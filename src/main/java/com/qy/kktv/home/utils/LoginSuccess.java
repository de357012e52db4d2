package com.qy.kktv.home.utils;

/**
 * RxBus event: the QR login finished.
 */
public class LoginSuccess {
}
