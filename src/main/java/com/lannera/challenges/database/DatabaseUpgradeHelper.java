/*
 * Opens the old database file by its name, reads the one user it holds, writes that user through
 * DatabaseHelper, then deletes the file. The empty onCreate and onUpgrade leave any existing
 * schema untouched. Call databaseExists first: opening a missing file would create an empty one
 * without a users table, and the query in getUserFromOldDB would throw.
 */
package com.lannera.challenges.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannera.challenges.entities.User;

import java.io.File;

public class DatabaseUpgradeHelper extends SQLiteOpenHelper {

    /**
     * Shared by the constructor, databaseExists and deleteOldDatabase, so all three address the
     * same file.
     */
    static final String dbName = "Thirty_Day_Fitness_DB";
    static final int DATABASE_VERSION = 2;

    public DatabaseUpgradeHelper(Context context) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static DatabaseUpgradeHelper mInstance = null;

    /**
     * Lazily built once and held with the application context, so it keeps no activity alive.
     */
    public static DatabaseUpgradeHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DatabaseUpgradeHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Checks the file only, without opening it, so it creates nothing.
     */
    public static boolean databaseExists(Context context) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * The old file is closed and deleted, with its journal files, only after the user has been
     * copied. With no user row the file is left in place.
     */
    public void migrateUser(Context context) {
        User user = getUserFromOldDB();

        if (user != null) {
            // The user is written before this connection is closed and the file deleted, so if the
            // write throws, the old data stays in place.
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.setUser(user);
            close();
            deleteOldDatabase(context);
        }
    }

    private User getUserFromOldDB() {
        User user = new User();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * from users", null);
        // No rows gives null, which makes migrateUser keep the file; otherwise only the first row
        // is read, each column by name.
        if (c.getCount() < 1) {
            c.close();
            return null;
        }
        c.moveToFirst();
        user.setFirstname(c.getString(c.getColumnIndex("firstname")));
        user.setLastname(c.getString(c.getColumnIndex("lastname")));
        user.setSex(c.getString(c.getColumnIndex("sex")));
        user.setEmail(c.getString(c.getColumnIndex("email")));
        user.setActive(c.getString(c.getColumnIndex("active")));
        user.setRcv_newsletter(c.getString(c.getColumnIndex("rcv_newsletter")));
        user.setImage_url(c.getString(c.getColumnIndex("image_url")));
        user.setBio(c.getString(c.getColumnIndex("bio")));
        user.setFacebook_id(c.getString(c.getColumnIndex("facebook_id")));
        user.setTwitter_screen_name(c.getString(c.getColumnIndex("twitter_screen_name")));
        user.setToken(c.getString(c.getColumnIndex("token")));
        c.close();

        return user;
    }

    private void deleteOldDatabase(Context context) {
        File dbFile = context.getDatabasePath(dbName);

        if (dbFile.exists()) {
            SQLiteDatabase.deleteDatabase(dbFile);
        }
    }
}
