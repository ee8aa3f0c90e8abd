/*
 * Persists meditation sessions in one SQLite table. Each session is a row identified by its
 * session time and holds up to ten PNG drawings with labels, a location point and a model id. The
 * two save methods share a check-then-write pattern: they look up a row by session time, update
 * only their own columns when one exists, and otherwise insert a new row that also carries the
 * meditation id and title. The getters query by session time and, when several rows share that
 * time, return values from the last row the cursor visits. Any version change wipes every stored
 * row.
 */
package org.alvanor.tmmapp.model.savedsessions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import org.alvanor.tmmapp.model.savedsessions.SavedSessionsDbContract.SavedSessionsTable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import static org.alvanor.tmmapp.model.savedsessions.SavedSessionsDbContract.SavedSessionsTable.COLUMN_NAME_SESSION_TIME;
import static org.alvanor.tmmapp.model.savedsessions.SavedSessionsDbContract.SavedSessionsTable.TABLE_NAME;

public class SavedSessionsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next
     * open, and both drop the table, so every saved session is lost.
     */
    public static final int DATABASE_VERSION = 15;
    public static final String DATABASE_NAME = "MeditationSessions.db";

    public SavedSessionsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SavedSessionsDbContract.SQL_CREATE_ENTRIES);
    }
    /**
     * Drops the table and recreates it empty from the contract's schema, so no row survives a
     * version change; the old and new version numbers are not consulted.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // discard the stored data and start over
        db.execSQL(SavedSessionsDbContract.SQL_DELETE_ENTRIES);
        onCreate(db);

    }
    /**
     * SQLiteOpenHelper's default downgrade throws, so this override sends a lower version through
     * the same drop-and-recreate path as an upgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Stores one drawing in slot pos of the row for sessionTime. The column name is built by
     * appending pos to the drawing prefix, so pos 3 writes drawing_3 and drawing_3_label, and only
     * 1 to 10 name columns in the schema. Returns true once a database was obtained; the insert or
     * update result is not checked.
     */
    public boolean saveDrawing(int meditationId, String meditationTitle, int sessionTime, int pos, String drawingLabel, Bitmap bitMap) {
        Log.d("SavedSessions", "Saving drawing " + pos + " at session time " + sessionTime + " and meditationId ");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is encoded as PNG bytes, which are stored as a blob in the drawing column.
        bitMap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        values.put(SavedSessionsTable.DRAWING + pos, stream.toByteArray());
        values.put(SavedSessionsTable.DRAWING + pos + "_LABEL", drawingLabel);
        boolean saved;
        if(db != null) {
            // if a session exists for this time, overwrite drawing with new values, otherwise create a new entry.
            String selectQuery = "SELECT " + COLUMN_NAME_SESSION_TIME + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_SESSION_TIME + "=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[] {Integer.toString(sessionTime)});
            // An existing row gets only this drawing and its label changed and keeps its stored
            // meditation id and title. The meditation arguments are used only when a new row is
            // created.
            if(cursor.getCount() > 0) {
                db = this.getWritableDatabase();
                db.update(SavedSessionsDbContract.SavedSessionsTable.TABLE_NAME, values,
                        SavedSessionsTable.COLUMN_NAME_SESSION_TIME+" ="+sessionTime, null);
            } else {
                // add meditationId, meditationTitle and sessionTime to values
                values.put(SavedSessionsTable.COLUMN_NAME_MEDITATION_ID, meditationId);
                values.put(SavedSessionsTable.COLUMN_NAME_MEDITATION_TITLE, meditationTitle);
                values.put(SavedSessionsTable.COLUMN_NAME_SESSION_TIME, sessionTime);

                db.insert(SavedSessionsDbContract.SavedSessionsTable.TABLE_NAME, null, values);
            }
            cursor.close();
            db.close();
            saved = true;
        } else {
            db.close();
            saved = false;
        }
        return saved;
    }

    /**
     * pos selects column drawing_<pos> exactly as in saveDrawing, so the bytes returned are the
     * PNG encoding written for that slot.
     */
    public byte[] getDrawing(int sessionTime, int pos) {
        // returns the requested drawing for the session, or null if not found
        SQLiteDatabase db = this.getReadableDatabase();
        if(db != null) {
            Cursor cursor = db.query(
                    SavedSessionsTable.TABLE_NAME,
                    new String[] {
                            SavedSessionsTable.DRAWING + pos,
                    },
                    SavedSessionsTable.COLUMN_NAME_SESSION_TIME + " = '" + sessionTime + "'",
                    null, null, null, null);
            if(cursor.moveToFirst()) {
                byte[] drawing;
                // Each pass overwrites drawing, so when several rows share this session time, the
                // last row read wins.
                do {
                    drawing = cursor.getBlob(0);
                } while(cursor.moveToNext());
                cursor.close();
                db.close();
                return drawing;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Lists every row as a three-string array ordered session time, meditation id, title, even
     * though the query selects id, title, time. For example, a row with id 7, title "Calm" and
     * time 1200 becomes {"1200", "7", "Calm"}. An empty table gives a zero-length array, and null
     * comes back only when no database could be opened.
     */
    public String[][] getAllSessions() {
        String[][] retArr = null;
        SQLiteDatabase db = this.getReadableDatabase();
        if(db != null) {
            Cursor cursor = db.query(
                    SavedSessionsTable.TABLE_NAME,
                    new String[] {
                            SavedSessionsTable.COLUMN_NAME_MEDITATION_ID,
                            SavedSessionsTable.COLUMN_NAME_MEDITATION_TITLE,
                            SavedSessionsTable.COLUMN_NAME_SESSION_TIME,
                    },
                    null, null, null, null, null);
            ArrayList<String[]> entries = new ArrayList<String[]>();
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                String[] details = new String[3];
                // The indexes refer to projection positions: 2 is session time, 0 is meditation id
                // and 1 is title.
                details[0] = Integer.toString(cursor.getInt(2));
                details[1] = Integer.toString(cursor.getInt(0));
                details[2] = cursor.getString(1);
                entries.add(details);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();

            // toArray fills this presized array, so its length equals the number of rows read.
            retArr = new String[entries.size()][3];
            retArr = entries.toArray(retArr);
        }
        return retArr;
    }

    /**
     * Saves a point's x and y for the session using the same lookup as saveDrawing. An existing
     * row gets only the two coordinate columns updated; otherwise a new row is inserted that also
     * holds the meditation id, session time and title.
     */
    public void saveLocationCoordinatesForSession(int meditationId, String meditationTitle, int sessionTime, Point location) {
        Log.d("SavedSessions", "Saving location bitmap for session time " + sessionTime);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SavedSessionsTable.COLUMN_NAME_LOCATION_X, location.x);
        values.put(SavedSessionsTable.COLUMN_NAME_LOCATION_Y, location.y);
        if(db != null) {
            String selectQuery = "SELECT " + COLUMN_NAME_SESSION_TIME + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_SESSION_TIME + "=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[] {Integer.toString(sessionTime)});
            if(cursor.getCount() > 0) {
                db = this.getWritableDatabase();
                db.update(SavedSessionsDbContract.SavedSessionsTable.TABLE_NAME, values,
                        SavedSessionsTable.COLUMN_NAME_SESSION_TIME+" ="+sessionTime, null);
            } else {
                values.put(SavedSessionsTable.COLUMN_NAME_MEDITATION_ID, meditationId);
                values.put(SavedSessionsTable.COLUMN_NAME_SESSION_TIME, sessionTime);
                values.put(SavedSessionsTable.COLUMN_NAME_MEDITATION_TITLE, meditationTitle);
                db.insert(SavedSessionsDbContract.SavedSessionsTable.TABLE_NAME, null, values);
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * Returns a new Point built from the stored x and y of the session row, or null when no row
     * has this session time.
     */
    public Point getLocationCoordinatesForSession(int sessionTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        if(db != null) {
            Cursor cursor = db.query(
                    SavedSessionsTable.TABLE_NAME,
                    new String[] {
                            SavedSessionsTable.COLUMN_NAME_LOCATION_X,
                            SavedSessionsTable.COLUMN_NAME_LOCATION_Y
                    },
                    SavedSessionsTable.COLUMN_NAME_SESSION_TIME + " = " + sessionTime,
                    null, null, null, null);
            if(cursor.moveToFirst()) {
                Point location = new Point();
                do {
                    location.x = cursor.getInt(0);
                    location.y = cursor.getInt(1);
                } while(cursor.moveToNext());
                cursor.close();
                db.close();
                return location;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Returns the model_id of the session row, or 0 when no row matches, so callers cannot tell a
     * missing session from a stored id of 0.
     */
    public int getModelForSession(int sessionTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        if(db != null) {
            Cursor cursor = db.query(
                    SavedSessionsTable.TABLE_NAME,
                    new String[] {
                            SavedSessionsTable.COLUMN_NAME_MODEL_ID
                    },
                    SavedSessionsTable.COLUMN_NAME_SESSION_TIME + " = " + sessionTime,
                    null, null, null, null);
            if(cursor.moveToFirst()) {
                int model;
                do {
                    model = cursor.getInt(0);
                } while (cursor.moveToNext());
                cursor.close();
                db.close();
                return model;
            }
            cursor.close();
        }
        return 0;
    }

    /**
     * Returns the ten drawing blobs of the session row, where index i holds column drawing_(i+1),
     * so index 0 is drawing_1 and index 9 is drawing_10. Slots never saved come back as null
     * entries. With no matching row the result is a zero-length array rather than null, so callers
     * check its length.
     */
    public byte[][] getDrawingsForSession(int sessionTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        byte[][] drawings;
        if(db != null) {
            Cursor cursor = db.query(
                    SavedSessionsTable.TABLE_NAME,
                    new String[] {
                            SavedSessionsTable.COLUMN_NAME_DRAWING1,
                            SavedSessionsTable.COLUMN_NAME_DRAWING2,
                            SavedSessionsTable.COLUMN_NAME_DRAWING3,
                            SavedSessionsTable.COLUMN_NAME_DRAWING4,
                            SavedSessionsTable.COLUMN_NAME_DRAWING5,
                            SavedSessionsTable.COLUMN_NAME_DRAWING6,
                            SavedSessionsTable.COLUMN_NAME_DRAWING7,
                            SavedSessionsTable.COLUMN_NAME_DRAWING8,
                            SavedSessionsTable.COLUMN_NAME_DRAWING9,
                            SavedSessionsTable.COLUMN_NAME_DRAWING10
                    },
                    SavedSessionsTable.COLUMN_NAME_SESSION_TIME + " = '" + sessionTime + "'",
                    null, null, null, null);
            if(cursor.moveToFirst()) {
                drawings = new byte[10][];
                do {
                    // Column index i follows the projection order above, so this loop depends on
                    // the ten drawing columns staying listed in order.
                    for(int i = 0; i <= 9; i++) {
                        drawings[i] = cursor.getBlob(i);
                    }
                } while(cursor.moveToNext());
                cursor.close();
                db.close();
                return drawings;
            }
            cursor.close();
        }
        drawings = new byte[0][];
        return drawings;
    }

    /**
     * Returns the ten labels in the same index order as getDrawingsForSession, with null for
     * unlabeled slots. When no row has this session time it returns null, unlike the drawings
     * method's empty array.
     */
    public String[] getDrawingLabelsForSession(int sessionTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        if(db != null) {
            Cursor cursor = db.query(
                    SavedSessionsTable.TABLE_NAME,
                    new String[] {
                            SavedSessionsTable.COLUMN_NAME_DRAWING1_LABEL,
                            SavedSessionsTable.COLUMN_NAME_DRAWING2_LABEL,
                            SavedSessionsTable.COLUMN_NAME_DRAWING3_LABEL,
                            SavedSessionsTable.COLUMN_NAME_DRAWING4_LABEL,
                            SavedSessionsTable.COLUMN_NAME_DRAWING5_LABEL,
                            SavedSessionsTable.COLUMN_NAME_DRAWING6_LABEL,
                            SavedSessionsTable.COLUMN_NAME_DRAWING7_LABEL,
                            SavedSessionsTable.COLUMN_NAME_DRAWING8_LABEL,
                            SavedSessionsTable.COLUMN_NAME_DRAWING9_LABEL,
                            SavedSessionsTable.COLUMN_NAME_DRAWING10_LABEL
                    },
                    SavedSessionsTable.COLUMN_NAME_SESSION_TIME + " = '" + sessionTime + "'",
                    null, null, null, null);
            if(cursor.moveToFirst()) {
                String[] labels = new String[10];
                do {
                    for(int i = 0; i <= 9; i++) {
                        labels[i] = cursor.getString(i);
                    }
                } while(cursor.moveToNext());
                cursor.close();
                db.close();
                return labels;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Removes every row with this session time. Returns true only if at least one row was deleted.
     */
    public boolean deleteSession(int sessionTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        if(db != null) {
            return db.delete(TABLE_NAME, SavedSessionsTable.COLUMN_NAME_SESSION_TIME+"="+sessionTime, null) > 0;
        } else {
            return false;
        }
    }
}
