/*
 * Static helpers that read and write the tables declared by DBHelper: the logged-in user row in
 * User_Table, the shopping cart rows, and the two per-tab home goods tables. Each method fetches
 * the shared DBHelper, opens a database, runs one statement or query, and closes that database in
 * finally or by try-with-resources. Clearing a table deletes its rows and then revertSeq resets
 * its sqlite_sequence counter, so the next insert gets _id 1. setLoginUpdata depends on that
 * reset: the user row it inserts becomes _id 1, the row setUpdate_JB updates. Most errors are
 * caught and printed, and the method then returns false, 0, null or nothing.
 */
package com.vellezo.happytao.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vellezo.happytao.model.bean.GoodsBean;
import com.vellezo.happytao.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static; the Context is used only to reach the shared DBHelper.
 */
public class Helper {
    /**
     * ====================================sql_sampling_logic===============================================
     */

    private static List<GoodsBean> list = null;


    /**
     * 操作User_Table表,更新当前账户余额
     *
     * @param context
     * @param balance 充值后的余额
     */
    public static boolean setUpdate_JB(Context context, String balance) {
        boolean bool = false;
        // The database is opened outside the try, so a failure to open propagates to the caller
        // instead of returning false.
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_BALANCE, balance);

            // Only the row with _id 1 is touched; with no user row stored, zero rows change and
            // the method returns false.
            long effectnum = db.update(DBHelper.USER_TABLE, values, "_id=?", new String[]{"1"});
            if (effectnum > 0) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return bool;
    }

    /**
     * 操作User_Table表,登录后用户信息写入本地
     *
     * @param context
     * @param user
     * @param ps
     * @param jb
     * @param userid
     */

    public static void setLoginUpdata(Context context, String user, String ps, String jb, String userid, String state) {
        // Clearing first leaves User_Table empty with its sequence reset, so the update below
        // matches nothing and the insert creates the user row as _id 1.
        setClear_User(context);
        SQLiteDatabase db = null;
        try {
            db = DBHelper.getInstance(context).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_USERNAME, user);
            values.put(DBHelper.KEY_PASSWORD, ps);
            values.put(DBHelper.KEY_BALANCE, jb);
            values.put(DBHelper.KEY_USERID, userid);
            values.put(DBHelper.KEY_STATE, state);

            long effectnum = db.update(DBHelper.USER_TABLE, values, "_id=?", new String[]{"1"});
            if (effectnum > 0) {
                Logger.ii("Helper", "Updata data succeed!");
            } else {
                // insert returns -1 when the row cannot be written, which is logged as a failed
                // add.
                long remarknum = db.insert(DBHelper.USER_TABLE, null, values);
                if (remarknum > 0) {
                    Logger.ii("Helper", "Add data succeed!");
                } else {
                    Logger.ii("Helper", "Add data failed!");
                }
            }
        } catch (NullPointerException isnull) {
            System.out.println("NullPointerException:" + isnull.getMessage());
        } catch (RuntimeException run) {
            System.out.println("RuntimeException:" + run.getMessage());
        } catch (Exception e) {
            System.out.println("Exception:" + e.getMessage());
        } finally {
            assert db != null;
            db.close();
        }
    }

    /**
     * 操作User_Table表,用户数据清除
     *
     * @param context
     */

    public static void loginOut(Context context) {
        SQLiteDatabase db = null;
        try {
            db = DBHelper.getInstance(context).getWritableDatabase();
            // A null where clause deletes every row; when no one is logged in the count is 0 and
            // the failure message is logged. Unlike setClear_User, the sequence counter is left as
            // is.
            long effectnum = db.delete(DBHelper.USER_TABLE, null, null);
            if (effectnum > 0) {
                Logger.ii("Helper", "delete data succeed!");
            } else {
                Logger.ii("Helper", "delete data failed!");
            }
        } catch (NullPointerException isnull) {
            System.out.println("NullPointerException:" + isnull.getMessage());
        } catch (RuntimeException run) {
            System.out.println("RuntimeException:" + run.getMessage());
        } catch (Exception e) {
            System.out.println("Exception:" + e.getMessage());
        } finally {
            assert db != null;
            db.close();
        }
    }

    /**
     * 操作User_Table表,获取需要的登录Parameter
     *
     * @param context
     */

    public static List<String> getParameter(Context context) {
        Cursor myCursor = null;
        SQLiteDatabase db = null;
        List<String> list;
        try {
            db = DBHelper.getInstance(context).getReadableDatabase();
            // The select order sets the list positions: 0 _id, 1 USERNAME, 2 PASSWORD, 3 BALANCE,
            // 4 USERID, 5 STATE, which differs from the order setLoginUpdata puts them.
            String sql = "SELECT _id,USERNAME,PASSWORD,BALANCE,USERID,STATE FROM " + DBHelper.USER_TABLE;
            myCursor = db.rawQuery(sql, null);
            list = new ArrayList<String>();
            // Only the first row is read; an empty table gives an empty list, and null is returned
            // only when an exception is thrown.
            if (myCursor.moveToNext()) {
                list.add(myCursor.getString(0));
                list.add(myCursor.getString(1));
                list.add(myCursor.getString(2));
                list.add(myCursor.getString(3));
                list.add(myCursor.getString(4));
                list.add(myCursor.getString(5));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (myCursor != null && myCursor.isClosed()) {
            } else {
                myCursor.close();
            }
            assert db != null;
            db.close();
        }
    }

    /**
     * 操作shopping表，计量页面添加商品数据
     *
     * @param context
     * @param goodsname 套餐名称
     * @param goodsid   套餐ID
     * @param price     单价
     * @param number    数量
     * @param total     小计
     * @param yu        余
     * @param imgurl    图片地址
     * @param bool      多选
     */
    public static void setIncrease_Shopping(Context context, String goodsname, String goodsid, String price, String number, String total, String yu, String imgurl, String bool) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        // Wrapping the insert in a transaction means it is committed only when
        // setTransactionSuccessful is reached before endTransaction.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_GOODSNAME, goodsname);
            values.put(DBHelper.KEY_GOODSID, goodsid);
            values.put(DBHelper.KEY_PRICE, price);
            values.put(DBHelper.KEY_NUMBER, number);
            values.put(DBHelper.KEY_AND, total);
            values.put(DBHelper.KEY_YU, yu);
            values.put(DBHelper.KEY_BOOL, bool);
            values.put(DBHelper.KEY_IMGURL, imgurl);
            // No check is made for an existing goods_id, so adding the same goods twice stores two
            // rows, and getQuery_Goods then reads whichever matches first.
            db.insert(DBHelper.SHOPPING_TABLE, null, values);
            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

    }


    /**
     * 操作shopping表，更新表中所有行
     *
     * @param context
     * @param goodsname 套餐名称
     * @param goodsid   套餐ID
     * @param price     单价
     * @param number    数量
     * @param total     小计
     * @param yu        余
     * @param imgurl    图片地址
     * @param bool      多选
     */

    public static void setUpdate_Shopping(Context context, String goodsname, String goodsid, String price, String number, String total, String yu, String imgurl, String bool) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_GOODSNAME, goodsname);
            values.put(DBHelper.KEY_GOODSID, goodsid);
            values.put(DBHelper.KEY_PRICE, price);
            values.put(DBHelper.KEY_NUMBER, number);
            values.put(DBHelper.KEY_AND, total);
            values.put(DBHelper.KEY_YU, yu);
            values.put(DBHelper.KEY_BOOL, bool);
            values.put(DBHelper.KEY_IMGURL, imgurl);


            // With a null where clause every row of the shopping table receives these same values.
            long effectnum0 = db.update(DBHelper.SHOPPING_TABLE, values, null, null);
            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * @return 返回计量页面添加套餐数据
     */

    public static List<GoodsBean> getQuery_Shopping(Context context) {
        Cursor myCursor = null;
        SQLiteDatabase db;
        try {
            db = DBHelper.getInstance(context).getReadableDatabase();
            // Column positions in the result: 0 goodsname, 1 goods_id, 2 price, 3 number, 4 total,
            // 5 yu, 6 bool, 7 imgurl.
            String sql = "SELECT " + DBHelper.KEY_GOODSNAME + "," + DBHelper.KEY_GOODSID + "," + DBHelper.KEY_PRICE
                    + "," + DBHelper.KEY_NUMBER + "," + DBHelper.KEY_AND + "," + DBHelper.KEY_YU + "," + DBHelper.KEY_BOOL
                    + "," + DBHelper.KEY_IMGURL + " " + "FROM " + DBHelper.SHOPPING_TABLE;
            myCursor = db.rawQuery(sql, null);
            // Each call replaces the static list, so the returned list is also held in that shared
            // field until the next call.
            list = new ArrayList<GoodsBean>();
            while (myCursor.moveToNext()) {
                boolean bool = true;
                // A stored bool of "1" becomes false and any other value becomes true, so "0"
                // gives true; a null bool throws and the whole result becomes null.
                if (myCursor.getString(6).equals("1")) {
                    bool = false;
                }
                // The GoodsBean gets imgurl from position 7 before the flag, skipping position 6,
                // which was already turned into the boolean.
                list.add(new GoodsBean(myCursor.getString(0), myCursor.getString(1), myCursor.getString(2), myCursor.getString(3), myCursor
                        .getString(4), myCursor.getString(5), myCursor.getString(7), bool));

            }
        } catch (RuntimeException e) {
            // Any failure discards rows already read and returns null rather than a partial list.
            list = null;

        } catch (Exception e) {
            list = null;

        } finally {
            if (myCursor != null && myCursor.isClosed()) {
            } else {
                myCursor.close();
            }

        }

        return list;
    }


    /**
     * 通过商品id查询出购物车中这个商品的已选数量
     *
     * @param goodsid
     * @return
     */
    public static int getQuery_Goods(Context context, String goodsid) {
        int number = 0;
        Cursor cursor = null;
        try (SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase()) {
            // Null columns select all columns in table order: _id, goodsname, goods_id, price,
            // number and so on, so position 4 is number.
            cursor = db.query(DBHelper.SHOPPING_TABLE, null, "goods_id=?", new String[]{goodsid}, null, null, null);
            if (cursor.moveToNext()) {
                // A goods not in the cart keeps 0; a non-numeric number throws
                // NumberFormatException, which is caught, so 0 is returned as well.
                number = Integer.valueOf(cursor.getString(4));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            assert cursor != null;
            if (!cursor.isClosed()) {
                cursor.close();
            }

        }
        return number;
    }


    /**
     * 通过套餐id修改购物车中该套餐的选择数量
     *
     * @param goods_id
     * @param num
     * @param yu
     * @return
     */
    public static boolean setUpdate_Goods(Context context, String goods_id, String num, String yu) {
        boolean bool = false;
        try (SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_NUMBER, num);
            values.put(DBHelper.KEY_YU, yu);
            // Sets number and yu on every row with this goods_id; true means at least one row
            // changed, false means the goods is not in the cart.
            long effectnum = db.update(DBHelper.SHOPPING_TABLE, values, "goods_id=?", new String[]{goods_id});
            if (effectnum > 0) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }


    /**
     * 一个套餐（商品）被勾选
     *
     * @param goodsid
     * @param cboxbool
     * @return
     */
    public static boolean setUpdate_Goods_cbox(Context context, String goodsid, String cboxbool) {
        boolean bool = false;
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_BOOL, cboxbool);

            // The flag is stored as given; getQuery_Shopping later reads "1" as false and any
            // other value as true.
            long effectnum = db.update(DBHelper.SHOPPING_TABLE, values, "goods_id=?", new String[]{goodsid});
            if (effectnum > 0) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return bool;
    }


    /**
     * 购物车中删除某个套餐
     *
     * @param goodsid
     * @return
     */
    public static boolean setDelete_a_goods(Context context, String goodsid) {
        boolean bool = false;
        try (SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase()) {
            // Removes every row with this goods_id, which covers duplicates from
            // setIncrease_Shopping; false when none matched.
            long effectnum = db.delete(DBHelper.SHOPPING_TABLE, "goods_id=?", new String[]{goodsid});
            if (effectnum > 0) {
                bool = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * 操作SHOPPING表,删除当前表所有数据
     *
     * @param context
     */

    public static void setClear_Shopping(Context context) {
        SQLiteDatabase db = null;
        try {
            db = DBHelper.getInstance(context).getWritableDatabase();
            String sql = "DELETE FROM " + DBHelper.SHOPPING_TABLE + ";";
            db.execSQL(sql);
            // The reset runs after the delete so the empty table's next insert starts again at _id
            // 1.
            revertSeq(context, DBHelper.SHOPPING_TABLE);// 如果想下一次再添加时Id从0开始，则调用改方法
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            assert db != null;
            db.close();
        }
    }

    /**
     * 操作User_Table表,用户删除状态清零
     *
     * @param context
     */

    public static void setClear_User(Context context) {
        SQLiteDatabase db = null;
        try {
            db = DBHelper.getInstance(context).getWritableDatabase();
            String sql = "DELETE FROM " + DBHelper.USER_TABLE + ";";
            db.execSQL(sql);
            revertSeq(context, DBHelper.USER_TABLE);// 如果想下一次再添加时Id从0开始，则调用改方法
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            assert db != null;
            db.close();
        }
    }

    /**
     * 表清除后，将自动增长的 sqlite_sequence 清零，
     */
    private static void revertSeq(Context context, String TABLE) {
        SQLiteDatabase db = null;
        try {
            // sqlite_sequence holds the last AUTOINCREMENT value of each table; with seq 0 and the
            // table empty, the next insert gets _id 1. If the table has never had a row inserted,
            // no sequence row exists and nothing changes.
            String sql = "update sqlite_sequence set seq=0 where name=?";
            db = DBHelper.getInstance(context).getWritableDatabase();
            // The table name is bound as a value here because it is compared in the where clause,
            // not used as an identifier.
            db.execSQL(sql, new Object[]{TABLE});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            assert db != null;
            db.close();
        }
    }


    /**
     * =============================================home_sampling=========================================================
     */

    /**
     * 操作首页表，首页保存标记商品
     *
     * @param context
     * @param goodsid 套餐ID
     * @param bool    标记状态
     */

    public static void setIncrease_Home_Goods(Context context, String tabname, String goodsid, String bool) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_GOODSID, goodsid);
            values.put(DBHelper.KEY_BOOL, bool);
            // The table comes from the caller; both home tables in DBHelper have goods_id and bool
            // columns, so either can be passed.
            db.insert(tabname, null, values);
            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }


    public static void setClear_Goods(Context context, String tabname) {
        SQLiteDatabase db = null;
        try {
            db = DBHelper.getInstance(context).getWritableDatabase();
            // Same clear-then-reset as setClear_Shopping, but for the table named by the caller.
            String sql = "DELETE FROM " + tabname + ";";
            db.execSQL(sql);
            revertSeq(context, tabname);// 如果想下一次再添加时Id从0开始，则调用改方法
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            assert db != null;
            db.close();
        }
    }


    /**
     * 通过商品id查询标记状态：bool为"0"时返回1，否则或未找到时返回2，出错返回0
     *
     * @param goodsid
     * @return
     */
    public static int getQuery_zxGoods(Context context, String goodsid, String tabname) {
        // The initial 0 is returned only when opening or querying throws, because every path
        // through the query sets 1 or 2.
        int bool = 0;
        Cursor cursor = null;
        try (SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase()) {
            // Null columns select _id, goods_id and bool in that order, so position 2 is the
            // stored flag.
            cursor = db.query(tabname, null, "goods_id=?", new String[]{goodsid}, null, null, null);
            if (cursor.moveToNext()) {
                if (cursor.getString(2).equals("0")) {
                    bool = 1;
                } else {
                    // A stored flag other than "0" returns 2, the same result as a goods with no
                    // row, so a caller cannot tell those two cases apart.
                    bool = 2;
                }
            } else {
                bool = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && cursor.isClosed()) {
            } else {
                cursor.close();
            }
        }
        return bool;
    }


    /**
     * 首页标记商品
     *
     * @param goods_id
     * @return
     */
    public static boolean setUpdate_Goods_zx(Context context, String goods_id, String mbool, String tabname) {
        boolean bool = false;
        try (SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_BOOL, mbool);
            // Changes the flag on every row with this goods_id in the given table; false means no
            // row had it yet, as before setIncrease_Home_Goods stores that goods.
            long effectnum = db.update(tabname, values, "goods_id=?", new String[]{goods_id});
            if (effectnum > 0) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }


}
