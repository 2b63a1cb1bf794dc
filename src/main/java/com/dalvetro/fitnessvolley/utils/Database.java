/*
 * Keeps favorite posts in one SQLite table keyed by post id, with helpers that check, add and
 * delete a post by that id.
 */
package com.dalvetro.fitnessvolley.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Favorite posts, kept in SQLite by the post's id.
 */
public class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favorites.db";
    private static final String TABLE_POSTS = "posts";

    public Database(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so a second insert with the same id fails. SQLiteDatabase.insert
        // reports that by returning -1 rather than throwing.
        db.execSQL("CREATE TABLE " + TABLE_POSTS + " (id TEXT PRIMARY KEY, title TEXT, content TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isPost(Post post) {
        Cursor cursor = getReadableDatabase().query(TABLE_POSTS, new String[]{"id"}, "id = ?", new String[]{post.getId()}, null, null, null);
        // moveToFirst is true only when a row matched, which is all the check needs. The cursor is
        // closed before the result is returned.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public void addPost(Post post) {
        ContentValues values = new ContentValues();
        values.put("id", post.getId());
        values.put("title", post.getTitle());
        values.put("content", post.getContent());
        values.put("image", post.getImage());
        getWritableDatabase().insert(TABLE_POSTS, null, values);
    }

    public void deletePost(Post post) {
        getWritableDatabase().delete(TABLE_POSTS, "id = ?", new String[]{post.getId()});
    }
}
