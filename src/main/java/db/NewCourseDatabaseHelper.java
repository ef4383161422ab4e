/*
 * Reads an existing course database, given by path, into course and video models, decrypting
 * protected columns along the way. The constructor opens the connection directly with
 * SQLiteDatabase.openDatabase and keeps it in db. Each query method reopens db if it is closed and
 * closes it when done. onCreate and onUpgrade do nothing, so the file must already contain the
 * schema. Encrypted columns are Base64 AES/CBC text, decrypted with a 16-character key cut from a
 * SHA-1 hex digest. The digest is first taken of the email stored in the "user" preferences, and,
 * for video URLs that do not decrypt to an http link, of a fixed string.
 */
package db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import models.OnlineCourse;
import models.VideoContent;

public class NewCourseDatabaseHelper extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 12;
    /**
     * Used only to read the "user" SharedPreferences when deriving keys.
     */
    Context mContext;
    SQLiteStatement statement;
    String db_path;

    /**
     * Shared connection for all queries. Every reader closes it at the end, so each one starts by
     * reopening it when isOpen() is false.
     */
    SQLiteDatabase db;

    /**
     * The same db_name is handed to SQLiteOpenHelper and used as the file path for openDatabase,
     * so it must be a path openDatabase can open. The file is opened here, before any query runs.
     */
    public NewCourseDatabaseHelper(Context context, String db_name) {
        super(context, db_name, null, DATABASE_VERSION);
        mContext = context;
        db_path = db_name;
        openDB();

    }
    public void openDB(){

        // Opens the file read-write without localized collators, so a file lacking Android's
        // locale metadata can still be opened.
        db = SQLiteDatabase.openDatabase(db_path,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Left empty because the schema comes with the file.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
    /**
     * Fills one OnlineCourse from the courses table. With several rows, each row overwrites the
     * fields and the last one wins. With no rows, the course keeps its defaults.
     */
    public OnlineCourse getCourse(){
        if(!db.isOpen())
            openDB();
        OnlineCourse course = new OnlineCourse();
        String selectCourse = "select * from courses";
        Cursor cur = db.rawQuery(selectCourse,null);
        if (cur.moveToFirst()) {
            do {

                course.setCourse_id(cur.getInt(cur.getColumnIndex("course_id")));
                course.setCourse_description(cur.getString(cur.getColumnIndex("course_description")));
                course.setExam(cur.getString(cur.getColumnIndex("exam")));
                course.setThumb_url(cur.getString(cur.getColumnIndex("thumb_url")));
                course.setCourse_title(cur.getString(cur.getColumnIndex("course_title")));
                // The key is derived from the saved email, or from "na" when none is saved. The vd
                // column decrypts into the validity, which becomes an empty string if decryption
                // fails.
                SharedPreferences pref = mContext.getSharedPreferences("user",0);
                String temp = makeSHA1Hash(pref.getString("email","na"));
                String v = decrypt(cur.getString(cur.getColumnIndex("vd")),temp);
                course.setValidity(v);


            } while (cur.moveToNext());
        }

        cur.close();
        db.close();

        return course;

    }
    /**
     * Returns the course's sections that have at least one content row, as Folder entries. ids
     * skips a section id already added, so duplicated section rows yield a single folder.
     */
    public ArrayList<VideoContent> getChapters(int course_id){
        if(!db.isOpen())
            openDB();
        ArrayList<VideoContent> videoContents = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();

        String selectQuery = "select * from course_sections where course_id="+course_id+" and course_section_id in (select DISTINCT(course_section_id) from course_contents where course_id="+course_id+")";
        Cursor cur = db.rawQuery(selectQuery,null);
        if (cur.moveToFirst()) {
        do {
            int id = cur.getInt(cur.getColumnIndex("course_section_id"));
            if(!ids.contains(id)){
                ids.add(id);
                VideoContent videoContent = new VideoContent();
                videoContent.setContent_type("Folder");
                videoContent.setVideo_title(cur.getString(cur.getColumnIndex("title")));
                videoContent.setCourse_id(cur.getInt(cur.getColumnIndex("course_id")));
                videoContent.setCourse_section_id(cur.getInt(cur.getColumnIndex("course_section_id")));
                videoContent.setParent_id(cur.getInt(cur.getColumnIndex("parent_id")));

                videoContents.add(videoContent);
            }

        }while(cur.moveToNext());
        }
        cur.close();
        db.close();
        return videoContents;

    }
    public ArrayList<VideoContent> getFreeVideos(String lang,String course_name){

        if(!db.isOpen())
            openDB();


                /* Read all videos and keep only the free ones */
        String courseCursorQuery = "select * from course_contents";

        Cursor dataCur = db.rawQuery(courseCursorQuery, null);

        ArrayList <VideoContent> allVideos = new ArrayList<>();

        if (dataCur.moveToFirst()) {
            do {
                VideoContent videoContent = new VideoContent();
                videoContent.setCourse_id(dataCur.getInt(dataCur.getColumnIndex("course_id")));
                videoContent.setCourse_section_id(dataCur.getInt(dataCur.getColumnIndex("course_section_id")));
                videoContent.setVideo_title(dataCur.getString(dataCur.getColumnIndex("video_title")));
                videoContent.setVideo_duration(dataCur.getString(dataCur.getColumnIndex("video_duration")));
                // dum 0 and signature "na" are the values left if the try block fails before
                // replacing them.
                videoContent.setDum(0);
                videoContent.setVideo_signature("na");
                try{
                    SharedPreferences pref = mContext.getSharedPreferences("user",0);
                    String temp = makeSHA1Hash(pref.getString("email","na"));
                    String video_uri = decrypt(dataCur.getString(dataCur.getColumnIndex("video_url")), temp);
                    // checks of it is encrypted via pro secret or general secret
                    if(!video_uri.contains("http")){
                        temp = makeSHA1Hash("content-key@provider.example");
                        video_uri = decrypt(dataCur.getString(dataCur.getColumnIndex("video_url")), temp);
                        videoContent.setDum(1);
                        videoContent.setVideo_signature(decrypt(dataCur.getString(dataCur.getColumnIndex("video_signature")),temp));
                    }else{
                        videoContent.setIs_pro_video(1);
                        videoContent.setDum(1);
                        videoContent.setVideo_signature(decrypt(dataCur.getString(dataCur.getColumnIndex("video_signature")),temp));
                    }
                    // If both decryptions fail, the URL is set to an empty string rather than left
                    // null.
                    videoContent.setVideo_url(video_uri);

                }catch(Exception e){

                }

                videoContent.setCourse_name(course_name);
                videoContent.setThumb_url(dataCur.getString(dataCur.getColumnIndex("thumb_url")));
                videoContent.setVideo_size(dataCur.getInt(dataCur.getColumnIndex("video_size")));
                videoContent.setReadable_size(dataCur.getString(dataCur.getColumnIndex("video_readable_size")));
                videoContent.setContent_type(dataCur.getString(dataCur.getColumnIndex("content_type")));
                videoContent.setVideo_content_id(dataCur.getInt(dataCur.getColumnIndex("video_content_id")));
                videoContent.setViews_count(dataCur.getInt(dataCur.getColumnIndex("views_count")));
                videoContent.setLang(lang);
                // Rows are fully built, decryption included, before this filter drops the ones
                // that are not free.
                if(videoContent.is_free_video())
                allVideos.add(videoContent);
            } while (dataCur.moveToNext());
        }


        dataCur.close();

        db.close();
        return allVideos;

    }

    /**
     * Lists one level of a section: first its child sections as Folder entries, then the content
     * rows filed directly under it. Folders therefore always come before videos in the result.
     */
    public ArrayList<VideoContent> getSubContent(int course_id, int section_id){
        if(!db.isOpen())
            openDB();
        ArrayList <VideoContent> videoContents = new ArrayList<>();
        String selectSubjects = "select * from course_sections where course_id="+course_id+" and parent_id="+section_id;
        Cursor cursor = db.rawQuery(selectSubjects,null);
        if (cursor.moveToFirst()) {
            do {
                VideoContent videoContent = new VideoContent();
                videoContent.setContent_type("Folder");
                videoContent.setVideo_title(cursor.getString(cursor.getColumnIndex("title")));
                videoContent.setCourse_id(cursor.getInt(cursor.getColumnIndex("course_id")));
                videoContent.setCourse_section_id(cursor.getInt(cursor.getColumnIndex("course_section_id")));
                videoContent.setParent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
                videoContents.add(videoContent);

            } while (cursor.moveToNext());


        }
        String selectContentQuery = "select * from course_contents where course_id="+course_id+" and course_section_id="+section_id;
        // The first cursor is closed before the variable is reused for the contents query.
        cursor.close();

        cursor = db.rawQuery(selectContentQuery, null);
        if (cursor.moveToFirst()) {
            do {
                VideoContent videoContent = new VideoContent();
                videoContent.setCourse_id(cursor.getInt(cursor.getColumnIndex("course_id")));
                videoContent.setCourse_section_id(cursor.getInt(cursor.getColumnIndex("course_section_id")));
                videoContent.setVideo_title(cursor.getString(cursor.getColumnIndex("video_title")));
                videoContent.setVideo_duration(cursor.getString(cursor.getColumnIndex("video_duration")));
                videoContent.setDum(0);
                videoContent.setVideo_signature("na");
                try{
                    SharedPreferences pref = mContext.getSharedPreferences("user",0);
                    String temp = makeSHA1Hash(pref.getString("email","na"));
                    String video_uri = decrypt(cursor.getString(cursor.getColumnIndex("video_url")), temp);
                    // checks of it is encrypted via pro secret or general secret
                    if(!video_uri.contains("http")){
                        temp = makeSHA1Hash("content-key@provider.example");
                        video_uri = decrypt(cursor.getString(cursor.getColumnIndex("video_url")), temp);
                        videoContent.setDum(1);
                        videoContent.setVideo_signature(decrypt(cursor.getString(cursor.getColumnIndex("video_signature")),temp));
                    }else{
                        videoContent.setIs_pro_video(1);
                    }
                    videoContent.setVideo_url(video_uri);

                }catch(Exception e){

                }
                videoContent.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
                videoContent.setVideo_size(cursor.getInt(cursor.getColumnIndex("video_size")));
                videoContent.setReadable_size(cursor.getString(cursor.getColumnIndex("video_readable_size")));
                videoContent.setContent_type(cursor.getString(cursor.getColumnIndex("content_type")));
                videoContent.setVideo_content_id(cursor.getInt(cursor.getColumnIndex("video_content_id")));
                videoContent.setViews_count(cursor.getInt(cursor.getColumnIndex("views_count")));
                videoContents.add(videoContent);




            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();


        return  videoContents;
    }
    /**
     * Decodes the Base64 text, then decrypts it with AES/CBC/PKCS5 using the key string's UTF-8
     * bytes and a fixed IV. The key must be 16, 24 or 32 bytes, and makeSHA1Hash gives 16. Any
     * failure, such as bad Base64, a wrong key length, a padding error or null input, is swallowed
     * and returns an empty string, which callers check for.
     */
    public String decrypt(String encrypted,String secretKeyString){
        String decrypted = "";
        try
        {
            // Create IvParameterSpec
            IvParameterSpec iv = new IvParameterSpec("RandomInitVector".getBytes("UTF-8"));

            // Create SecretKeySpec
            SecretKeySpec keySpec = new SecretKeySpec(secretKeyString.getBytes("UTF-8"), "AES");

            // Create Cipher
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

            // Initialize Cipher for DECRYPT_MODE
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

            // Decode base64 to get bytes
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

            // Convert the decrypted bytes to a string
            decrypted = new String(original);
        }
        catch (Exception e)
        {

        }
        return decrypted;
    }
    /**
     * Hex-encodes the SHA-1 digest of the UTF-8 input and returns characters 1 through 16, a
     * 16-character string that decrypt uses as an AES-128 key. Returns null if hashing fails.
     */
    public static String makeSHA1Hash(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
            md.reset();
            byte[] buffer = input.getBytes("UTF-8");
            md.update(buffer);
            byte[] digest = md.digest();

            String hexStr = "";
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so
                // each byte is zero-padded. For example, 0x0a gives 266, then "10a", then "0a".
                // The 20-byte digest yields 40 characters.
                hexStr +=  Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
            }
            // The substring starts at index 1, so the first hex character is skipped. Changing
            // these bounds changes every derived key and stops existing data from decrypting.
            return hexStr.substring(1,17);
        } catch (Exception e) {
            return null;
        }
    }

}
