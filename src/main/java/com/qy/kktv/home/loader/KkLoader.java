/*
 * Declares start, the single entry point that turns params into a result.
 */
package com.qy.kktv.home.loader;

/**
 * 网络请求抽象类
 */

public abstract class KkLoader<Params, Result> {

    public abstract Result start(Params... params);

}
