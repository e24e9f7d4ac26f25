/*
 * Keeps cached NetWorkEntrity objects in happytao.db through an xUtils DbUtils handle, with
 * save-or-update, delete and lookup by url. getInstance lazily builds both the shared DbUtils and
 * the singleton manager on the first call. saveOrUpdate returns without writing when the given
 * function code matches an entry of filterfunCodes.
 */
package com.vellezo.happytao.utils.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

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
                // Both sides are trimmed, so a listed " A1 " matches "A1"; the first match ends
                // the method without touching the database.
                if (fc.trim().equals(funtionCode.trim())) return;
            }
        }
        db.saveOrUpdate(entrity);
    }

    public void delete(NetWorkEntrity entrity) throws DbException {
        db.delete(entrity);
    }

    /** The cached row of the url, or null when none is cached. */
    public NetWorkEntrity findDataByUrl(String url) throws DbException {
        // Filters on the url column by equality and keeps only the first matching row.
        List<?> rows = db.findAll(Selector.from(NetWorkEntrity.class).where("url", "=", url));
        return rows == null || rows.isEmpty() ? null : (NetWorkEntrity) rows.get(0);
    }
}
