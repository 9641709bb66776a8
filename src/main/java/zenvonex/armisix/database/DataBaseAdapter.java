/*
 * Wraps the SQLite database from DataBaseHelper with thin insert, update, query and delete helpers
 * that take a table name and a raw where string. It also has row-counting helpers and an importer
 * that replaces the single MAS_USERLOGIN row with data from a JSON array. open() must be called
 * before any data method, because dbHelper and database stay null until then; close() releases the
 * helper.
 */
package zenvonex.armisix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import zenvonex.armisix.webservice.ConnectService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseAdapter{
    private DataBaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;
    private ConnectService connectService = new ConnectService();

    public DataBaseAdapter (Context ctx)
    {
        this.context = ctx;
    }

    /**
     * Builds a new helper on every call and returns this, so callers can chain new
     * DataBaseAdapter(ctx).open().
     */
    public DataBaseAdapter open() throws SQLException {
        dbHelper = new DataBaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }
    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails; because the null-column hack
     * is null, an empty ContentValues cannot be inserted.
     */
    public long AddData(String DatabaseTableName,ContentValues Value){
        return database.insert(DatabaseTableName , null, Value);
    }

    /**
     * where is raw SQL with no bound arguments, and a null where updates every row; returns the
     * number of rows changed.
     */
    public int UpdateData(String DatabaseTableName,ContentValues Value , String where){
        return database.update(DatabaseTableName , Value ,where, null);
    }

    /**
     * Null columns returns all columns, and a null selection returns all rows; the caller owns the
     * cursor and must close it.
     */
    public Cursor GetData(String DatabaseTableName , String selection ){
        return database.query(DatabaseTableName , null , selection , null, null, null, null);
    }

    /**
     * A null where deletes every row in the table; returns the number of rows removed.
     */
    public int DeleteTable(String DatabaseTableName , String where){
        return database.delete(DatabaseTableName , where ,null);
    }

    /**
     * Counts by running the full query and reading the cursor size, then closes the cursor before
     * returning.
     */
    public Integer countRow(String DatabaseTableName , String Selection){
        Cursor cursor = GetData(DatabaseTableName , Selection);
        int cursorCount = cursor.getCount();
        cursor.close();
        return cursorCount;
    }

    /**
     * Queries the whole table and reports true when at least one row exists; an empty table gives
     * false.
     */
    public boolean hasRow(String DatabaseTableName){
        boolean status = false;
        Cursor cursor = GetData(DatabaseTableName,null);
        if (cursor.getCount()>0){
            status = true;
        }
        cursor.close();
        return status;
    }

    /**
     * Reads only the first array element. An empty array, or any missing key, throws JSONException
     * before the delete runs, so the stored row stays as it was and the error is only printed.
     */
    public void ImportUserLogin(JSONArray jsonArray) {
        ContentValues Value = new ContentValues();
        try {
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            Value.put("USER_ID", jsonObj.getString("USER_ID"));
            Value.put("USER_FNAME", jsonObj.getString("USER_FNAME"));
            Value.put("USER_LNAME", jsonObj.getString("USER_LNAME"));
            Value.put("USER_ADDRESS", jsonObj.getString("USER_ADDRESS"));
            Value.put("USER_TELEPHONE", jsonObj.getString("USER_TELEPHONE"));
            Value.put("USER_MOBILE", jsonObj.getString("USER_MOBILE"));
            Value.put("USER_EMAIL", jsonObj.getString("USER_EMAIL"));
            Value.put("USER_PASSWORD", jsonObj.getString("USER_PASSWORD"));
            Value.put("USER_CAR_REGNO", jsonObj.getString("USER_CAR_REGNO"));
            Value.put("USER_CAR_PROVINCEID", jsonObj.getString("USER_CAR_PROVINCEID"));
            Value.put("USER_CATALOG_ID", jsonObj.getString("USER_CATALOG_ID"));
            Value.put("USER_CPROJREF", jsonObj.getString("USER_CPROJREF"));
            Value.put("USER_PAY_STATUS", jsonObj.getString("USER_PAY_STATUS"));
            Value.put("MFG_CODE", jsonObj.getString("MFG_CODE"));
            Value.put("GMFG", jsonObj.getString("GMFG"));
            Value.put("CMODEL", jsonObj.getString("CMODEL"));
            Value.put("YEAR", jsonObj.getString("YEAR"));
            Value.put("TITLE_TRIM", jsonObj.getString("TITLE_TRIM"));
            Value.put("IMG_PATH_F", jsonObj.getString("IMG_PATH_F"));
            Value.put("IMG_PATH_R", jsonObj.getString("IMG_PATH_R"));
            // Clearing the table before inserting keeps MAS_USERLOGIN at one row at most, so later
            // reads see only the latest login.
            DeleteTable("MAS_USERLOGIN",null);
            AddData("MAS_USERLOGIN", Value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
