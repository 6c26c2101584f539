/*
 * Base ORMLite SQLite helper that opens the named database at schema version 1 with no cursor
 * factory. Its create and upgrade hooks do nothing, so subclasses handle schema setup.
 */
package com.telralor.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

  private static final int DB_VERSION = 1;

  public DatabaseHelper(Context context, String name) {
    super(context, name, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase p_db, ConnectionSource p_source) {}

  @Override
  public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {}
}
