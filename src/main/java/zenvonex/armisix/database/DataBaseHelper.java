/*
 * Defines the app's on-device SQLite database, at schema version 1, with the single MAS_USERLOGIN
 * table. SQLiteOpenHelper runs onCreate the first time the database is opened, and that creates
 * the table from CREATE_MAS_USERLOGIN.
 */
package zenvonex.armisix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "SQLiteMcat";
    private static int DB_VERSION = 1 ;
    /**
     * The column names must match the keys that DataBaseAdapter.ImportUserLogin puts into
     * ContentValues, or inserts fail. SQLite uses type affinity, so the varchar lengths are not
     * enforced.
     */
    private static String CREATE_MAS_USERLOGIN = "CREATE TABLE MAS_USERLOGIN (" +
            "USER_ID integer"+
            ", USER_FNAME varchar(100)" +
            ", USER_LNAME varchar(100)" +
            ", USER_ADDRESS varchar(255)"+
            ", USER_TELEPHONE varchar(20)"+
            ", USER_MOBILE varchar(20)"+
            ", USER_EMAIL varchar(100)"+
            ", USER_PASSWORD varchar(100)"+
            ", USER_CAR_REGNO varchar(20)"+
            ", USER_CAR_PROVINCEID varchar(10)"+
            ", USER_CATALOG_ID varchar(20)"+
            ", USER_CPROJREF varchar(20)"+
            ", USER_PAY_STATUS bit"+
            ", MFG_CODE varchar(20)"+
            ", GMFG varchar(100)"+
            ", CMODEL varchar(100)"+
            ", YEAR varchar(20)"+
            ", TITLE_TRIM varchar(100)"+
            ", IMG_PATH_F varchar(255)"+
            ", IMG_PATH_R varchar(255)"+
            ");" ;
    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MAS_USERLOGIN);
    }

    /**
     * Runs only when DB_VERSION is raised above the stored version; its body leaves the existing
     * schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
    /**
     * Delegates to SQLiteOpenHelper.close, which DataBaseAdapter.close reaches through dbHelper.
     */
    @Override
    public synchronized void close() {
        super.close();
    }
}
