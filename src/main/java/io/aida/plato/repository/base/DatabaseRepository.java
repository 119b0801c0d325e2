/*
 * Gives each repository the writable SQLite database fetched from DatabaseOpenHelper at
 * construction, and exposes that database's transaction calls to callers.
 */
package io.aida.plato.repository.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.aida.plato.repository.DatabaseOpenHelper;

public abstract class DatabaseRepository {
    private SQLiteDatabase database;

    public final void beginNonExclusiveTransaction() {
        this.database.beginTransactionNonExclusive();
    }

    public final void beginTransaction() {
        this.database.beginTransaction();
    }

    /**
     * Call setTransactionSuccessful before this; SQLiteDatabase rolls the transaction's work back
     * at endTransaction unless it was marked successful.
     */
    public final void endTransaction() {
        this.database.endTransaction();
    }

    protected final SQLiteDatabase getDatabase() {
        return this.database;
    }

    public final void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    protected DatabaseRepository(Context context) {
        SQLiteDatabase writableDatabase = DatabaseOpenHelper.Companion.getInstance(context).getWritableDatabase();
        this.database = writableDatabase;
    }
}
