/*
 * Provides a plant catalogue from a prebuilt SQLite file that openPlantDatabase copies out of the
 * app assets on first use. Every query then goes through the helper's getWritableDatabase under
 * the same file name. Queries on table plantes give sorted names, a name-prefix search, an HTML
 * detail page and a flip of the is_favorites flag. The public favorites list caches favorite names
 * between loadFavorites calls and backs getFavorites and the adapter's check marks.
 */
package doug.nasc.ervasen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PlantDatabase extends SQLiteOpenHelper{

	private static final String dbName = "basept.db"; //Nome do banco de dados
	/**
	 * With version 1 and empty onCreate and onUpgrade, the helper never builds or migrates tables;
	 * the schema comes from the copied file.
	 */
	private static final int dbVersion = 1; //Versão do banco de dados

	/**
	 * Static so the static getDbPath can use it; each new instance overwrites it.
	 */
	private static Context context;
	
	public ArrayList<String> favorites;
	
	public PlantDatabase(Context context1) {
		super(context1, dbName, null, dbVersion);
 

		this.context = context1;
		
		favorites = new ArrayList<String>();
	}

	private static String getDbPath() {
		return context.getApplicationInfo().dataDir + "/databases/" + dbName;
		
	}
	
	/**
	 * Creates the databases directory if needed, then writes the asset over the target path in
	 * 1024-byte chunks.
	 */
	public void copyDatabase() throws IOException {
		InputStream dbInput = context.getAssets().open(dbName);
		String outFileName = getDbPath();

		File databaseFile = new File(
				context.getApplicationInfo().dataDir + "/databases/");
		if (!databaseFile.exists()) {
			databaseFile.mkdir();
		}

		// Open the empty db as the output stream
		OutputStream dbOutput = new FileOutputStream(outFileName);

		// Read data from asset and write to file
		byte[] buffer = new byte[1024];
		int length;
		while ((length = dbInput.read(buffer)) > 0) {
			dbOutput.write(buffer, 0, length);
		}
		// Close streams
		dbOutput.flush();
		dbOutput.close();
		dbInput.close();
	}
	
	
	
	public String[] getPlantNames() {
		String[] plantnames = null;

		String SQL = "SELECT nom FROM plantes order by nom;";
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(SQL, null);
		cursor.moveToFirst();
		db.close();

		plantnames = new String[cursor.getCount()]; 
		  int index=0;
		  do{
		  plantnames[index] = cursor.getString(cursor.getColumnIndex("nom")); 
		  
		  index++;
		  }while(cursor.moveToNext());
		  
		  cursor.close();
		  
		if (plantnames.length==0) {
			plantnames=null;
		}
		
		return plantnames;

	}
	
	/**
	 * Builds an HTML page for the plant with exactly this name. The left join keeps a plant with
	 * no article, whose article columns are then null, and limit 1 keeps only the first joined
	 * row. String concatenation writes a null column as the text "null".
	 */
	public String getPlantInfo(String choice){
		String info = "";
		String SQL = "SELECT * FROM plantes left join plantes_articles on plantes_articles.plante_id = plantes._id "
				+ " where plantes.nom=?  limit 1;";
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(SQL, new String[]{choice});
		cursor.moveToFirst();
		
		db.close();
		String detphoto = cursor.getString(cursor.getColumnIndex("photo"));
		
		String nomLatin  = cursor.getString(cursor.getColumnIndex("nom_latin"));
		String utilizado = cursor.getString(cursor.getColumnIndex("partie_utilisee"));
		String indication = cursor.getString(cursor.getColumnIndex("indications"));
		String description = cursor.getString(cursor.getColumnIndex("description"));
		
		
		info = info +"<html><body>" + "" + 
		  		 "<b>Latin</b><br> " + nomLatin + "<br><br>" +
		  		 "<b>Use</b><br> " + utilizado + "<br><br>"  +
		   		 "<b>Indications</b><br> " + indication + "<br><br>" +
		   		 "<b>Description</b><br> " + description + "<br><br>"  ;
		    		
		// If reading the article columns throws, the page is still returned without that section.
		try {
			info =  info + "<b>Article</b><br> " + cursor.getString(cursor.getColumnIndex("titre")) + "<br>" ;
			info =  info + "<br> " + cursor.getString(cursor.getColumnIndex("texte")) + "<br>" ;
		} catch (Exception e) {
		}		
		cursor.close();
		
		info =  info + "</body></html>";
	

		return info;
	}

	/**
	 * Capitalises the first character and lower-cases the rest, then matches names starting with
	 * that text. Example: "aRN" becomes "Arn" with the pattern "Arn%". The text must be non-empty,
	 * since substring(0, 1) throws otherwise; filterPlants only passes trimmed, non-empty text.
	 * Returns null when nothing matches.
	 */
	public String[] searchPlants(String choice){
		choice.toLowerCase();
		choice.toUpperCase();

		String[] array = null;
		String filtro = "";
		
		filtro = choice.substring(0, 1).toUpperCase();
		
		if (choice.length()>1) {
			filtro+=choice.substring(1).toLowerCase();
		}
		
		String SQL = "SELECT nom FROM plantes where ( nom like ?  ) order by nom;";
		
		SQLiteDatabase db = getWritableDatabase();
		// The pattern is a bound argument, so the text cannot alter the statement, though a typed
		// % or _ still acts as a wildcard.
		Cursor cursor = db.rawQuery(SQL, new String[]{filtro + "%"});
		cursor.moveToFirst();
		db.close();

		array = new String[cursor.getCount()];// tamanho da string buscada
		
		  int index=0;
		  
		  if (array.length>0) {
			  do{
				  array[index] = cursor.getString(cursor.getColumnIndex("nom"));
				  index++;
				  }while(cursor.moveToNext());
		}

		  cursor.close();

		if (array.length==0) {// se o comprimento é zero então não retorne nada
			array=null;
		}
		
		return array;
	}
	
	/**
	 * Copies the cache into an array, or returns null when it is empty, which leaves the favorites
	 * view empty.
	 */
	public String[] getFavorites() {
		
		String[] favorites=null;
		
		if (this.favorites.size()>0) {
			favorites = new String[this.favorites.size()];
			for (int i = 0; i < this.favorites.size(); i++) {
				favorites[i]=this.favorites.get(i);
			}
		}
		
		return favorites;
	}
	/**
	 * Copies the asset only when no file exists, and a failed copy is ignored. showPlantList
	 * discards the returned handle, and later queries open the file again through the helper.
	 */
	public SQLiteDatabase openPlantDatabase() {

		File dbf = context.getDatabasePath(dbName);

		// Se o banco de dados não existe, copia-o dos assets
		if (!dbf.exists()) {
			try {
				copyDatabase();
			} catch (Exception e) {
			

			}
		}

		int flags = SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY; 
		return SQLiteDatabase.openDatabase(dbf.getPath(), null, flags);
		
	}

	/**
	 * Flips is_favorites for each row with this name and returns the new value of the last row as
	 * "0" or "1". Example: a stored 0 becomes "1".
	 */
	public String toggleFavorite(String name){
		
		String val = "";
		String SQL = "SELECT is_favorites, _id FROM plantes where nom=?;";
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(SQL, new String[]{name});
		cursor.moveToFirst();
		
		do{
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			val = cursor.getInt(cursor.getColumnIndex("is_favorites"))+"";
			val = val.equals("1")? "0":"1" ; 
			
			ContentValues values = new ContentValues();
			values.put("is_favorites", val);
			
			db.update("plantes", values, "_id="+id, null);// nome da tabela,values,clausula where (ex:_id=2,3)
			
		}while(cursor.moveToNext());
		cursor.close();
		db.close();
		
		return val;
	}

	public void loadFavorites() {
		
		// Cleared first so that repeated loads do not duplicate names.
		favorites.clear();
		
		String SQL = "SELECT nom FROM plantes where is_favorites='1' order by nom;";
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(SQL, null);
		cursor.moveToFirst();
		db.close();

		if(cursor.getCount()>0) {
			do{
				String name = cursor.getString(cursor.getColumnIndex("nom"));
				favorites.add(name);
				
			}while(cursor.moveToNext());
		}
		
		cursor.close();
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}
	
	
	
}
