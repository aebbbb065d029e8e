/*
 * Stores unpaid orders in the table un_pay_info of the SQLite database any_user_pay.db. Each add
 * call writes one row; rows are read back by user_UId and removed by order number. One instance is
 * created on the first getInstance and keeps only the application context, not the caller's
 * activity. Every public method is synchronized on that instance, so adds, reads and deletes from
 * different threads run one at a time.
 */
package com.solnevik.anycore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnevik.anycore.bean.UnPayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 未扣款订单的数据库操作
 */
public class UserPayDao {
    private static final String TABLE = "un_pay_info";
    private static UserPayDao sInstance;
    private final SQLiteOpenHelper mHelper;

    private UserPayDao(Context context) {
        // The table is not created here; onCreate runs on the first getWritableDatabase or
        // getReadableDatabase call.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "any_user_pay.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "user_id TEXT, user_UId TEXT, order_no TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized UserPayDao getInstance(Context context) {
        if (sInstance == null) {
            // Later calls ignore their context; only the application context from the first call
            // is ever used.
            sInstance = new UserPayDao(context);
        }
        return sInstance;
    }

    /**
     * 保存未扣款订单，每次调用添加一行
     * @return 插入了一行时为true
     */
    public synchronized boolean add(String id, String uid, String order_no) {
        ContentValues values = new ContentValues();
        values.put("user_id", id);
        values.put("user_UId", uid);
        values.put("order_no", order_no);
        // insert returns -1 when it fails. Nothing checks for duplicates, so adding the same order
        // twice leaves two rows.
        return mHelper.getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    public synchronized List<UnPayInfo> findAll(String uid) {
        List<UnPayInfo> list = new ArrayList<>();
        // There is no ORDER BY, so the rows come back in no specified order.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"user_id", "user_UId", "order_no"},
                "user_UId = ?", new String[]{uid}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                UnPayInfo info = new UnPayInfo();
                info.setUser_id(cursor.getString(0));
                info.setUser_UId(cursor.getString(1));
                info.setOrder_no(cursor.getString(2));
                list.add(info);
            }
        } finally {
            // Closed in finally, so an exception while reading rows still releases the cursor.
            cursor.close();
        }
        return list;
    }

    /**
     * 删除订单号为order_no的记录
     * @return 删除了行时为true
     */
    public synchronized boolean delete(String order_no) {
        // Removes every row with that order number, so an order added twice is removed in one
        // call.
        return mHelper.getWritableDatabase().delete(TABLE, "order_no = ?", new String[]{order_no}) > 0;
    }
}
