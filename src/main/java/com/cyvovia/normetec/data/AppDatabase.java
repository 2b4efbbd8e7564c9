package com.cyvovia.normetec.data;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import app.content.AppExecutors;
import app.content.source.ExplanationSource;
import app.content.source.IdiomSource;
import app.content.source.QuestionSource;

/**
 * 下载来的成语数据库 chengyu.db（FileUtil.getDatabasePath2() 指的就是这个文件）
 */
public abstract class AppDatabase extends RoomDatabase {

    public static AppDatabase instance;

    // 数据表的 dao
    public abstract IdiomSource idiomDao();

    public abstract ExplanationSource explanationDao();

    public abstract QuestionSource questionDao();

    // 获得静态实例；文件在第一次查询时才打开
    public static AppDatabase getInstance(Context context, AppExecutors executors) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context, AppDatabase.class, "chengyu.db").build();
                }
            }
        }
        return instance;
    }
}
