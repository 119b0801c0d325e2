/*
 * The helper is a single shared instance, made lazily by the synchronized Companion.getInstance
 * from the application context. Its constructor's version and onUpgrade both read the same list of
 * statement groups from DatabaseSchema, so adding a group both raises the version and supplies the
 * statements to reach it.
 */
package io.aida.plato.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The app's database: its version is the number of schema groups in DatabaseSchema; creating it runs every
 * group in order, upgrading runs the groups added since the stored version.
 */
public final class DatabaseOpenHelper extends SQLiteOpenHelper {
    public static final Companion Companion = new Companion(null);
    private static final String DATABASE_NAME = "plato.db";
    /**
     * Holds the one instance. It is set only inside the synchronized getInstance.
     */
    private static DatabaseOpenHelper instance;

    private DatabaseOpenHelper(Context context) {
        // The version is the number of groups. For example, five groups give version 5.
        super(context, DATABASE_NAME, null, DatabaseSchema.INSTANCE.getAllStatements().size());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database is treated as version 0, so creation runs exactly the same statements as
        // upgrading from 0.
        onUpgrade(db, 0, DatabaseSchema.INSTANCE.getAllStatements().size());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<List<String>> groups = DatabaseSchema.INSTANCE.getAllStatements();
        // Group i moves the schema from version i to i+1. For example, oldVersion 3 and newVersion
        // 5 run groups 3 and 4, in that order.
        for (int version = oldVersion; version < newVersion; version++) {
            for (String statement : groups.get(version)) {
                db.execSQL(statement);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final synchronized DatabaseOpenHelper getInstance(Context context) {
            if (instance == null) {
                // The application context is kept, not the caller's context, so the lifelong
                // singleton holds no screen.
                instance = new DatabaseOpenHelper(context.getApplicationContext());
            }
            return instance;
        }
    }
}
