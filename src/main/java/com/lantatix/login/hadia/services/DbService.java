/*
 * Opens the app's Room database and holds the one hand-written schema migration it registers.
 * Callers such as DownloadService call DB(context) to get a database for the DAOs.
 */
package com.lantatix.login.hadia.services;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lantatix.login.hadia.AppDatabase;

public class DbService {
    @NonNull
    public static AppDatabase DB(Context context) {
        // Each call builds a new AppDatabase instance; nothing here caches or reuses it.
        return Room.databaseBuilder(context, AppDatabase.class, "db-portal")
                .addMigrations(MIGRATION_11_12)
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
    }

    /**
     * Runs only when an existing database moves from exactly 11 to 12.
     */
    private static final Migration MIGRATION_11_12 = new Migration(11, 12) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("alter table posts add column views INTEGER DEFAULT 0");
            // Existing posts get voicePlayed and read set to 1, so rows from before the upgrade
            // count as played and read. Comments get voicePlayed 0 just below.
            database.execSQL("alter table posts add column voicePlayed INTEGER  NOT NULL DEFAULT 1");
            database.execSQL("alter table posts add column read INTEGER  NOT NULL DEFAULT 1");
            database.execSQL("alter table posts add column eventRegistered INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("alter table posts add column totalRegistration INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("alter table posts add column donationOffer REAL DEFAULT 0");
            database.execSQL("alter table posts add column totalDonation REAL DEFAULT 0");
            database.execSQL("alter table comments add column voicePlayed INTEGER NOT NULL DEFAULT 0");
            // Names are quoted in backticks so they are read as identifiers. These statements must
            // match the schema Room expects for the entities, or Room fails its check after
            // migrating.
            database.execSQL("CREATE TABLE `groups` (`id` INTEGER NOT NULL, `name` TEXT, " +
                    "`discription` TEXT, `image` TEXT, `imageOffline` TEXT, " +
                    "`isAdmin` INTEGER NOT NULL, `isGroupMember` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`id`))");

            database.execSQL("CREATE TABLE `views` (`id` INTEGER NOT NULL, `postId` INTEGER NOT NULL," +
                    " `memberId` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };
}
