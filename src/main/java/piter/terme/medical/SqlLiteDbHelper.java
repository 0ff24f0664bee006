/*
 * Gives access to a prepackaged SQLite dictionary that is copied from the app assets on first
 * open. Its dictionary table holds Name, Definition, Url, Name4Search, is_favorites and _id. Each
 * query method opens the helper's writable database, runs a raw query and closes it, returning
 * String arrays, or null when there are no rows in the list queries. Favourite flags live in
 * is_favorites and are mirrored in favsList, which setFavs reloads and getFavs reads, so setFavs
 * must run after a change.
 */
package piter.terme.medical;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;

public class SqlLiteDbHelper extends SQLiteOpenHelper  {

    private static final String DATABASE_NAME = "basefr.db";

    private static final String DB_PATH_SUFFIX = "/databases/";

    // Database version
    private static final int DATABASE_VERSION = 1;

    /**
     * Static, so every instance uses the context passed to the most recent constructor.
     */
    static Context ctx;
    /**
     * Memory copy of the favourite names in Name4Search order, filled only by setFavs.
     */
    public ArrayList<String> favsList;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public SqlLiteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;

        favsList = new ArrayList<String>();
     }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    public void  CopyDataBaseFromAsset() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = ctx.getAssets().open(DATABASE_NAME);

        // Path to the just created empty db
        String outFileName = getDatabasePath();

        // if the path doesn't exist first, create it
        File f = new File(ctx.getApplicationInfo().dataDir + DB_PATH_SUFFIX);
        // FileOutputStream does not create missing folders, so the databases directory is made
        // first.
        if (!f.exists())
            f.mkdir();

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Target path of the asset copy: dataDir + "/databases/" + the file name.
     */
    private static String getDatabasePath() {
        return ctx.getApplicationInfo().dataDir + DB_PATH_SUFFIX+ DATABASE_NAME;
    }

    public SQLiteDatabase openDataBase() throws SQLException {
        // The copy happens only when no file exists, so an existing copy is never replaced. If the
        // copy fails, CREATE_IF_NECESSARY opens an empty database at that path.
        File database = ctx.getDatabasePath(DATABASE_NAME);

        if (!database.exists()) {
                try {
                    CopyDataBaseFromAsset();
                } catch (Exception e) {
                }
        }

        // The query methods in this class don't use the returned handle; they open their own
        // through getWritableDatabase.
        return SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE
                | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
    }


    /**
     * Left empty because the tables come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Returns the Definition of the first row whose Name equals the given term.
     */
    public String getDoenca(String doenca) {
        String sql = "SELECT Definition FROM dictionary where Name=?;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursorVisita = db.rawQuery(sql, new String[]{doenca});
        cursorVisita.moveToFirst();
        db.close();
        String definition = cursorVisita.getString(cursorVisita.getColumnIndex("Definition"));
        cursorVisita.close();
        return (definition);
    }

    /**
     * Returns {Name, Definition} of the first row with that Url, or null when none matches.
     */
    public String[] getDoencaByUrl(String link) {
        String sql = "SELECT Definition, Name FROM dictionary where Url=?;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursorVisita = db.rawQuery(sql, new String[]{link});
        cursorVisita.moveToFirst();
        db.close();

        String[] doenca = null;
        if (cursorVisita.getCount()!=0)
            doenca = new String[]{
                    cursorVisita.getString(cursorVisita.getColumnIndex("Name")),
                    cursorVisita.getString(cursorVisita.getColumnIndex("Definition"))};

        cursorVisita.close();
        return doenca;
    }


    public String[] getDoencas(String tok) {
        String sql = "SELECT Name FROM dictionary where ( Name4Search like ? ) order by Name4Search;";

        SQLiteDatabase db = this.getWritableDatabase();
        // Lower-cases the token, strips accents and appends % for a prefix match; "Écz" becomes
        // "ecz%". A % or _ typed by the user acts as a LIKE wildcard.
        Cursor cursorVisita = db.rawQuery(sql, new String[]{
                Normalizer.normalize(tok.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")+"%"});
        cursorVisita.moveToFirst();
        db.close();

        String[] nomes = new String[cursorVisita.getCount()];
        if (nomes.length>0) {
            int x=0;
            do {
                String nome = cursorVisita.getString(cursorVisita.getColumnIndex("Name"));
                nomes[x]= nome;
                x++;
            } while (cursorVisita.moveToNext());
        }

        cursorVisita.close();

        if (nomes.length==0) return null;

        return nomes;
    }

    /**
     * Flips is_favorites on each row with this name and returns the last value written. A stored 1
     * becomes "0"; any other stored value becomes "1".
     */
    public String setFav(String nome) {
        String v="";
        String sql = "SELECT is_favorites, _id FROM dictionary where Name=?;";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursorVisita = db.rawQuery(sql, new String[]{nome});
        cursorVisita.moveToFirst();
        int id=0;
        do {
            id = cursorVisita.getInt(cursorVisita.getColumnIndex("_id"));

            String stored = cursorVisita.getInt(cursorVisita.getColumnIndex("is_favorites"))+"";
            if (stored.equals("1"))
                v="0";
            else
                v="1";

            ContentValues cv = new ContentValues();
            cv.put("is_favorites",v);
            // Each row is updated by its own _id, so duplicate names are toggled one by one from
            // their own values.
            db.update("dictionary", cv, "_id="+id, null);

        } while (cursorVisita.moveToNext());

        cursorVisita.close();
        db.close();
        return v;
    }


    /**
     * Copies favsList rather than querying, so the result is only as current as the last setFavs
     * call. Returns null when the list is empty.
     */
    public String[] getFavs() {
        if (favsList.size()>0) {
            String[] nomes = new	String[favsList.size()];
            for (int i=0;i<favsList.size();i++) {
                nomes[i]=favsList.get(i);
            }
            return nomes;
        }

        return null;
    }

    public String[] getAllNames() {
        // Sorted by Name4Search, the same order getDoencas uses; getIndexList relies on this order
        // for first-letter positions.
        String sql = "SELECT Name FROM dictionary order by Name4Search;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursorVisita = db.rawQuery(sql, null);
        cursorVisita.moveToFirst();
        db.close();

        String[] nomes = new	String[cursorVisita.getCount()];
        int x=0;
        do {
            String nome = cursorVisita.getString(cursorVisita.getColumnIndex("Name"));
            nomes[x]= nome;
            x++;
        } while (cursorVisita.moveToNext());

        cursorVisita.close();

        if (nomes.length==0) return null;

        return nomes;
    }


    public void setFavs() {
        favsList.clear();

        String sql = "SELECT Name FROM dictionary where is_favorites='1' order by Name4Search;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursorVisita = db.rawQuery(sql, null);
        cursorVisita.moveToFirst();
        db.close();

        if (cursorVisita.getCount()>0) {
            do {
                String nome = cursorVisita.getString(cursorVisita.getColumnIndex("Name"));
                favsList.add(nome);
            } while (cursorVisita.moveToNext());
        }

        cursorVisita.close();
    }


    // Strips accents from Name4Search in every row
    public void ajustaBusca() {
        String sql = "SELECT Name4Search, _id FROM dictionary order by _id;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursorVisita = db.rawQuery(sql, null);
        cursorVisita.moveToFirst();

        do {
            String Name4Search = cursorVisita.getString(cursorVisita.getColumnIndex("Name4Search"));
            int id = cursorVisita.getInt(cursorVisita.getColumnIndex("_id"));

            ContentValues cv = new ContentValues();
            // Applies the same NFD-and-strip rule getDoencas uses on typed text, so both sides of
            // the LIKE compare unaccented; letter case is not changed here.
            cv.put("Name4Search", Normalizer.normalize(Name4Search, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""));
            db.update("dictionary", cv, "_id="+id, null);

        } while (cursorVisita.moveToNext());
        cursorVisita.close();
        db.close();
    }

}
