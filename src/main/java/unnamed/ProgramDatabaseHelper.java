/*
 * Opens the local SQLite file that holds program appointments and channel watch history, and
 * creates both tables the first time the file is opened. The shorter constructors default the file
 * name to ml.db and the schema version to 15.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProgramDatabaseHelper extends SQLiteOpenHelper {

    public ProgramDatabaseHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, and both statements must succeed
        // for creation to finish.
        db.execSQL(getCreateAppointProgramSql());
        db.execSQL(getCreateChannelPlayInfoSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public ProgramDatabaseHelper(Context context, int version){
        this(context,"ml.db",null,version);
    }

    public ProgramDatabaseHelper(Context context){
        this(context, 15);
    }

    private String getCreateAppointProgramSql(){
        return "create table appoint_program_content(primaryId integer primary key,channel_id varchar(64),channel_name varchar(64),title varchar(64),enTitle varchar(64),playtime varchar(64),videoId integer,starttime integer)";
    }

    private String getCreateChannelPlayInfoSql(){
        // AUTOINCREMENT keeps row ids from being reused after deletes, unlike the plain integer
        // primary key of the appointment table.
        return "create table channel_watching_info(primaryId integer primary key AUTOINCREMENT,channel_hash_code varchar(64),start_time long,end_time long)";
    }
}
