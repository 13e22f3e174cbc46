package com.obvevex.ox.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class DatabaseLanguageModel {
    /**
     * An id of 0 marks an unsaved row; insert lets SQLite assign the id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "language_name")
    public String languageName;
}
