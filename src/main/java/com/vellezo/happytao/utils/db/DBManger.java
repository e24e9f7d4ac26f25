package com.vellezo.happytao.utils.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class DBManger {
    private static DbUtils db;
    private static DBManger dbManger;


    private String[] filterfunCodes;

    public static DBManger getInstance(Context context) {

        if (db == null) {
            db = DbUtils.create(context, "happytao.db");
        }

        if (dbManger == null) {
            dbManger = new DBManger();
        }
        return dbManger;
    }

    public void saveOrUpdate(NetWorkEntrity entrity, String funtionCode) throws DbException {
        if (filterfunCodes != null) {
            for (String fc : filterfunCodes) {
                if (fc.trim().equals(funtionCode.trim())) return;
            }
        }
        db.saveOrUpdate(entrity);
    }

    public void delete(NetWorkEntrity entrity) throws DbException {
        db.delete(entrity);
    }

    public NetWorkEntrity findDataByUrl(String url) throws DbException {
        return (NetWorkEntrity) db.findAll(Selector.from(NetWorkEntrity.class).where("url", "=", url)).get(0);
    }
}
