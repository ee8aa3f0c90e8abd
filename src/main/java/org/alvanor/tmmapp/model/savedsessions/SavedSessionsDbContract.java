/*
 * Defines the table name, column names, and create and drop statements that
 * SavedSessionsDatabaseHelper runs, so both classes must agree on every name here. The schema
 * holds one row per session with an autoincrement key, meditation id and title, session time, ten
 * label and drawing column pairs, location x and y, a model id and a theme. The nested table class
 * extends BaseColumns, which supplies the _ID name used as the primary key. Drawing column names
 * follow a fixed pattern that the helper rebuilds at runtime from the DRAWING prefix and a slot
 * number.
 */
package org.alvanor.tmmapp.model.savedsessions;

import android.provider.BaseColumns;

public class SavedSessionsDbContract {

    /**
     * These fragments are joined into the create statement; the type strings start with a space so
     * they can follow a column name directly.
     */
    public static final String COMMA_SEP = ",";
    public static final String INTEGER_TYPE = " INTEGER";
    public static final String TEXT_TYPE = " TEXT";

    /**
     * Each label column comes before its drawing column. session_time has no UNIQUE constraint, so
     * keeping one row per session time depends on the helper's lookup before insert. The drawing
     * columns are declared TEXT, yet SQLite keeps the PNG byte arrays the helper writes as blobs,
     * because TEXT affinity does not convert blob values. The theme column is created, but
     * SavedSessionsDatabaseHelper neither reads nor writes it.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + SavedSessionsTable.TABLE_NAME + " (" +
                    SavedSessionsTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SavedSessionsTable.COLUMN_NAME_MEDITATION_ID + INTEGER_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_MEDITATION_TITLE + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_SESSION_TIME + INTEGER_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING1_LABEL + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING1 + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING2_LABEL + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING2 + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING3_LABEL + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING3 + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING4_LABEL + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING4 + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING5_LABEL + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING5 + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING6_LABEL + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING6 + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING7_LABEL + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING7 + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING8_LABEL + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING8 + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING9_LABEL + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING9 + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING10_LABEL + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_DRAWING10 + TEXT_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_LOCATION_X + INTEGER_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_LOCATION_Y + INTEGER_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_MODEL_ID + INTEGER_TYPE + COMMA_SEP +
                    SavedSessionsTable.COLUMN_NAME_THEME + TEXT_TYPE +
                    " )";

    /**
     * IF EXISTS lets onUpgrade run without error even when the table is absent.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + SavedSessionsTable.TABLE_NAME;

    public SavedSessionsDbContract() {}

    /* Inner class that defines the table contents of saved sessions table */
    public static abstract class SavedSessionsTable implements BaseColumns {

        /**
         * The helper also imports this name statically for its raw lookup queries, so renaming it
         * here changes both the schema and those queries.
         */
        public static final String TABLE_NAME = "meditation_drawings";
        public static final String COLUMN_NAME_MEDITATION_ID = "meditation_id";
        public static final String COLUMN_NAME_MEDITATION_TITLE = "meditation_title";
        public static final String COLUMN_NAME_SESSION_TIME = "session_time";
        public static final String COLUMN_NAME_MODEL_ID = "model_id";
        public static final String COLUMN_NAME_THEME = "theme";

        /**
         * saveDrawing and getDrawing append a slot number to this prefix, so slot 5 resolves to
         * drawing_5 and drawing_5_label. Renaming the numbered columns below without changing this
         * prefix breaks those calls.
         */
        public static final String DRAWING = "drawing_";
        public static final String COLUMN_NAME_DRAWING1_LABEL = "drawing_1_label";
        public static final String COLUMN_NAME_DRAWING1 = "drawing_1";
        public static final String COLUMN_NAME_DRAWING2_LABEL = "drawing_2_label";
        public static final String COLUMN_NAME_DRAWING2 = "drawing_2";
        public static final String COLUMN_NAME_DRAWING3_LABEL = "drawing_3_label";
        public static final String COLUMN_NAME_DRAWING3 = "drawing_3";
        public static final String COLUMN_NAME_DRAWING4_LABEL = "drawing_4_label";
        public static final String COLUMN_NAME_DRAWING4 = "drawing_4";
        public static final String COLUMN_NAME_DRAWING5_LABEL = "drawing_5_label";
        public static final String COLUMN_NAME_DRAWING5 = "drawing_5";
        public static final String COLUMN_NAME_DRAWING6_LABEL = "drawing_6_label";
        public static final String COLUMN_NAME_DRAWING6 = "drawing_6";
        public static final String COLUMN_NAME_DRAWING7_LABEL = "drawing_7_label";
        public static final String COLUMN_NAME_DRAWING7 = "drawing_7";
        public static final String COLUMN_NAME_DRAWING8_LABEL = "drawing_8_label";
        public static final String COLUMN_NAME_DRAWING8 = "drawing_8";
        public static final String COLUMN_NAME_DRAWING9_LABEL = "drawing_9_label";
        public static final String COLUMN_NAME_DRAWING9 = "drawing_9";
        public static final String COLUMN_NAME_DRAWING10_LABEL = "drawing_10_label";
        public static final String COLUMN_NAME_DRAWING10 = "drawing_10";

        /**
         * These two INTEGER columns hold the x and y of the Point the helper stores for each
         * session.
         */
        public static final String COLUMN_NAME_LOCATION_X = "locationX";
        public static final String COLUMN_NAME_LOCATION_Y = "locationY";
    }
}
