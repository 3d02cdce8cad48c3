/*
 * Stores, updates and reads notification messages in a SQLite table through a helper, each row
 * keyed by the user's phone. Every method builds its SQL as text, with each string value passed
 * through quote, and logs the statement before running it. Each call opens the database, runs its
 * statement and closes the database before returning, so no handle is held between calls.
 * saveMessage writes the priority into the status column and the category into nt. queryMessages
 * reads those columns back the same way. The status column is the value that updateStatus rewrites
 * and that the count and summary queries filter on.
 */
package com.evvinia.tonglianqianbao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evvinia.tonglianqianbao.adapter.bean.MessageTypeSummary;
import com.evvinia.tonglianqianbao.adapter.bean.NotificationInfo;
import com.evvinia.tonglianqianbao.data.notification.NotificationDbHelper;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述： 消息中心数据库操作
 */
public class NotificationCenterDao {
    /**
     * Log tag for the SQL text of every statement this class runs.
     */
    private String tag = "NotificationCenterDao";
    private Context context;
    private NotificationDbHelper dbHelper;

    /**
     * The name is passed to the helper unchanged; all reads and writes of this instance go through
     * that one helper.
     */
    public NotificationCenterDao(Context context, String name) {
        this.context = context;
        // 创建一个SQLiteOpenHelper对象
        dbHelper = new NotificationDbHelper(context, name);
    }

    /**
     * 将值转换为带引号并已转义的SQL字符串
     */
    private static String quote(Object value) {
        // String.valueOf turns null into the text null, so a null argument is stored as the quoted
        // string 'null', not SQL NULL. The escape wraps the value in single quotes and doubles any
        // quote inside, e.g. O'Brien becomes 'O''Brien'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 存储消息
     *
     * @param phone
     * @param msg
     */
    public void saveMessage(String phone, NotificationInfo msg) {
        // A message is skipped without notice when it is null, when either type is -1 or when its
        // id is empty. The content is read further on without a null check, so it must be present.
        if (msg == null || msg.getNotifyType() == -1
                || msg.getDisplayType() == -1
                || ObjectUtils.isEmpty(msg.getMessageId())) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuffer sql = new StringBuffer();
        // Column order matches the values: title goes to ms, content to mc, picture to url,
        // priority to status and category to nt. Before it is stored, each run of five '|' in the
        // content becomes a newline, so "a|||||b" is saved as two lines.
        sql.append("insert into ").append(NotificationDbHelper.tableName).append(" (phone,id,ms,alert,mt,dt,mc,url,jc,jsc,ts,status,nt) ")
                .append("values (").append(quote(phone)).append(",").append(quote(msg.getMessageId()))
                .append(",").append(quote(msg.getTitle())).append(",").append(quote(msg.getAlert()))
                .append(",").append(msg.getNotifyType()).append(",").append(msg.getDisplayType())
                .append(",").append(quote(msg.getContent().replaceAll("\\|\\|\\|\\|\\|","\n"))).append(",").append(quote(msg.getPicture()))
                .append(",").append(quote(msg.getShortName())).append(",").append(quote(msg.getSubtitle()))
                .append(",").append(quote(msg.getSendTime())).append(",").append(msg.getPriority()).append(",").append(msg.getCategory()).append(");");
        Logger.debug(tag, sql.toString());
        // Any exception from the insert is logged and dropped, so the caller gets no sign of
        // failure, and the close below still runs.
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            Logger.debug(NotificationCenterDao.class.getSimpleName(), e.toString());
        }
        db.close();
    }

    /**
     * 删除消息
     *
     * @param phone      用户手机号
     * @param messageIds 待删除的消息ID
     */
    public void deleteMessages(String phone, List<String> messageIds) {
        if (phone == null || messageIds == null || messageIds.isEmpty()) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        StringBuffer sql = new StringBuffer();
        // Only ids that belong to the given phone are removed. The list [7, 9] gives "phone = '…'
        // and id in ('7','9')".
        sql.append("delete from ").append(NotificationDbHelper.tableName).append(" where")
                .append(" phone = ").append(quote(phone)).append(" and id in (");
        // The first id goes in without a leading comma and each later id is prefixed by one, so
        // the list stays valid for any size of one or more.
        for (int i = 0; i < messageIds.size(); i++) {
            if (i == 0) {
                sql.append(quote(messageIds.get(i)));
            } else {
                sql.append(",").append(quote(messageIds.get(i)));
            }
        }
        sql.append(");");

        Logger.debug(tag, sql.toString());
        db.execSQL(sql.toString());

        db.close();
    }

    /**
     * 更新消息状态
     *
     * @param phone
     * @param messageType
     * @param status
     */
    public void updateStatus(String phone, int messageType, int status) {
        // An empty phone makes the call a no-op and opens no database.
        if (!ObjectUtils.isEmpty(phone)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            // The status <> status term leaves out rows already in the target state, so only rows
            // that change are touched. Every message of that phone and mt is set at once.
            sql.append("update ").append(NotificationDbHelper.tableName).append(" set")
                    .append(" status = ").append(status).append(" where ")
                    .append("phone = ").append(quote(phone)).append(" and mt = ").append(messageType)
                    .append(" and status <> ").append(status).append(";");
            Logger.debug(tag, sql.toString());
            db.execSQL(sql.toString());
            db.close();
        }
    }

    /**
     * 更新消息内容
     *
     * @param messageId
     * @param content
     * @param picUrl
     */
    public void updateContent(String messageId, String content,
                              String picUrl) {
        // Runs only when messageId passes g.a and so does content or picUrl. Only the columns
        // whose argument passes it are written.
        if (!ObjectUtils.isEmpty(messageId)
                && (!ObjectUtils.isEmpty(content) || !ObjectUtils.isEmpty(picUrl))) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            // The set clause is built from whichever columns pass the check, so a comma is needed
            // only when both do: content alone gives "set mc = 'x'", both give "set mc = 'x', url
            // = 'y'". The where clause matches on id alone, with no phone.
            sql.append("update ").append(NotificationDbHelper.tableName).append(" set");
            if (!ObjectUtils.isEmpty(content)) {
                sql.append(" mc = ").append(quote(content));
            }
            if (!ObjectUtils.isEmpty(picUrl)) {
                sql.append(!ObjectUtils.isEmpty(content) ? ", url = " : " url = ").append(quote(picUrl));
            }
            sql.append(" where ").append("id = ")
                    .append(quote(messageId)).append(";");
            Logger.debug(tag, sql.toString());
            db.execSQL(sql.toString());
            db.close();
        }
    }

    /**
     * 按消息体按分页加载消息列表，每页N条
     *
     * @param phone
     * @param messageType
     * @param pageIndex=0,
     *            1, 2, 3...
     * @param pageSize    N
     * @return
     */
    public List<NotificationInfo> queryMessages(String phone, int messageType, int pageIndex,
                                                int pageSize) {
        List<NotificationInfo> list = new ArrayList<NotificationInfo>();
        // An empty phone returns the new empty list without touching the database.
        if (!ObjectUtils.isEmpty(phone)) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from ").append(NotificationDbHelper.tableName);
            sql.append(" where phone = ").append(quote(phone));
            // A messageType of -1 drops the type filter and pages through the phone's messages of
            // every type.
            if (messageType != -1) {
                sql.append(" and mt = ").append(messageType);
            }
            // The SQLite limit takes the offset first, then the count. pageIndex 2 with pageSize
            // 20 gives "limit 40,20", the 41st to 60th newest rows by ts.
            sql.append(" order by ts DESC limit ").append(pageIndex * pageSize).append(",")
                    .append(pageSize).append(";");
            Logger.debug(tag, sql.toString());
            Cursor cursor = db.rawQuery(sql.toString(), null);
            // The count check guards moveToFirst; after that the loop maps one row per pass and
            // stops when moveToNext finds no further row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (true) {
                    NotificationInfo msg = new NotificationInfo();
                    // nt and status are read back into category and priority, the reverse of the
                    // mapping saveMessage writes.
                    msg.setCategory(cursor.getInt(cursor.getColumnIndex("nt")));
                    msg.setMessageId(cursor.getString(cursor
                            .getColumnIndex("id")));
                    msg.setTitle(cursor.getString(cursor
                            .getColumnIndex("ms")));
                    msg.setNotifyType(cursor.getInt(cursor
                            .getColumnIndex("mt")));
                    msg.setDisplayType(cursor.getInt(cursor
                            .getColumnIndex("dt")));
                    msg.setContent(cursor.getString(cursor
                            .getColumnIndex("mc")));
                    msg.setPicture(cursor.getString(cursor
                            .getColumnIndex("url")));
                    msg.setShortName(cursor.getString(cursor
                            .getColumnIndex("jc")));
                    msg.setSubtitle(cursor.getString(cursor
                            .getColumnIndex("jsc")));
                    msg.setSendTime(cursor.getString(cursor
                            .getColumnIndex("ts")));
                    msg.setPriority(cursor.getInt(cursor.getColumnIndex("status")));
                    list.add(msg);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * 统计某类消息中指定状态的消息数
     *
     * @param phone
     * @param messageType
     * @return
     */
    public long countUnread(String phone, int messageType, int status) {
        // Stays 0 when the phone is empty and no query runs.
        long unread = 0;
        if (!ObjectUtils.isEmpty(phone)) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            StringBuffer sql = new StringBuffer();
            // messageType is matched against mt, as in updateStatus and queryMessages.
            sql.append("select count(*) from ").append(NotificationDbHelper.tableName)
                    .append(" where phone = ").append(quote(phone))
                    .append(" and mt = ").append(messageType)
                    .append(" and status = ")
                    .append(status).append(";");
            Logger.debug(tag, sql.toString());
            Cursor cursor = db.rawQuery(sql.toString(), null);
            // A count(*) with no group by always returns exactly one row, so the cursor is read
            // without a row-count check.
            cursor.moveToFirst();
            unread = cursor.getLong(0);
            cursor.close();
            db.close();
        }
        return unread;
    }

    /**
     * 根据状态查找消息类型
     *
     * @param phone
     * @param status
     * @return
     */
    public List<Integer> queryTypesByStatus(String phone, int status) {
        List<Integer> types = new ArrayList<Integer>();
        if (!ObjectUtils.isEmpty(phone)) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select mt")
                    .append(" from ").append(NotificationDbHelper.tableName)
                    .append(" where phone = ").append(quote(phone))
                    .append(" and status = ").append(status).append(";");
            Logger.debug(tag, sql.toString());
            // One entry is added per matching row, not per distinct type, so three rows of mt 2
            // give [2, 2, 2].
            Cursor cursor = db.rawQuery(sql.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (true) {
                    int notifyType = cursor
                            .getInt(cursor.getColumnIndex("mt"));
                    types.add(notifyType);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            cursor.close();
            db.close();
        }
        return types;
    }

    /**
     * 查询最近的消息时间
     *
     * @param phone
     * @return
     */
    public String queryLatestTime(String phone) {
        String sendTime = "";
        if (!ObjectUtils.isEmpty(phone)) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select max(ts) as ts ")
                    .append("from ").append(NotificationDbHelper.tableName)
                    .append(" where phone = ").append(quote(phone)).append(";");
            Logger.debug(tag, sql.toString());
            Cursor cursor = db.rawQuery(sql.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sendTime = cursor.getString(cursor.getColumnIndex("ts"));
                // max over no rows still gives one row holding NULL, so a phone with no messages
                // gets "" rather than null.
                if (sendTime == null) {
                    sendTime = "";
                }
            }
            cursor.close();
            db.close();
        }
        return sendTime;
    }

    /**
     * 查询各消息类型的概要列表及指定状态的消息数
     *
     * @param phone
     * @param status
     * @return
     */
    public List<MessageTypeSummary> queryTypeSummaries(String phone, int status) {
        List<MessageTypeSummary> summaries = new ArrayList<MessageTypeSummary>();
        if (!ObjectUtils.isEmpty(phone)) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            StringBuffer sql = new StringBuffer();
            // There is one summary per mt. With a single max() aggregate, SQLite takes the bare
            // column ms from the row that holds the latest ts, so each summary shows the newest
            // title of its type.
            sql.append("select mt, ms, max(ts) as ts")
                    .append(" from ").append(NotificationDbHelper.tableName)
                    .append(" where phone = ").append(quote(phone))
                    .append(" group by mt;");
            Logger.debug(tag, sql.toString());
            Cursor cursor = db.rawQuery(sql.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (true) {
                    MessageTypeSummary msgTypeTop = new MessageTypeSummary();
                    msgTypeTop
                            .setNotifyType(cursor.getInt(cursor
                                    .getColumnIndex("mt")));
                    msgTypeTop.setMessage(cursor.getString(cursor
                            .getColumnIndex("ms")));
                    msgTypeTop.setSendTime(cursor.getString(cursor
                            .getColumnIndex("ts")));
                    summaries.add(msgTypeTop);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }

                // The counting pass runs only when some type exists, and it counts just the rows
                // in the given status. A type with no such rows never gets setUnreadCount called
                // and keeps the value the summary was created with.
                StringBuffer countSql = new StringBuffer();
                countSql.append("select mt, count(mt) as mcount")
                        .append(" from ").append(NotificationDbHelper.tableName)
                        .append(" where phone = ").append(quote(phone))
                        .append(" and status = ").append(status)
                        .append(" group by mt;");
                Logger.debug(tag, countSql.toString());
                Cursor countCursor = db.rawQuery(countSql.toString(), null);
                if (countCursor.getCount() > 0) {
                    countCursor.moveToFirst();
                    while (true) {
                        // Each count row is matched to its summary by a scan of the list. For
                        // example, a count row of mt 3 with mcount 5 sets the unread count of the
                        // mt 3 summary to 5.
                        for (MessageTypeSummary msgTypeTop : summaries) {
                            if (msgTypeTop.getNotifyType() == countCursor.getInt(countCursor
                                    .getColumnIndex("mt"))) {
                                msgTypeTop.setUnreadCount(countCursor.getInt(countCursor
                                        .getColumnIndex("mcount")));
                            }
                        }
                        if (!countCursor.moveToNext()) {
                            break;
                        }
                    }
                }
                countCursor.close();
            }
            cursor.close();
            db.close();
        }
        return summaries;
    }
}
