/*
 * Keeps a local SQLite table of display strings in English, traditional and simplified text, keyed
 * by a reference string. insert fills the table from a list of LanguagesItem, and getString reads
 * one entry back in a chosen language or returns a default. Both go through getInstance, which
 * opens one shared writable database on first use; onCreate builds the table then.
 */
package hk.com.evvabex.ecwork.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hk.com.evvabex.ecwork.activity.LanguagesItem;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    static final int DB_VERSION = 1;
    private static final String DB_NAME = "poc.db";
    public static final String DATABASE_TABLE_STRING = "string";
    public static final String _ID = "_id";
    public static final String STRING_TEXT_ENGLISH = "string_text_english";
    public static final String STRING_TEXT_TRADITIONAL = "string_text_traditional";
    public static final String STRING_TEXT_SIMPLIFIED = "string_text_simplified";

    public static final String STRING_REF = "string_ref";
    /**
     * string_ref has no unique constraint; rows are only told apart by the _id primary key.
     */
    private static final String CREATE_TABLE_STRING = "create table " + DBHelper.DATABASE_TABLE_STRING + " (" + DBHelper._ID
            + " integer primary key, " + DBHelper.STRING_REF + " text, "
            + DBHelper.STRING_TEXT_ENGLISH + " text, "
            + DBHelper.STRING_TEXT_TRADITIONAL + " text, "
            + DBHelper.STRING_TEXT_SIMPLIFIED + " text);";
    /**
     * Opened once and kept for the life of the process; later calls to getInstance reuse it
     * whatever context they pass.
     */
    private static SQLiteDatabase db;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static SQLiteDatabase getInstance(Context context) {
        if (db == null)
            db = new DBHelper(context).getWritableDatabase();

        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_STRING);
    }

    public static void insert(Context context, List<LanguagesItem> dataset) {
        SQLiteDatabase db2 = getInstance(context);
        for (int i = 0; i < dataset.size(); i++) {
            // A failing item is logged and skipped; the rest of the list is still written.
            try {
                LanguagesItem x = dataset.get(i);
                ContentValues values = new ContentValues();
                // The list index is the row key, so with CONFLICT_REPLACE reloading a 50 item list
                // overwrites rows 0 to 49, and rows past the new list's size stay.
                values.put(DBHelper._ID, i);
                values.put(DBHelper.STRING_TEXT_ENGLISH, x.getEnglish());
                values.put(DBHelper.STRING_TEXT_TRADITIONAL, x.getTraditional());
                values.put(DBHelper.STRING_TEXT_SIMPLIFIED, x.getSimplified());
                values.put(DBHelper.STRING_REF, x.getRef());
                db2.insertWithOnConflict(DATABASE_TABLE_STRING, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getString(Context context, String ref, String def, String lang) {
        // Distinct query on string_ref; if several rows match, only the first is read.
        Cursor cursor = getInstance(context).query(true, DBHelper.DATABASE_TABLE_STRING,
                new String[]{DBHelper.STRING_TEXT_ENGLISH, DBHelper.STRING_TEXT_TRADITIONAL, DBHelper.STRING_TEXT_SIMPLIFIED}, DBHelper.STRING_REF + " = ?", new String[]{String.valueOf(ref)}, null, null, null, null);
        String result = def;
        if (cursor.moveToFirst()) {
            int index;
            // "chi" picks traditional, "prc" simplified, any other value including null picks
            // English. With no matching row the caller's def comes back; a matching row whose
            // column is null returns null, not def.
            if ("chi".equals(lang))
                index = cursor.getColumnIndex(DBHelper.STRING_TEXT_TRADITIONAL);
            else if ("prc".equals(lang))
                index = cursor.getColumnIndex(DBHelper.STRING_TEXT_SIMPLIFIED);
            else
                index = cursor.getColumnIndex(DBHelper.STRING_TEXT_ENGLISH);
            result = cursor.getString(index);
        }
        cursor.close();
        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("EC2", "Upgrading database... [" + oldVersion + "]->[" + newVersion + "]");
    }
}
