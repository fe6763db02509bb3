/*
 * Supplies the local SQLite schema: each call to InitCreateSql appends five CREATE TABLE
 * statements (mychannel, customchannel, history, epglog, epg) to the inherited mCreateSql list.
 * The constructor only forwards the database file path and version to BaseSQLiteHelper.
 */
package com.sellania.android.framework;

import android.content.Context;

import com.sellania.android.framework.db.BaseSQLiteHelper;

/**
 * 应用数据库的建表语句
 */
public class AppSQLiteHelper extends BaseSQLiteHelper {

    public AppSQLiteHelper(Context context, String dbFilePath, int version) {
        // Passes null as the third argument and forwards the caller's file path and schema version
        // unchanged.
        super(context, dbFilePath, null, version);
    }

    @Override
    public void InitCreateSql() {
        String createSql;
        // "if not exists" lets each statement run against a database that already holds the table
        // without failing; every table gets an autoincrement _id key, and all other columns are
        // varchar.
        createSql = "create table if not exists mychannel(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "channelid varchar,channelcode varchar,channelname varchar,grouptype varchar)";
        mCreateSql.add(createSql);

        createSql = "create table if not exists customchannel(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "channelid varchar,channelcode varchar,channelname varchar,programid varchar,"
                + "programname varchar,dayofweek varchar,hour varchar,minute varchar)";
        mCreateSql.add(createSql);
        
        createSql = "create table if not exists history(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "channelid varchar,channelcode varchar,channelname varchar,customcode varchar,"
                + "server varchar,datetime varchar,type varchar)";
        mCreateSql.add(createSql);

        createSql = "create table if not exists epglog(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "channelcode varchar,date varchar)";
        mCreateSql.add(createSql);

        // Programme entries store date, starttime and endtime as text, so any ordering or
        // comparison on them is textual.
        createSql = "create table if not exists epg(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "channelcode varchar,name varchar,date varchar," + "starttime varchar,endtime varchar,wikicover varchar,"
                + "tags varchar)";
        mCreateSql.add(createSql);
    }
}
