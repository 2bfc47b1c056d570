/*
 * Opens the app's SQLite database and builds its six tables: one keyed list of files with scroll
 * and varta positions, a note catalogue, annotations, user notes, reading history and search
 * history. onCreate makes every table in its version-4 layout at once, while onUpgrade brings an
 * older file to the same layout in steps. The version-2 step does the most work. It copies a file
 * path from the old catalogue into each annotation row, drops the catalogue and refills it from
 * per-book string-array resources. It then shifts a position stored in shared preferences by two.
 */
package com.talmetia.vachnamrut.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmetia.vachnamrut.Getsetfornote;
import com.talmetia.vachnamrut.R;

import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {

	/**
	 * File name handed to SQLiteOpenHelper; changing it opens a different, empty database rather
	 * than the existing one.
	 */
	public static final String DATABASE_NAME = "regAmrutsarita.db";
	/**
	 * Instance-level column names for the user-note table and for the user, sync and deleted
	 * columns of the annotation table; unlike the static names below, they need a DBHandler object
	 * to be read.
	 */
	public final String USERIDANNOTAIONMASTER="UseridAnnotationmaster";
	public final String USERIDNOTE="user_id_note";
	public final String VARTANAMENOTE="varta_name_note";
	public final String INDEXVALUENOTE="index_value_note";
	public final String NOTECONTENT="notecontent";
	public final String NOTEFILEPATH="notefilepath";
	public final String NOTEISSYNC="noteissync";
	public final String NOTEISDELETED="noteisdeleted";
	public final String ANNOTATIONMASTERISSYNC="annotationissync";
	public final String ANNOTATIONMASTERISDELETED="annotationisdeleted";
    /**
     * Column appended to the annotation table by the version-2 step, whose raw SQL spells the same
     * name FilePath.
     */
    public final  String FILEPATH="FilePath";
	Context context;
	/**
	 * Table of Filename, Varta, ScrollPosition and vartapos rows plus user, sync and deleted
	 * columns, with an autoincrement Id.
	 */
	public static final String TABLE_BHAG1 = "bhagoneBM";
	/**
	 * Catalogue table holding one row per resource file, with an empty Note; the version-2 step
	 * drops and refills it from resources.
	 */
	public static final String TABLE_NOTE = "notebook1";
	//Annotation Master table name
	public static final String Annotation_Mastrer="Annotationmaster";
	

	//General common fields
	public static final String ID ="Id";
	
	
	//BM1 fields
	public static final String FILE_NAME = "fileName";
	/**
	 * Stored as TEXT in all three tables that carry it, so readers get it back as a string.
	 */
	public static final String SCROLL_POSITION = "ScrollPosition";
	public static final String VARTA_POS="vartapos";
	
	//BM2 fields
	public static final String FILE_PATH_ENG = "FilepathEng";
	public static final String VARTA = "Varta";
	public static final String NOTE = "Note";
	public static final String VARTATXT="Vartatxt";
	public static final String VARTANAMEGUJ="Vartanameguj";
	

    /**
     * These three columns exist from onCreate on new files and are added by ALTER in the version-1
     * step on old ones.
     */
    public static final String  BOOKMARKISDELETED="bookmarkisdeleted";
    public static final String USERIDBookmark="Useridbookmark";
    public static final String BOOMARKISSYNC="bookmarkissync";
    
    
	
	
	//Annotation Master Fields
    public static final String ANNID="Annid";
	public static final String INDEXVALUE="Indexvalue";
	public static final String STARTPOS="Startpos";
	public static final String ENDPOS="Endpos";
	public static final String HASHIGHLIGHT="Hashighlight";
	public static final String HASNOTE="Hasnote";
	public static final String NOTEDESC="Notedesc";
	public static final String ANNVARTANAME="Annvartaname";
	public static final String WORDNAME="Wordname";
	public static final String WORDOFFSET="Wordoffset";

	


	/**
	 * TEXT column present in both history tables.
	 */
	public static final String TIMESTAMP = "timestamp";

	//Note master fields
	public static final String NOTEID="note_id";
	/**
	 * Preferences file prefforstore; within this class only the version-2 step reads and writes
	 * it, through the insidevarta_pos key.
	 */
	SharedPreferences   seekpref;

	public static final String TABLE_HISTORYMASTER = "historymaster";
	public static final String SEARCHWORD = "searchword";
	public static final String TABLE_SEARCHWORDHISTORYMASTER = "searchhistorymaster";
	/**
	 * User-note table, separate from the notebook1 catalogue despite the similar name.
	 */
	public static final String TABLE_NOTEMASTER="tablenotemaster";
	
	/**
	 * Version 4 here makes SQLiteOpenHelper call onCreate for a new file and onUpgrade with the
	 * stored version for an older one, on first open. The context is kept because the upgrade
	 * reads string-array resources.
	 */
	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, 4);
		
		this.context = context;
		seekpref = context.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
	}
	
	/**
	 * Builds every table directly in its version-4 layout, so a new file never passes through the
	 * upgrade steps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The file-name column is written as the literal Filename; SQLite column names ignore
		// case, so FILE_NAME (fileName) names this same column.
		String CREATE_BHAG1 = "CREATE TABLE " + TABLE_BHAG1 + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Filename TEXT," + VARTA + " TEXT," + SCROLL_POSITION + " TEXT,"+ VARTA_POS + " TEXT,"+USERIDBookmark+" TEXT,"+ BOOMARKISSYNC+" TEXT,"+
                BOOKMARKISDELETED+" TEXT);";
		// Must match CREATE_NOTE_UPGRADE below so that new and upgraded files have the same
		// catalogue layout.
		String CREATE_NOTE = "CREATE TABLE " + TABLE_NOTE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FILE_PATH_ENG + " TEXT," + VARTA+ " TEXT," + NOTE + " TEXT,"+VARTATXT+" TEXT,"+VARTANAMEGUJ+" TEXT" + ");";
	
		// ANNOTATION MASTER
		String CREATE_MASTER="CREATE TABLE " + Annotation_Mastrer + "(" + ANNID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ INDEXVALUE + " TEXT," + STARTPOS+ " TEXT," + ENDPOS + " TEXT,"+HASHIGHLIGHT+" TEXT,"+HASNOTE+" TEXT,"
						+NOTEDESC+" TEXT,"+ANNVARTANAME+" TEXT,"+WORDNAME+" TEXT,"+WORDOFFSET+" TEXT,"
				+USERIDANNOTAIONMASTER+" TEXT,"+ANNOTATIONMASTERISSYNC+" TEXT,"+ANNOTATIONMASTERISDELETED+" TEXT,"+FILEPATH+" TEXT"+")";
		
		// User-note table; the version-1 step creates it with this same layout.
		String CREATE_NOTEEE=	"CREATE TABLE "+TABLE_NOTEMASTER+"("+NOTEID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+USERIDNOTE+
								" TEXT,"+VARTANAMENOTE+" TEXT,"+INDEXVALUENOTE+" TEXT,"+NOTECONTENT+
								" TEXT,"+NOTEFILEPATH+" TEXT,"+NOTEISSYNC+" TEXT,"+NOTEISDELETED+" TEXT"+")";


		// Varta is the primary key, so this table holds at most one row per varta value and a
		// second insert of the same varta conflicts.
		String CREATE_HISTORY="CREATE TABLE "  + TABLE_HISTORYMASTER  +
		"(" +VARTA+ "  "+ "TEXT PRIMARY KEY" + ","+ VARTA_POS+" TEXT,"+ "Filename TEXT,"+ SCROLL_POSITION + " TEXT,"
		+ TIMESTAMP+" TEXT"+")";

		// Same leading columns as the history table, but keyed by searchword, so at most one row
		// exists per search word.
		String CREATE_SEARCHHISTORY="CREATE TABLE "  + TABLE_SEARCHWORDHISTORYMASTER  +
		"(" + VARTA+ " TEXT,"+ VARTA_POS+" TEXT,"+ "Filename TEXT,"+ SCROLL_POSITION + " TEXT,"+ TIMESTAMP+" TEXT,"+SEARCHWORD+" TEXT PRIMARY KEY"+")";


		db.execSQL(CREATE_BHAG1);
		db.execSQL(CREATE_NOTE);
		
		//ANNOTATION_MASTER
		db.execSQL(CREATE_MASTER);
		db.execSQL(CREATE_NOTEEE);
        db.execSQL(CREATE_HISTORY);
		db.execSQL(CREATE_SEARCHHISTORY);
	}
	

	/**
	 * SQLiteOpenHelper runs this inside a transaction and records version 4 only after it returns;
	 * if it throws, the changes roll back and the next open tries again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		 // Each branch runs for its old version and every older one, so an upgrade from 1 takes
		 // the version-1, version-2 and version-3 steps, and one from 3 only creates the two
		 // history tables.
		 if(oldVersion<=3){
			// Created without IF NOT EXISTS, so this step depends on both history tables being
			// absent from any file of version 3 or older; the layouts match onCreate.
			db.execSQL("CREATE TABLE "  + TABLE_HISTORYMASTER  +
			"(" +VARTA+ " "+ "TEXT PRIMARY KEY" + ","+ VARTA_POS+" TEXT"+","+ "Filename TEXT"+","
			+ SCROLL_POSITION + " TEXT"+ ","+ TIMESTAMP+" TEXT"+")");
			 db.execSQL("CREATE TABLE "  + TABLE_SEARCHWORDHISTORYMASTER  +
			"(" + VARTA+ " TEXT,"+ VARTA_POS+" TEXT,"+ "Filename TEXT,"+ SCROLL_POSITION + " TEXT,"+ TIMESTAMP+" TEXT,"+SEARCHWORD+" TEXT PRIMARY KEY"+")");
			 
		 }
		 
		// Only a version-1 file takes this branch, and the version-2 step below always follows it.
		if (oldVersion == 1)		{
			   // Both notebook1 columns are added without a type, but the version-2 step drops and
			   // recreates notebook1 anyway, so they last only until then.
			   String UPGRADE_SQL="ALTER TABLE "+TABLE_NOTE+" ADD COLUMN "+ VARTATXT+";";
			   db.execSQL(UPGRADE_SQL);
			   
			   UPGRADE_SQL="ALTER TABLE "+TABLE_NOTE+" ADD COLUMN "+VARTANAMEGUJ+";";
			   db.execSQL(UPGRADE_SQL);

               // The three new columns are added without a declared type, unlike onCreate, which
               // declares them TEXT.
               UPGRADE_SQL="ALTER TABLE "+TABLE_BHAG1+" ADD COLUMN "+USERIDBookmark+";";
               db.execSQL(UPGRADE_SQL);

               UPGRADE_SQL="ALTER TABLE "+TABLE_BHAG1+" ADD COLUMN "+BOOMARKISSYNC+";";
               db.execSQL(UPGRADE_SQL);

               UPGRADE_SQL = "ALTER TABLE " + TABLE_BHAG1 + " ADD COLUMN " +BOOKMARKISDELETED + ";";
               db.execSQL(UPGRADE_SQL);

			   // The bookmark table is already there (just altered above), so it is created only if
			   // missing.
			   String CREATE_BHAG1 = "CREATE TABLE IF NOT EXISTS " + TABLE_BHAG1 + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "Filename TEXT," + VARTA + " TEXT," + SCROLL_POSITION + " TEXT,"+ VARTA_POS + " TEXT," +
                      USERIDBookmark +" TEXT," +  BOOMARKISSYNC+ " TEXT," +
                      BOOKMARKISDELETED+" TEXT"+");";
			   db.execSQL(CREATE_BHAG1);
			   //Annotation_MASTER
			   String CREATE_MASTER = "CREATE TABLE " + Annotation_Mastrer + "(" + ANNID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ INDEXVALUE + " TEXT," + STARTPOS+ " TEXT," + ENDPOS + " TEXT,"+HASHIGHLIGHT+" TEXT,"+HASNOTE+" TEXT,"
								+NOTEDESC+" TEXT,"+ANNVARTANAME+" TEXT,"+WORDNAME+" TEXT,"+WORDOFFSET+" TEXT,"
								+USERIDANNOTAIONMASTER+" TEXT"+","+ANNOTATIONMASTERISSYNC+" TEXT"+","+ANNOTATIONMASTERISDELETED+" TEXT"+ ")";
			
				// Same layout as the user-note table in onCreate; plain CREATE TABLE means the
				// table must not exist yet.
				String CREATE_NOTEEE=	"CREATE TABLE "+TABLE_NOTEMASTER+"("+NOTEID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+USERIDNOTE+
												" TEXT,"+VARTANAMENOTE+" TEXT,"+INDEXVALUENOTE+" TEXT,"+NOTECONTENT+
												" TEXT,"+NOTEFILEPATH+" TEXT,"+NOTEISSYNC+" TEXT"+","+NOTEISDELETED+" TEXT"+")";
					db.execSQL(CREATE_MASTER);
					db.execSQL(CREATE_NOTEEE);
							}
		
				if(oldVersion<=2) {//ANNOTATION MASTER TABLE gets a file path column
						// Every existing annotation row gets FilePath as null here; the loop below
						// fills it where a match is found.
						String UPGRADE_SQL="ALTER TABLE " + Annotation_Mastrer + " ADD COLUMN "
						    		+ FILEPATH +";";
					db.execSQL(UPGRADE_SQL);
						// Reassigned only inside the matching-row loop and written right away, so
						// a value never carries over to another annotation.
						String FilePath="";
						Cursor c = db.rawQuery(
								"select * from Annotationmaster ",
								null);
						// All ids and index values are collected before any update runs, reading
						// columns 0 and 1 by position.
						ArrayList<Getsetfornote> getvartapos=new ArrayList<Getsetfornote>();
					
						// Each annotation row yields one Getsetfornote holding only its Annid and
						// Indexvalue.
						while (c.moveToNext()) {
							Getsetfornote g=new Getsetfornote();
							g.setAnnId(c.getString(0));
							g.setIndexvalue(c.getString(1));
							getvartapos.add(g);
				
						}
						// copy each annotation's file path from the old note table row (index + 1)
						for(int i=0;i<getvartapos.size();i++){
				
						  // Example: an Indexvalue of "4" gives no = 5, so old catalogue row Id 5
						  // supplies the path. A null or non-numeric Indexvalue throws
						  // NumberFormatException here, outside the try block below, and ends the
						  // upgrade.
						  int no=Integer.parseInt(getvartapos.get(i).getIndexvalue())+1;
					      // Id is the primary key, so at most one row matches; when none does, the
					      // annotation's FilePath stays null.
					      Cursor	getfilepath=db.rawQuery("select FilepathEng from notebook1 where Id=" +"'"+no + "'",null);
						  while(getfilepath.moveToNext()){
							FilePath=getfilepath.getString(0);
							// The path and id are passed as bound arguments, so quotes in a path
							// do not change the statement.
							db.execSQL("UPDATE Annotationmaster set FilePath=? WHERE Annid=?",
									new Object[]{FilePath, getvartapos.get(i).getAnnId()});
				
							}
						}
						// The paths must be copied before this point, because dropping notebook1
						// loses the old Id-to-path mapping.
						db.execSQL("DELETE FROM " +"notebook1");
						db.execSQL("DROP TABLE IF EXISTS " + "notebook1");
				
						 // Recreated with exactly the onCreate catalogue layout.
						 String CREATE_NOTE_UPGRADE = "CREATE TABLE " + TABLE_NOTE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
																		
									+ FILE_PATH_ENG + " TEXT," + VARTA+ " TEXT," + NOTE + " TEXT,"+VARTATXT+" TEXT,"+VARTANAMEGUJ+" TEXT" + ");";
						db.execSQL(CREATE_NOTE_UPGRADE);
							// Fourteen books, each with four parallel arrays: file name, list
							// name, txt text and txt varta name.
							String[] nivedan_filename,  partharo_filename,  gadhada_pratham_filename,  Sarangpur_filename,  kariyani_filename,
							loya_filename,  panchala_filename,   gadhada_madhya_filename, vartal_filename,  amdavad_filename, ashlali_filename,
							jetalpur_filename,  gadhada_chellu_filename, bhugol_filename;

					String[] nivedan_varta_name,  partharo_varta_name,  gadhada_pratham_varta_name,  Sarangpur_varta_name,  kariyani_varta_name,
							loya_varta_name,  panchala_varta_name, gadhada_madhya_varta_name,  vartal_varta_name,  amdavad_varta_name, ashlali_varta_name,
							jetalpur_varta_name,  gadhada_chellu_varta_name,  bhugol_varta_name;

					String[] nivedan_vartaguj_name,  partharo_vartaguj_name, gadhada_pratham_vartaguj_name,  Sarangpur_vartaguj_name, kariyani_vartaguj_name,
							loya_vartaguj_name,  panchala_vartaguj_name,   gadhada_madhya_vartaguj_name, vartal_vartaguj_name,  amdavad_vartaguj_name, ashlali_vartaguj_name,
							jetalpur_vartaguj_name,  gadhada_chellu_vartaguj_name,  bhugol_vartaguj_name;

					String[] nivedan_vartaname,  partharo_vartaname, gadhada_pratham_vartaname,  Sarangpur_vartaname, kariyani_vartaname,
							loya_vartaname,  panchala_vartaname,   gadhada_madhya_vartaname, vartal_vartaname,  amdavad_vartaname, ashlali_vartaname,
							jetalpur_vartaname,  gadhada_chellu_vartaname,  bhugol_vartaname;

						// Entry i of a book's filename array belongs with entry i of its other
						// three arrays; each insert loop below relies on that.
						nivedan_filename = context.getResources().getStringArray(R.array.nivedan_htmlarray);
						partharo_filename = context.getResources().getStringArray(R.array.partharo_htmlarray);
						gadhada_pratham_filename = context.getResources().getStringArray(R.array.gadhada_pratham_htmlarray);
						Sarangpur_filename = context.getResources().getStringArray(R.array.Sarangpur_htmlarray);
						kariyani_filename = context.getResources().getStringArray(R.array.kariyani_htmlarray);
						loya_filename = context.getResources().getStringArray(R.array.loya_htmlarray);
						panchala_filename = context.getResources().getStringArray(R.array.panchala_htmlarray);
						gadhada_madhya_filename = context.getResources().getStringArray(R.array.gadhada_madhya_htmlarray);
						vartal_filename = context.getResources().getStringArray(R.array.vartal_htmlarray);
						amdavad_filename = context.getResources().getStringArray(R.array.amdavad_htmlarray);
						ashlali_filename = context.getResources().getStringArray(R.array.ashlali_htmlarray);
						jetalpur_filename = context.getResources().getStringArray(R.array.jetalpur_htmlarray);
						gadhada_chellu_filename = context.getResources().getStringArray(R.array.gadhada_chellu_htmlarray);
						bhugol_filename = context.getResources().getStringArray(R.array.bhugol_htmlarray);
							    		
							    		
						// The list_array values go into the Varta column.
						nivedan_varta_name = context.getResources().getStringArray(R.array.nivedan_list_array);
						partharo_varta_name = context.getResources().getStringArray(R.array.partharo_list_array);
						gadhada_pratham_varta_name = context.getResources().getStringArray(R.array.gadhada_pratham_list_array);
						Sarangpur_varta_name = context.getResources().getStringArray(R.array.sarangpur_list_array);
						kariyani_varta_name = context.getResources().getStringArray(R.array.kariyani_list_array);
						loya_varta_name = context.getResources().getStringArray(R.array.loya_list_array);
						panchala_varta_name = context.getResources().getStringArray(R.array.panchala_list_array);
						gadhada_madhya_varta_name = context.getResources().getStringArray(R.array.gadhada_madhya_list_array);
						vartal_varta_name = context.getResources().getStringArray(R.array.vartal_list_array);
							    		
							    		

						amdavad_varta_name = context.getResources().getStringArray(R.array.amdavad_list_array);
						ashlali_varta_name = context.getResources().getStringArray(R.array.ashlali_list_array);
						jetalpur_varta_name = context.getResources().getStringArray(R.array.jetalpur_list_array);
						gadhada_chellu_varta_name = context.getResources().getStringArray(R.array.gadhada_chellu_list_array);
						bhugol_varta_name = context.getResources().getStringArray(R.array.bhugol_list_array);
							    		
						// The txtarray values go into the Vartatxt column.
						nivedan_vartaguj_name = context.getResources().getStringArray(R.array.nivedan_txtarray);
						partharo_vartaguj_name = context.getResources().getStringArray(R.array.partharo_txtarray);
						gadhada_pratham_vartaguj_name = context.getResources().getStringArray(R.array.gadhada_pratham_txtarray);
						Sarangpur_vartaguj_name = context.getResources().getStringArray(R.array.Sarangpur_txtarray);
						kariyani_vartaguj_name = context.getResources().getStringArray(R.array.kariyani_txtarray);
						loya_vartaguj_name = context.getResources().getStringArray(R.array.loya_txtarray);
						panchala_vartaguj_name = context.getResources().getStringArray(R.array.panchala_txtarray);
						gadhada_madhya_vartaguj_name = context.getResources().getStringArray(R.array.gadhada_madhya_txtarray);
						vartal_vartaguj_name = context.getResources().getStringArray(R.array.vartal_txtarray);
							    		
						amdavad_vartaguj_name = context.getResources().getStringArray(R.array.amdavad_txtarray);
						ashlali_vartaguj_name = context.getResources().getStringArray(R.array.ashlali_txtarray);
						jetalpur_vartaguj_name = context.getResources().getStringArray(R.array.jetalpur_txtarray);
						gadhada_chellu_vartaguj_name = context.getResources().getStringArray(R.array.gadhada_chellu_txtarray);
						bhugol_vartaguj_name = context.getResources().getStringArray(R.array.bhugol_txtarray);
							    		
						// The txtvartaname_array values go into the Vartanameguj column.
						nivedan_vartaname = context.getResources().getStringArray(R.array.nivedan_txtvartaname_array);
						partharo_vartaname = context.getResources().getStringArray(R.array.partharo_txtvartaname_array);
						gadhada_pratham_vartaname = context.getResources().getStringArray(R.array.gadhada_pratham_txtvartaname_array);
						Sarangpur_vartaname = context.getResources().getStringArray(R.array.Sarangpur_txtvartaname_array);
						kariyani_vartaname = context.getResources().getStringArray(R.array.kariyani_txtvartaname_array);
						loya_vartaname = context.getResources().getStringArray(R.array.loya_txtvartaname_array);
						panchala_vartaname = context.getResources().getStringArray(R.array.panchala_txtvartaname_array);
						gadhada_madhya_vartaname = context.getResources().getStringArray(R.array.gadhada_madhya_txtvartaname_array);
						vartal_vartaname = context.getResources().getStringArray(R.array.vartal_txtvartaname_array);

						amdavad_vartaname = context.getResources().getStringArray(R.array.amdavad_txtvartaname_array);
						ashlali_vartaname = context.getResources().getStringArray(R.array.ashlali_txtvartaname_array);
						jetalpur_vartaname = context.getResources().getStringArray(R.array.jetalpur_txtvartaname_array);
						gadhada_chellu_vartaname = context.getResources().getStringArray(R.array.gadhada_chellu_txtvartaname_array);
						bhugol_vartaname = context.getResources().getStringArray(R.array.bhugol_txtvartaname_array);

						// Any exception in the inserts or the preference write is only printed.
						// The books after the failing one are then not inserted and the preference
						// is not shifted, but the upgrade still completes. One such case is a name
						// array shorter than its filename array.
						try {
							int i;
							// Books are inserted in this fixed order and Ids are assigned in
							// insertion order, so a file's row Id depends on the array lengths of
							// every book before it.
							for (i = 0; i < nivedan_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, nivedan_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, nivedan_varta_name[i]);
								values.put(VARTATXT, nivedan_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, nivedan_vartaname[i]);
								// insert reports a failed row by returning -1 rather than
								// throwing, so such a row is skipped without reaching the catch.
								db.insert(TABLE_NOTE, null, values);
							}

							for (i = 0; i < partharo_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, partharo_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, partharo_varta_name[i]);
								values.put(VARTATXT, partharo_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, partharo_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}
							for (i = 0; i < gadhada_pratham_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, gadhada_pratham_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, gadhada_pratham_varta_name[i]);
								values.put(VARTATXT, gadhada_pratham_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, gadhada_pratham_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}

							for (i = 0; i < Sarangpur_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, Sarangpur_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, Sarangpur_varta_name[i]);
								values.put(VARTATXT, Sarangpur_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, Sarangpur_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}

							for (i = 0; i < kariyani_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, kariyani_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, kariyani_varta_name[i]);
								values.put(VARTATXT, kariyani_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, kariyani_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}

							for (i = 0; i < loya_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, loya_filename[i]);
								values.put(NOTE, "");
								// For this book each apostrophe in the varta name and the Gujarati
								// name is doubled first; insert binds the values, so the doubled
								// quotes are stored as they are.
								values.put(VARTA, loya_varta_name[i].replaceAll("'", "''"));
								values.put(VARTATXT, loya_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, loya_vartaname[i].replaceAll("'", "''"));
								db.insert(TABLE_NOTE, null, values);
							}
							for (i = 0; i < panchala_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, panchala_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, panchala_varta_name[i]);
								values.put(VARTATXT, panchala_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, panchala_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}
							for (i = 0; i < gadhada_madhya_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, gadhada_madhya_filename[i]);
								values.put(NOTE, "");
								// As with loya, apostrophes are doubled, and the doubled form is
								// what the column stores.
								values.put(VARTA, gadhada_madhya_varta_name[i].replaceAll("'", "''"));
								values.put(VARTATXT, gadhada_madhya_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, gadhada_madhya_vartaname[i].replaceAll("'", "''"));
								db.insert(TABLE_NOTE, null, values);
							}
							for (i = 0; i < vartal_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, vartal_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, vartal_varta_name[i]);
								values.put(VARTATXT,vartal_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, vartal_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}
							for (i = 0; i < amdavad_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, amdavad_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, amdavad_varta_name[i]);
								values.put(VARTATXT, amdavad_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, amdavad_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}
							for (i = 0; i < ashlali_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, ashlali_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, ashlali_varta_name[i]);
								values.put(VARTATXT, ashlali_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, ashlali_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}
							for (i = 0; i < jetalpur_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, jetalpur_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, jetalpur_varta_name[i]);
								values.put(VARTATXT, jetalpur_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, jetalpur_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}
							for (i = 0; i < gadhada_chellu_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, gadhada_chellu_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, gadhada_chellu_varta_name[i]);
								values.put(VARTATXT, gadhada_chellu_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, gadhada_chellu_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}
							for (i = 0; i < bhugol_filename.length; i++) {
								ContentValues values = new ContentValues();
								values.put(FILE_PATH_ENG, bhugol_filename[i]);
								values.put(NOTE, "");
								values.put(VARTA, bhugol_varta_name[i]);
								values.put(VARTATXT, bhugol_vartaguj_name[i]);
								values.put(VARTANAMEGUJ, bhugol_vartaname[i]);
								db.insert(TABLE_NOTE, null, values);
							}
							// Runs only after every book was inserted without an exception.
							SharedPreferences.Editor editor = seekpref.edit();
							int insidevartaPos = 0;
							// Defaults to 0 when nothing is stored yet, so the first upgrade
							// writes 2; a stored 7 becomes 9.
							insidevartaPos = seekpref.getInt("insidevarta_pos", 0);
							// shift the stored varta position by 2 for the rebuilt note table
							editor.putInt("insidevarta_pos", insidevartaPos + 2);

							// commit writes synchronously before the upgrade goes on, and returns
							// whether the write succeeded.
							editor.commit();
						} catch (Exception e) {
							// The catch only prints the stack trace, so the earlier schema changes
							// are kept.
							e.printStackTrace();
						}
				}


		}
	}
