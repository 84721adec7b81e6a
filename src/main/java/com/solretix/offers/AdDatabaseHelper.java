/*
 * Creates and rebuilds the local SQLite schema for ad data: a keyed AdInfoMore table of text
 * columns and a keyless adinfo_maps table. On upgrade both tables are dropped and recreated, so
 * stored rows do not survive a version increase.
 */
package com.solretix.offers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

class AdDatabaseHelper extends SQLiteOpenHelper {

    public AdDatabaseHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AdLog.logDebug("sql", "onCreate....");

        // Every column except the primary key defaults to an empty string, so rows inserted with
        // only an id read back as '' rather than null.
        db.execSQL("CREATE TABLE IF NOT EXISTS AdInfoMore(id text primary key"
                        + ", clickeffectContent text default ''"
                        + ", styleTitle text default ''"
                        + ", styleText text default ''"
                        + ", stylePicUrl text default ''"
                        + ", desc text default ''"
                        + ", scores text default ''"
                        + ", status text default ''"
                        + ", randomCode text default ''"
                        + ", remarks text default '');"
        );
        // The two extra columns are added by ALTER after the create, and they also default to ''.
        db.execSQL("ALTER TABLE AdInfoMore ADD COLUMN downloadUrl text default ''");
        db.execSQL("ALTER TABLE AdInfoMore ADD COLUMN appName text default ''");
        // adinfo_maps has no primary key, so the same id can be stored more than once; remarks
        // defaults to '-3' rather than ''.
        db.execSQL("CREATE TABLE IF NOT EXISTS adinfo_maps(id text default '', remarks text default '-3');");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AdLog.logDebug("sql", "onUpgrade....");
        //升级版本，先删除所有的表
        if(newVersion > oldVersion){
            db.execSQL(" DROP TABLE IF EXISTS AdInfoMore");
            db.execSQL(" DROP TABLE IF EXISTS adinfo_maps");
        }
        // Recreating through onCreate after the drop gives upgraded databases the same schema as
        // fresh installs.
        onCreate(db);

    }
}
