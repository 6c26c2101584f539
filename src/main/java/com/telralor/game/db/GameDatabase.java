/*
 * Process-wide database named "root" that creates the AccountInfo table when the file is first
 * created and caches a DAO for that table. The instance is created lazily, and the DAO is created
 * on its first request.
 */
package com.telralor.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telralor.game.account.AccountInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class GameDatabase extends DatabaseHelper {

	private static final String DB_NAME = "root";
	
	private static GameDatabase instance;
	
	public static GameDatabase getInstance(Context context) {
		// Only the context from the first call is kept, and later contexts are ignored.
		if(instance == null) {
			instance = new GameDatabase(context);
		}
		return instance;
	}
	
	private GameDatabase(Context context) {
		super(context, DB_NAME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		super.onUpgrade(db, connectionSource, oldVersion, newVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		super.onCreate(db, connectionSource);
		try {
			// A failure is only printed, so the database still opens without the table and errors
			// show up later in DAO calls.
			TableUtils.createTableIfNotExists(connectionSource, AccountInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	Dao<AccountInfo, String> entityDao;
	public Dao<AccountInfo, String> getEntityDao() throws SQLException {
		if(entityDao == null) {
			// If getDao throws, the field stays null and the next call tries again.
			entityDao = getDao(AccountInfo.class);
		}
		return entityDao;
	}

}
