/*
 * Stores the process's Application in a static field during onCreate so getContext can hand it out
 * as a Context; before onCreate runs, getContext returns null.
 */
package cn.norrovia.base;

import android.app.Application;
import android.content.Context;

/**
 * 游戏进程的Application,保存自身供各模块取得Context
 */
public class ULApplication extends Application {
    private static ULApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
