/*
 * Keeps the app's SQLite data in three tables, motor_list, sms_list and installation_list, and
 * turns incoming SMS reply text into row updates. Most writers find a motor by its phone number:
 * updateMotor stores readings, updateMotorImages rebuilds the six user numbers, and insertFullSms
 * and check_sender store reply text in sms_list or merge it into an existing row. Replies that
 * arrive in pieces are rejoined by appending each new piece to text stored by an earlier call, so
 * those calls depend on the order in which the pieces arrive. Readers return lists of HashMaps
 * keyed by the column-name constants and read cursor columns by position, so the column order in
 * onCreate must match those indexes. Some writers also call setText on static fields of
 * SettingInformation when those fields are non-null.
 */
package rensarel.com.rensarel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import rensarel.com.rensarel.SettingInformation;
import rensarel.com.rensarel.api.model;

public class DBHelper extends SQLiteOpenHelper{


    /**
     * Database file name; the schema version that goes with it is fixed at 1 in the constructor.
     */
    public static final String DATABASE_NAME = "sms.db";
    public static final String MOTOR_LIST = "motor_list";
    public static final String MOTOR_NAME = "motor_name";
    /**
     * Column holding the motor's phone number; insertMotor and edit_Motor keep it unique by
     * querying first, because the schema has no UNIQUE constraint.
     */
    public static final String MOTOR_MOBILE = "motor_number";
    /**
     * The id constants of all three tables are the same string "id", and each is an INTEGER
     * PRIMARY KEY, so SQLite assigns the value on insert.
     */
    public static final String MOTOR_ID       = "id";
    public static final String MOTOR_USER1    = "user1";
    public static final String MOTOR_USER2   = "user2";
    public static final String MOTOR_USER3    = "user3";
    public static final String MOTOR_USER4    = "user4";
    public static final String MOTOR_USER5    = "user5";
    public static final String MOTOR_USER6    = "user6";
    public static final String MOTOR_LAST_MSG    = "last_msg";
    public static final String MOTOR_LAST_MSG_TIME   = "last_msg_time";
    public static final String MOTOR_CURRENT_POWER   = "current_power";
    public static final String MOTOR_CURRENT_BT   = "current_bt";
    public static final String MOTOR_CURRENT_AMP   = "current_amp";
    public static final String MOTOR_CURRENT_B   = "current_b";
    public static final String MOTOR_CURRENT_STATUS   = "current_status";

    /**
     * Holds the raw user-list reply text that updateMotorImages stores and later appends to; it is
     * column 16 of motor_list.
     */
    public static final String MOTOR_IMAGE   = "last_msg_image";

    public static final String SMS_LIST = "sms_list";
    public static final String SMS_TABLE_NAME = "sms_table";
    public static final String SMS_COLUMN_PHONE = "phone";
    public static final String SMS_COLUMN_MESSAGE = "message";
    public static final String SMS_COLUMN_MOTOR_NAME = "motor_name";
    /**
     * Holds reply text that insertFullSms and check_sender write and append to; it is column 4 of
     * sms_list.
     */
    public static final String SMS_COLUMN_FULL_MESSAGE   = "full_message";
    /**
     * Stored as text, so ORDER BY date_time sorts lexically, and several methods match rows by
     * exact equality on this column.
     */
    public static final String SMS_COLUMN_DATE_TIME = "date_time";
    public static final String SMS_ID = "id";
    public static final String SMS_STATUS = "status";

    public static final String INSTALLATION_LIST = "installation_list";
    public static final String INSTALLATION_NAME = "install_name";
    public static final String INSTALLATION_ID = "id";
    public static final String INSTALLATION_STATUS = "status";
    public static final String INSTALLATION_IMAGE = "image";
    public static final String INSTALLATION_PATH = "path";
    public static final String INSTALLATION_DATE_TIME = "date_time";
    /**
     * Groups videos; getAllVideos filters on it, while insertVIDEOLinks sets it only when it
     * creates a row.
     */
    public static final String INSTALLATION_FAQ_TYPE = "faq_install";

    private HashMap hashMap;

    /**
     * Version 1 is passed here; raising it makes SQLiteOpenHelper call onUpgrade, which wipes
     * every table.
     */
    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // installation_list column order gives the positions read elsewhere: id 0, install_name 1,
        // status 2, path 3, image 4, date_time 5, faq_install 6.
        db.execSQL(
                "CREATE TABLE " + INSTALLATION_LIST + "(" +
                        INSTALLATION_ID + " INTEGER PRIMARY KEY," +
                        INSTALLATION_NAME + " TEXT," +
                        INSTALLATION_STATUS + " TEXT," +
                        INSTALLATION_PATH + " TEXT," +
                        INSTALLATION_IMAGE + " TEXT," +
                        INSTALLATION_DATE_TIME + " TEXT," +
                        INSTALLATION_FAQ_TYPE + " TEXT"+")"
        );

        // sms_list positions are id 0, phone 1, motor_name 2, message 3, full_message 4, status 5,
        // date_time 6, as read by insertFullSms, check_sender and getAllMessages.
        db.execSQL(
                "CREATE TABLE " + SMS_LIST + "(" +
                        SMS_ID + " INTEGER PRIMARY KEY," +
                        SMS_COLUMN_PHONE + " TEXT," +
                        SMS_COLUMN_MOTOR_NAME + " TEXT," +
                        SMS_COLUMN_MESSAGE + " TEXT," +
                        SMS_COLUMN_FULL_MESSAGE + " TEXT," +
                        SMS_STATUS + " TEXT," +
                        SMS_COLUMN_DATE_TIME + " TEXT" + ")"
        );

        // motor_list positions run from 0 to 16 in this order; updateMotor reads current_amp at 13
        // and updateMotorImages reads last_msg_image at 16, so adding a column earlier in the list
        // would shift both.
        db.execSQL(
                "CREATE TABLE " + MOTOR_LIST + "(" +
                        MOTOR_ID + " INTEGER PRIMARY KEY," +
                        MOTOR_NAME + " TEXT," +
                        MOTOR_MOBILE   + " TEXT," +
                        MOTOR_USER1     + " TEXT," +
                        MOTOR_USER2    + " TEXT," +
                        MOTOR_USER3   + " TEXT," +
                        MOTOR_USER4 + " TEXT," +
                        MOTOR_USER5 + " TEXT," +
                        MOTOR_USER6 + " TEXT," +
                        MOTOR_LAST_MSG + " TEXT," +
                        MOTOR_LAST_MSG_TIME + " TEXT," +
                        MOTOR_CURRENT_POWER + " TEXT," +
                        MOTOR_CURRENT_BT + " TEXT," +
                        MOTOR_CURRENT_AMP + " TEXT," +
                        MOTOR_CURRENT_B + " TEXT," +
                        MOTOR_CURRENT_STATUS + " TEXT," +
                        MOTOR_IMAGE + " TEXT"+")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All three tables are dropped and made again, so their rows are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS "+MOTOR_LIST);
        db.execSQL("DROP TABLE IF EXISTS "+SMS_LIST);
        db.execSQL("DROP TABLE IF EXISTS "+INSTALLATION_LIST);
        // Rebuilds the tables, empty, with the current schema.
        onCreate(db);
    }

    /**
     * Adds a motor unless one with this phone_number already exists, and returns false then
     * without writing. The four reading columns start as "Nil" and
     * last_msg_time starts empty.
     */
    public boolean insertMotor  (String motor_name, String phone_number, String user1, final String user2, final String user3, String user4, String user5, String user6, String last_msg, String status,String images)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Duplicates are checked by number only; a second motor with the same name is still
        // accepted.
        Cursor c = db.rawQuery( "SELECT  * FROM "+MOTOR_LIST+" WHERE  "+MOTOR_MOBILE+" = ?", new String[]{String.valueOf(phone_number)} );
        Log.e("cursor count", String.valueOf(c.getCount()));
        // Zero matches means the number is new, so the row is written and true is returned.
        if(c.getCount() < 1) {
            c.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MOTOR_NAME, motor_name);
            contentValues.put(MOTOR_MOBILE, phone_number);
            contentValues.put(MOTOR_USER1, user1);
            contentValues.put(MOTOR_USER2, user2);
            contentValues.put(MOTOR_USER3, user3);
            contentValues.put(MOTOR_USER4, user4);
            contentValues.put(MOTOR_USER5, user5);
            contentValues.put(MOTOR_USER6, user6);
            contentValues.put(MOTOR_LAST_MSG, last_msg);
            contentValues.put(MOTOR_LAST_MSG_TIME, "");
            contentValues.put(MOTOR_CURRENT_POWER, "Nil");
            contentValues.put(MOTOR_CURRENT_BT, "Nil");
            contentValues.put(MOTOR_CURRENT_AMP,"Nil");
            contentValues.put(MOTOR_CURRENT_B,"Nil");
            // The caller's status seeds current_status, which updateMotor later overwrites with
            // "1" or "0".
            contentValues.put(MOTOR_CURRENT_STATUS,status);
            contentValues.put(MOTOR_IMAGE,images);
            db.insert(MOTOR_LIST, null, contentValues);
            db.close();
            return true;
        }
        c.close();
        return false;

    }
    /**
     * Rewrites name, number and the six users of the row with this id; readings and messages are
     * left alone. Returns false without writing when another motor already has motor_number, and
     * true otherwise, even if no row has this id. SMS rows keep the old number unless
     * updatesmsmotorno is called.
     */
    public boolean edit_Motor  (String id, String name, String motor_number, String user1, String user2, String user3, String user4, String user5, String user6)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Excluding the row's own id lets a motor keep its current number; for example, editing id
        // "3" with the number it already has finds no other row, so the edit goes ahead.
        Cursor c = db.rawQuery( "SELECT  * FROM "+MOTOR_LIST+" WHERE "+MOTOR_MOBILE+" = ? AND "+MOTOR_ID+" != ?", new String[]{motor_number, id} );
        boolean duplicate = c.getCount() > 0;
        c.close();
        if (duplicate) {
            db.close();
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(MOTOR_NAME, name);
        contentValues.put(MOTOR_MOBILE, motor_number);
        contentValues.put(MOTOR_USER1, user1);
        contentValues.put(MOTOR_USER2, user2);
        contentValues.put(MOTOR_USER3, user3);
        contentValues.put(MOTOR_USER4, user4);
        contentValues.put(MOTOR_USER5, user5);
        contentValues.put(MOTOR_USER6, user6);
        db.update(MOTOR_LIST, contentValues, MOTOR_ID+" = ? ", new String[]{id});
        db.close();
        return true;
    }

    /**
     * Applies a status reply to the motor whose number is motor_number. An empty argument leaves its
     * column unchanged, and none may be null, since each is compared with equals. power, bt, amp and
     * b go to current_power, current_bt, current_amp and current_b.
     */
    public void updateMotor  (String motor_number,String last_msg, String power, String bt,String amp, String b,String amp_cut)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // This cursor is needed only so the amp_cut branch can read the stored current_amp; every
        // other value is built from the arguments alone.
        Cursor cursor = db.rawQuery( "SELECT  * FROM "+MOTOR_LIST+" WHERE "+MOTOR_MOBILE+" = ?", new String[]{String.valueOf(motor_number)} );
        cursor.moveToFirst();
        // stats stays empty when last_msg is empty, but it is written only together with last_msg,
        // so an empty value never reaches current_status.
        String stats = "";
        // last_msg decides current_status: "1" if it contains "ON" anywhere, else "0". E.g. "Motor
        // ON" gives "1" and "Motor OFF" gives "0". Empty last_msg leaves both last_msg and
        // current_status as they are.
        if(!last_msg.equals(""))
            if (last_msg.contains("ON")) {
                stats = "1";
            } else {
                stats = "0";
            }

        ContentValues contentValues = new ContentValues();
        if(!last_msg.equals("")) {
            contentValues.put(MOTOR_LAST_MSG, last_msg);
            contentValues.put(MOTOR_CURRENT_STATUS, stats);
        }
        // Each reading is written only when it is non-empty, so a reply that carries just some
        // readings keeps the last values of the others.
        if(!power.equals(""))
            contentValues.put(MOTOR_CURRENT_POWER, power);
        if(!bt.equals(""))
            contentValues.put(MOTOR_CURRENT_BT, bt);
        // amp replaces current_amp only when amp_cut is empty. When amp_cut is given, the stored
        // value plus amp_cut is written instead; e.g. stored "12." and "5A" give "12.5A". A row for
        // motor_number must then exist, since its column 13 is read.
        if(!amp.equals("") && amp_cut.equals(""))
            contentValues.put(MOTOR_CURRENT_AMP, amp);
        // A continuation part is appended to the stored amp value
        if(!amp_cut.equals(""))
            contentValues.put(MOTOR_CURRENT_AMP, cursor.getString(13)+amp_cut);
        // Closed only after the amp_cut read, which is the cursor's last use.
        cursor.close();
        if(!b.equals(""))
            contentValues.put(MOTOR_CURRENT_B,b);

        // With every argument empty there is nothing to write, so the update is skipped.
        if(contentValues.size() > 0 )
            db.update(MOTOR_LIST, contentValues, MOTOR_MOBILE+" = ? ", new String[]{motor_number});

        db.close();
    }

    /**
     * Rebuilds the six user numbers of motor_number from a reply listing them one per line. With
     * empty statusDetails, parts is parsed alone. Otherwise parts is appended to the text already
     * in last_msg_image and the combined text is parsed.
     */
    public void updateMotorImages (String motor_number,String parts,String statusDetails)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only column 16, last_msg_image, is read from this cursor, and only in the appending
        // branch; the clearing update below does not touch that column.
        Cursor cursor = db.rawQuery( "SELECT  * FROM "+MOTOR_LIST+" WHERE "+MOTOR_MOBILE+" = ?", new String[]{String.valueOf(motor_number)} );
        cursor.moveToFirst();
        ContentValues contentValues = new ContentValues();
        // All six user columns are cleared and the labels set to "Empty" before parsing, so a slot
        // missing from the new list stays empty instead of keeping its old number. The labels exist
        // only once SettingInformation has been opened.
        contentValues.put(MOTOR_USER1, "");
        contentValues.put(MOTOR_USER2, "");
        contentValues.put(MOTOR_USER3, "");
        contentValues.put(MOTOR_USER4, "");
        contentValues.put(MOTOR_USER5, "");
        contentValues.put(MOTOR_USER6, "");
        // The clearing is written at once as a separate update, so it stands whichever branch
        // follows.
        db.update(MOTOR_LIST, contentValues,MOTOR_MOBILE+" = ? ", new String[]{motor_number});
        if(SettingInformation.user1!=null)
            SettingInformation.user1.setText("Empty");
        if(SettingInformation.user2!=null)
            SettingInformation.user2.setText("Empty");
        if(SettingInformation.user3!=null)
            SettingInformation.user3.setText("Empty");
        if(SettingInformation.user4!=null)
            SettingInformation.user4.setText("Empty");
        if(SettingInformation.user5!=null)
            SettingInformation.user5.setText("Empty");
        if(SettingInformation.user6!=null)
            SettingInformation.user6.setText("Empty");
        if(statusDetails.equals(""))
        {
            // Each line starts with the user slot number followed by a "+91" number
            String arrofParts[] = parts.split("\\r?\\n");
            // Fewer than five lines are parsed now. Five or more are stored raw in last_msg_image
            // without parsing, and the user columns stay cleared.
            if(arrofParts.length < 5) {
                contentValues = new ContentValues();
                for (String part : arrofParts) {
                    // Only the first character picks the slot, so every line must be non-empty;
                    // lines that start with anything other than 1 to 6 are ignored.
                    String partFirstCharacter = String.valueOf(part.charAt(0));
                    switch (partFirstCharacter) {
                        case "1":
                            // The number is the text after "+91". For "1 +91123", indexOf gives 2,
                            // plus 3 is 5, leaving "123". Without "+91", indexOf is -1, so the
                            // text from index 2 on is kept; for example, "1 98765" gives "98765".
                            contentValues.put(MOTOR_USER1, part.substring(part.indexOf("+91") + 3));
                            if(SettingInformation.user1!=null)
                                SettingInformation.user1.setText(part.substring(part.indexOf("+91") + 3));
                            break;
                        case "2":
                            contentValues.put(MOTOR_USER2, part.substring(part.indexOf("+91") + 3));
                            if(SettingInformation.user2!=null)
                                SettingInformation.user2.setText(part.substring(part.indexOf("+91") + 3));
                            break;
                        case "3":
                            contentValues.put(MOTOR_USER3, part.substring(part.indexOf("+91") + 3));
                            if(SettingInformation.user3!=null)
                                SettingInformation.user3.setText(part.substring(part.indexOf("+91") + 3));
                            break;
                        case "4":
                            contentValues.put(MOTOR_USER4, part.substring(part.indexOf("+91") + 3));
                            if(SettingInformation.user4!=null)
                                SettingInformation.user4.setText(part.substring(part.indexOf("+91") + 3));
                            break;
                        case "5":
                            contentValues.put(MOTOR_USER5, part.substring(part.indexOf("+91") + 3));
                            if(SettingInformation.user5!=null)
                                SettingInformation.user5.setText(part.substring(part.indexOf("+91") + 3));
                            break;
                        case "6":
                            contentValues.put(MOTOR_USER6, part.substring(part.indexOf("+91") + 3));
                            if(SettingInformation.user6!=null)
                                SettingInformation.user6.setText(part.substring(part.indexOf("+91") + 3));
                            break;
                    }
                }
                // A list with no slot line leaves nothing to write, and update refuses empty values.
                if(contentValues.size() > 0)
                    db.update(MOTOR_LIST, contentValues, MOTOR_MOBILE+" = ? ", new String[]{motor_number});
        }
            else
            {
                contentValues = new ContentValues();
                // The raw text is kept so that a later call with non-empty statusDetails can
                // append the next piece and parse the whole list.
                contentValues.put(MOTOR_IMAGE, parts);
                db.update(MOTOR_LIST, contentValues, MOTOR_MOBILE+" = ? ", new String[]{motor_number});
            }


            }else{

            // The stored last_msg_image text (column 16) and the new part are joined with no
            // separator, so a line cut between two parts is rejoined; e.g. "3 +9198" plus "765\n"
            // yields the line "3 +9198765". A null column becomes the text "null", whose line
            // starts with "n" and matches no slot. A row for motor_number must exist, or reading column
            // 16 fails.
            String full_message = cursor.getString(16)+parts;
            // Unlike the first branch, this combined text is parsed whatever its line count.
            String arrofParts[] = full_message.split("\\r?\\n");

            contentValues = new ContentValues();
            for (String part : arrofParts) {
                String partFirstCharacter = String.valueOf(part.charAt(0));
                switch (partFirstCharacter) {
                    case "1":
                        contentValues.put(MOTOR_USER1, part.substring(part.indexOf("+91") + 3));
                        if(SettingInformation.user1!=null)
                            SettingInformation.user1.setText(part.substring(part.indexOf("+91") + 3));
                        break;
                    case "2":
                        contentValues.put(MOTOR_USER2, part.substring(part.indexOf("+91") + 3));
                        if(SettingInformation.user2!=null)
                            SettingInformation.user2.setText(part.substring(part.indexOf("+91") + 3));
                        break;
                    case "3":
                        contentValues.put(MOTOR_USER3, part.substring(part.indexOf("+91") + 3));
                        if(SettingInformation.user3!=null)
                            SettingInformation.user3.setText(part.substring(part.indexOf("+91") + 3));
                        break;
                    case "4":
                        contentValues.put(MOTOR_USER4, part.substring(part.indexOf("+91") + 3));
                        if(SettingInformation.user4!=null)
                            SettingInformation.user4.setText(part.substring(part.indexOf("+91") + 3));
                        break;
                    case "5":
                        contentValues.put(MOTOR_USER5, part.substring(part.indexOf("+91") + 3));
                        if(SettingInformation.user5!=null)
                            SettingInformation.user5.setText(part.substring(part.indexOf("+91") + 3));
                        break;
                    case "6":
                        contentValues.put(MOTOR_USER6, part.substring(part.indexOf("+91") + 3));
                        if(SettingInformation.user6!=null)
                            SettingInformation.user6.setText(part.substring(part.indexOf("+91") + 3));
                        break;
                }
            }
            // The combined text is saved back, so each further piece is appended to everything
            // received so far.
            contentValues.put(MOTOR_IMAGE, full_message);
            db.update(MOTOR_LIST, contentValues, MOTOR_MOBILE+" = ? ", new String[]{motor_number});
        }
        cursor.close();
        db.close();
    }

    /**
     * Adds a message row for phone and always returns true. The full_message column is set to
     * empty text, so a later append in check_sender starts from "" rather than null.
     */
    public boolean insertSms  (String phone, String motor_name, String message, String full_message, String status, String date_time)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SMS_COLUMN_PHONE, phone);
        contentValues.put(SMS_COLUMN_MOTOR_NAME, motor_name);
        contentValues.put(SMS_COLUMN_MESSAGE, message);
        contentValues.put(SMS_COLUMN_FULL_MESSAGE, "");
        contentValues.put(SMS_STATUS, status);
        contentValues.put(SMS_COLUMN_DATE_TIME,date_time);
        db.insert(SMS_LIST, null, contentValues);
        db.close();
        return true;
    }

    /**
     * Stores an incoming reply from phone in sms_list, either as a new row or merged into the
     * newest row, and only when phone belongs to a motor. Replies with a status marker are kept
     * whole, while other replies are treated as pieces that may continue the newest row.
     */
    public void insertFullSms  (String type, String phone, String full_message,String date_time)
    {
        // Text containing "Pwr:", "ON by ", "OFF by " or "Volt" takes this branch; everything else
        // goes to the merging branch below.
        if (full_message.contains("Pwr:") || full_message.contains("ON by ") || full_message.contains("OFF by ") || full_message.contains("Volt")) {

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery("SELECT  * FROM " + MOTOR_LIST + " WHERE " + MOTOR_MOBILE + " = ?", new String[]{String.valueOf(phone)});
            // Only replies from a number listed in motor_list are stored; the else branch applies
            // the same check.
            if (c.getCount() > 0) {
                c.moveToFirst();
                Log.e("cursor countsss", String.valueOf(c.getCount()));
                // Replies that contain the caller's type text are dropped here, and nothing is
                // written for them.
                if (!full_message.contains(type)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(SMS_COLUMN_PHONE, phone);
                    contentValues.put(SMS_COLUMN_MOTOR_NAME, "");
                    contentValues.put(SMS_COLUMN_MESSAGE, "");
                    contentValues.put(SMS_COLUMN_FULL_MESSAGE, full_message);
                    contentValues.put(SMS_STATUS, "");
                    contentValues.put(SMS_COLUMN_DATE_TIME, date_time);
                    // A reply with "Volt" is inserted only if it also has "Pwr:"; for example,
                    // "Volt x" alone is skipped, while "Pwr: 1 Volt x" and "ON by 2" are inserted.
                    if(!full_message.contains("Volt") || full_message.contains("Pwr:"))
                    db.insert(SMS_LIST, null, contentValues);
                    db.close();
                }
            }
            c.close();
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery("SELECT  * FROM " + MOTOR_LIST + " WHERE " + MOTOR_MOBILE + " = ?", new String[]{String.valueOf(phone)});
            if (c.getCount() > 0) {
                c.moveToFirst();
                Log.e("cursor countsss", String.valueOf(c.getCount()));
                String message = "";

            // Fetches the newest row for this phone by date_time text order; its state decides
            // whether this piece continues that row.
            Cursor cursor = db.rawQuery("SELECT  * FROM " + SMS_LIST + " WHERE " + SMS_COLUMN_PHONE + " = ? ORDER BY "+SMS_COLUMN_DATE_TIME + " DESC limit 1", new String[]{String.valueOf(phone)});
            cursor.moveToFirst();
            Log.e("cursor smss countsss", String.valueOf(cursor.getCount()));

            // The same date_time as the newest row means another piece of the same message, so the
            // text is appended with no separator and nothing else changes.
            if (cursor.getCount() > 0 && cursor.getString(6).equals(date_time)) {

                ContentValues contentValues = new ContentValues();
                message = cursor.getString(4)+full_message;
                contentValues.put(SMS_COLUMN_FULL_MESSAGE, message);
                db.update(SMS_LIST, contentValues, SMS_ID + " = ? ", new String[]{cursor.getString(0)});

            } else if (cursor.getCount() > 0 && cursor.getString(3).equals("")) {
                Log.e("check", cursor.getString(4));

                // An "OND:" piece is joined directly, while a "PH Mode:" piece gets a newline
                // first; for example, stored "A" plus "PH Mode: x" gives A, a newline, then PH
                // Mode: x. A section already present in the stored text leaves message empty.
                if (full_message.contains("OND:") && !cursor.getString(4).contains("OND:")) {
                    message = cursor.getString(4)+ full_message;
                } else if (full_message.contains("PH Mode:") && !cursor.getString(4).contains("PH Mode:")) {
                    message = cursor.getString(4)+"\n"+ full_message;
                    if(SettingInformation.ss_msg!=null)
                        SettingInformation.ss_msg.setText(message);
                }

                // A merged row takes the new date_time and status "10", so a later piece carrying
                // this date_time can pass the equality test above.
                if (!message.equals("")) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(SMS_COLUMN_FULL_MESSAGE, message);
                    contentValues.put(SMS_COLUMN_DATE_TIME, date_time);
                    contentValues.put(SMS_STATUS, "10");
                    db.update(SMS_LIST, contentValues, SMS_ID + " = ? ", new String[]{cursor.getString(0)});
                } else {
                    Log.e("insert", "all insert");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(SMS_COLUMN_PHONE, phone);
                    contentValues.put(SMS_COLUMN_MOTOR_NAME, "");
                    contentValues.put(SMS_COLUMN_MESSAGE, "");
                    contentValues.put(SMS_COLUMN_FULL_MESSAGE, full_message);
                    contentValues.put(SMS_STATUS, "");
                    contentValues.put(SMS_COLUMN_DATE_TIME, date_time);
                    db.insert(SMS_LIST, null, contentValues);
                }
            } else {

                // Either no earlier row exists or the newest one has a message set, so a new row
                // is started.
                ContentValues contentValues = new ContentValues();
                contentValues.put(SMS_COLUMN_PHONE, phone);
                contentValues.put(SMS_COLUMN_MOTOR_NAME, "");
                contentValues.put(SMS_COLUMN_MESSAGE, "");
                contentValues.put(SMS_COLUMN_FULL_MESSAGE, full_message);
                contentValues.put(SMS_STATUS, "");
                contentValues.put(SMS_COLUMN_DATE_TIME, date_time);
                db.insert(SMS_LIST, null, contentValues);
            }

            cursor.close();
            db.close();
        }
        c.close();
        }
    }

    /**
     * Adds a video row with no duplicate check and returns true in every case. date_time is left
     * NULL, so insertVIDEOLinks treats it as different from any server time.
     */
    public boolean insertVIDEO  (String install_name, String image, String status, String path,String faq)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INSTALLATION_NAME, install_name);
        contentValues.put(INSTALLATION_STATUS, status);
        contentValues.put(INSTALLATION_IMAGE, image);
        contentValues.put(INSTALLATION_PATH, path);
        contentValues.put(INSTALLATION_FAQ_TYPE,faq);
        db.insert(INSTALLATION_LIST, null, contentValues);
        db.close();
        return true;
    }

    /**
     * Syncs one server video entry, matched by title alone. A new title is inserted with status
     * "0", and a known title is refreshed only when its updated time differs from the stored
     * date_time. Returns true in every case.
     */
    public boolean insertVIDEOLinks  (model.InfoVideosBean video, String faq)
    {
        SQLiteDatabase db = this.getWritableDatabase();


        Cursor cursor = db.rawQuery( "SELECT  * FROM "+INSTALLATION_LIST+" WHERE "+INSTALLATION_NAME+" = ?", new String[]{String.valueOf(video.getTitle())} );
        if (cursor != null) {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                // A changed time resets status to "0" and replaces path, image and time.
                // faq_install keeps its first value, so a title listed under another faq type
                // still updates the existing row.
                if(!video.getUpdatedTime().equals(cursor.getString(5)))
                {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(INSTALLATION_STATUS, "0");
                    contentValues.put(INSTALLATION_PATH, video.getPath());
                    contentValues.put(INSTALLATION_IMAGE, video.getThumb());
                    contentValues.put(INSTALLATION_DATE_TIME, video.getUpdatedTime());
                    // The row is addressed by the id read from column 0 of the matched row.
                    db.update(INSTALLATION_LIST, contentValues, INSTALLATION_ID + " = ? ", new String[]{cursor.getString(0)});
                }

            } else
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put(INSTALLATION_NAME, video.getTitle());
                contentValues.put(INSTALLATION_STATUS, "0");
                contentValues.put(INSTALLATION_PATH, video.getPath());
                contentValues.put(INSTALLATION_IMAGE, video.getThumb());
                contentValues.put(INSTALLATION_DATE_TIME, video.getUpdatedTime());
                contentValues.put(INSTALLATION_FAQ_TYPE,faq);
                db.insert(INSTALLATION_LIST, null, contentValues);
            }
            cursor.close();
        }
        db.close();
        return true;
    }

    /**
     * Sets status "1" and the given path on one row by id; insertVIDEOLinks sets it back to "0"
     * when the server time for that title changes.
     */
    public void updateVIDEO (String video_id, String path)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INSTALLATION_STATUS, "1");
        contentValues.put(INSTALLATION_PATH, path);
        db.update(INSTALLATION_LIST, contentValues, INSTALLATION_ID+" = ? ", new String[]{video_id});
        db.close();
    }

    /**
     * Sets the status of every sms_list row whose date_time equals this value, whatever its phone.
     */
    public void updatesms (String date_time, String status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SMS_STATUS, status);
        db.update(SMS_LIST, contentValues, SMS_COLUMN_DATE_TIME+" = ? ", new String[]{date_time});
        db.close();
    }

    /**
     * Moves the message rows of phone_no to new_phone_no, with one update per row id found by the
     * cursor.
     */
    public void updatesmsmotorno (String phone_no,String new_phone_no)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery( "SELECT  * FROM "+SMS_LIST+" WHERE "+SMS_COLUMN_PHONE+" = ?", new String[]{String.valueOf(phone_no)} );
        // With no rows for phone_no, nothing is written.
        if(c.getCount() > 0)
        {
            c.moveToFirst();
            do{
                ContentValues contentValues = new ContentValues();
                contentValues.put(SMS_COLUMN_PHONE, new_phone_no);
                db.update(SMS_LIST, contentValues, SMS_ID + " = ? ", new String[]{c.getString(0)});

            }while (c.moveToNext());
        }
        c.close();
        db.close();
    }

    /**
     * Looks at the newest SMS row for sender and marks it status "2". With amp_cut
     * non-empty, body is appended to the stored full_message; otherwise body replaces it.
     */
    public void check_sender  (String sender, String body, String amp_cut)
    {

        // Uses the same newest-row query as insertFullSms, ordered by date_time as text.
        String selectQuery = "SELECT  * FROM " + SMS_LIST + " WHERE " + SMS_COLUMN_PHONE + " = ? ORDER BY "+SMS_COLUMN_DATE_TIME + " DESC limit 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(sender)});

        if(c.getCount() > 0)
        {
            c.moveToFirst();
            Log.e("cursor count", String.valueOf(c.getCount()));
            Log.e("sender", sender);
            Log.e("column", c.getString(1));
            if(c.getString(1).contains(sender)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(SMS_STATUS, "2");
                // amp_cut only acts as a flag here: non-empty means body continues the stored
                // text.
                if (!amp_cut.equals("")) {
                    Log.e("messageBody", c.getString(4) + body);
                    contentValues.put(SMS_COLUMN_FULL_MESSAGE, c.getString(4) + body);
                    // body now holds the combined text, so the test below also catches a marker
                    // split across pieces; for example, stored "Motor ON" plus " by 2" gives
                    // "Motor ON by 2", which passes.
                    body = c.getString(4)+body;
                } else {
                    Log.e("messageBody", body);
                    contentValues.put(SMS_COLUMN_FULL_MESSAGE, body);
                }
                // Without "ON by" or "OFF by" in that text, the row is left as it is, status
                // included.
                if (body.contains("ON by") || body.contains("OFF by")) {
                    db.update(SMS_LIST, contentValues, SMS_ID + " = ? ", new String[]{c.getString(0)});
                }
            }
        }

        c.close();
        db.close();
    }

    /**
     * Deletes by id only; sms_list rows for that motor's number remain.
     */
    public void deleteMotor (String id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(MOTOR_LIST, MOTOR_ID+" = ? ", new String[] { id } );
        db.close();
    }



    /**
     * Returns every motor row in query order as a map keyed by the column constants, plus a
     * "delete" key preset to "0"; an empty table gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getAllMotors()
    {
        ArrayList<HashMap<String, String>> array_list = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res =  db.rawQuery( "SELECT  * FROM "+MOTOR_LIST, null );
        if (res.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(MOTOR_ID, res.getString(0));
                map.put(MOTOR_NAME, res.getString(1));
                map.put(MOTOR_MOBILE,res.getString(2));
                map.put(MOTOR_USER1,res.getString(3));
                map.put(MOTOR_USER2,res.getString(4));
                map.put(MOTOR_USER3,res.getString(5));
                map.put(MOTOR_USER4,res.getString(6));
                map.put(MOTOR_USER5,res.getString(7));
                map.put(MOTOR_USER6,res.getString(8));
                map.put(MOTOR_LAST_MSG,res.getString(9));
                map.put(MOTOR_LAST_MSG_TIME,res.getString(10));
                map.put(MOTOR_CURRENT_POWER,res.getString(11));
                map.put(MOTOR_CURRENT_BT,res.getString(12));
                map.put(MOTOR_CURRENT_AMP,res.getString(13));
                map.put( MOTOR_CURRENT_B,res.getString(14));
                map.put(MOTOR_CURRENT_STATUS,res.getString(15));
                map.put(MOTOR_IMAGE,res.getString(16));
                map.put("delete","0");

                array_list.add(map);
            } while (res.moveToNext());
        }
        res.close();
        db.close();
        return array_list;
    }

    /**
     * Returns videos whose faq_install equals faq_type; the faq column itself is not put in the map.
     */
    public ArrayList<HashMap<String, String>> getAllVideos(String faq_type)
    {
        String selectQuery = "SELECT  * FROM " + INSTALLATION_LIST + " Where " + INSTALLATION_FAQ_TYPE + "=?";

        ArrayList<HashMap<String, String>> array_list = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res =  db.rawQuery( selectQuery, new String[]{String.valueOf(faq_type)} );
        if (res.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(INSTALLATION_ID, res.getString(0));
                map.put(INSTALLATION_NAME, res.getString(1));
                map.put(INSTALLATION_STATUS,res.getString(2));
                map.put(INSTALLATION_PATH,res.getString(3));
                map.put(INSTALLATION_IMAGE,res.getString(4));
                map.put(INSTALLATION_DATE_TIME,res.getString(5));
                array_list.add(map);
            } while (res.moveToNext());
        }
        res.close();
        db.close();
        return array_list;
    }


    /**
     * Returns every row for mobile, newest first by date_time text order, each with a "delete" key
     * preset to "0".
     */
    public ArrayList<HashMap<String, String>> getAllMessages(String mobile)
    {
        String selectQuery = "SELECT  * FROM " + SMS_LIST + " WHERE  " + SMS_COLUMN_PHONE + " = ? ORDER BY "+SMS_COLUMN_DATE_TIME + " DESC";
        ArrayList<HashMap<String, String>> array_list = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res =  db.rawQuery( selectQuery, new String[]{String.valueOf(mobile)} );
        if (res.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(SMS_ID, res.getString(0));
                map.put(SMS_COLUMN_PHONE, res.getString(1));
                map.put(SMS_COLUMN_MOTOR_NAME,res.getString(2));
                map.put(SMS_COLUMN_MESSAGE,res.getString(3));
                map.put(SMS_COLUMN_FULL_MESSAGE,res.getString(4));
                map.put(SMS_STATUS,res.getString(5));
                map.put(SMS_COLUMN_DATE_TIME,res.getString(6));
                map.put("delete","0");

                array_list.add(map);
            } while (res.moveToNext());
        }
        res.close();
        db.close();
        return array_list;
    }


}
