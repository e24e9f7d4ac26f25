/*
 * Declares the schema of the local SQLite file happytao.db, with its table names, column names and
 * the four create statements run when the file is first created. One shared instance is handed out
 * by getInstance, and the static methods in Helper use it to open readable or writable databases.
 * Queries and ContentValues keys in Helper are built from these column constants, so they match
 * the create statements.
 */
package com.vellezo.happytao.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库关联父类
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    public static final String DATABASE_NAME = "happytao.db";// 本地数据库名称

    public static final int DATABASE_VERSION = 1;// 本地数据库版本号

    public static final String SHOPPING_TABLE = "shopping";
    public static final String HOME_GOODS_TABLE = "home_goods";
    public static final String HOME_ANNOUNCED_GOODS_TABLE = "home_announced_goods";
    public static final String USER_TABLE = "User_Table";

    /**
     * Every shopping column, price, number and total included, is varchar text, so callers write
     * and read numbers as strings; getQuery_Goods parses number back with Integer.valueOf.
     */
    public final String DATABASE_CREATE_SHOPPING = "create table if not exists " + SHOPPING_TABLE +
            " (_id integer primary key autoincrement, goodsname varchar(50), goods_id varchar(30), price varchar(7), number varchar(7), total varchar(7), yu varchar(7), bool varchar(1), imgurl varchar(2000));";

    public final String DATABASE_CREATE_USER = "create table if not exists " + USER_TABLE +
            " (_id integer primary key autoincrement, USERNAME varchar(20), PASSWORD varchar(20), USERID varchar(24), BALANCE varchar(8), STATE varchar(4));";

    public final String DATABASE_CREATE_MAIN_HOME_GOODS = "create table if not exists " + HOME_GOODS_TABLE +
            " (_id integer primary key autoincrement, goods_id varchar(24), bool varchar(2));";

    public final String DATABASE_CREATE_MAIN_ANNOUNCED_GOODS = "create table if not exists " + HOME_ANNOUNCED_GOODS_TABLE +
            " (_id integer primary key autoincrement, goods_id varchar(24), bool varchar(2));";

    public static final String KEY_ID = "_id";
    public static final String KEY_GOODSNAME = "goodsname";
    public static final String KEY_GOODSID = "goods_id";
    public static final String KEY_IMGURL = "imgurl";
    public static final String KEY_PRICE = "price";
    public static final String KEY_NUMBER = "number";
    /**
     * The constant name differs from its column: KEY_AND holds the column name total.
     */
    public static final String KEY_AND = "total";
    public static final String KEY_YU = "yu";
    public static final String KEY_BOOL = "bool";

    public static final String KEY_USERNAME = "USERNAME";
    public static final String KEY_PASSWORD = "PASSWORD";
    public static final String KEY_USERID = "USERID";
    public static final String KEY_BALANCE = "BALANCE";
    public static final String KEY_STATE = "STATE";

    public static DBHelper helper = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call and keeps that first Context, so later calls get the
     * same helper whatever Context they pass; static synchronized stops two threads from each
     * building one.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // synchronized关键字锁定静态方法
        if (helper == null) {
            helper = new DBHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate when the database is first created, so these tables are
        // built then; the if-not-exists clause makes a repeated create harmless.
        db.execSQL(DATABASE_CREATE_USER);
        db.execSQL(DATABASE_CREATE_SHOPPING);
        db.execSQL(DATABASE_CREATE_MAIN_HOME_GOODS);
        db.execSQL(DATABASE_CREATE_MAIN_ANNOUNCED_GOODS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
