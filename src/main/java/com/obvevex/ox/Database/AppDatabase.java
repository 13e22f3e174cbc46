package com.obvevex.ox.Database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Changing the entity's columns requires raising this version.
 */
@Database(entities = {DatabaseLanguageModel.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract LangaugeDao langaugeDao();
}
