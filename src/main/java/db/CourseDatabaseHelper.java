/*
 * Keeps a local SQLCipher-encrypted store of course listings, their video and folder items, a
 * users table and key/value preferences. The constructor loads the native libraries and opens one
 * writable handle, kept in db; each data method reopens it if it has been closed, and close() is
 * empty so the handle stays open. Writes first update rows matched on server ids and insert only
 * when nothing matched, while the remove_stale methods delete rows whose ids are absent from a
 * freshly supplied list. getVideoContents also checks each item's download state against encrypted
 * files on external storage.
 */
package db;

import activities.MyApplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import gallatia.in.cafoundationflashcards.CaLib;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import models.OnlineCourse;
import models.VideoContent;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class CourseDatabaseHelper extends SQLiteOpenHelper{
    private static final String DATABASE_NAME = "gallatia_courses";
    /**
     * Any change to this number runs onUpgrade, which drops all four tables and recreates them
     * empty, so stored courses, download state and prefs are lost.
     */
    private static final int DATABASE_VERSION = 12;

    /**
     * Columns are read back by name in getCourses, so renaming one here means changing the
     * matching getColumnIndex call too.
     */
    private static final String CREATE_ONLINE_COURSE_TABLE = "create table online_courses ( id INTEGER primary key, course_id INTEGER, course_title VARCHAR(255), course_description TEXT, thumb_url VARCHAR(255),is_pro INTEGER, language VARCHAR(100), exam VARCHAR(100), product_id INTEGER,price VARCHAR(100),is_demo INTEGER, english_course_id INTEGER, hindi_course_id INTEGER, english_course_price VARCHAR(100), hindi_course_price VARCHAR(100));";
    private static final String CREATE_VIDEO_CONTENT_TABLE = "create table video_contents (id INTEGER primary key, parent_id INTEGER, content_type VARCHAR(50), course_id INTEGER, video_content_id integer, video_title VARCHAR(255), video_description TEXT, video_duration VARCHAR(255), thumb_url VARCHAR(255), video_url VARCHAR(255),is_downloaded INTEGER, downloaded_path VARCHAR(255),watched INTEGER, watched_duration INTEGER, total_duration INTEGER, video_size INTEGER, readable_size VARCHAR(255),order_no INTEGER,is_pro INTEGER, course_section_id INTEGER)";
    private static final String CREATE_USER_TABLE = "create table users (id INTEGER primary key,email VARCHAR(255))";
    private static final String CREATE_PREF_TABLE = "create table prefs (id INTEGER primary key,val_k VARCHAR(255),val_v VARCHAR(255))";

    Context mContext;
    /**
     * Single shared handle used by every query method; it is set in openDB and reopened there
     * whenever isOpen() reports it closed.
     */
    SQLiteDatabase db;
    public CourseDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        // SQLCipher's native libraries must be loaded before any database is opened, so this call
        // has to come before openDB.
        net.sqlcipher.database.SQLiteDatabase.loadLibs(mContext);
        this.openDB();
    }

    public void openDB(){
        CaLib c = new CaLib();
        // The value returned by CaLib.loadd() is the SQLCipher passphrase; opening the same file
        // with a different value fails to decrypt it.
        db = getWritableDatabase(c.loadd());
    }

    @Override
    public void onCreate(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_ONLINE_COURSE_TABLE);
        sqLiteDatabase.execSQL(CREATE_VIDEO_CONTENT_TABLE);
        sqLiteDatabase.execSQL(CREATE_USER_TABLE);
        sqLiteDatabase.execSQL(CREATE_PREF_TABLE);
    }

    @Override
    public void onUpgrade(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS online_courses");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS video_contents");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS users");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS prefs");
        onCreate(sqLiteDatabase);
    }

    @Override
    public void close() {
    }

    /**
     * Create/Update Online course
     */
    public void create_online_course(OnlineCourse course){
        if(!this.db.isOpen()){
            openDB();
        }
        ContentValues values = new ContentValues();
        values.put("course_id",course.getCourse_id());
        values.put("course_title",course.getCourse_title());
        values.put("course_description", course.getCourse_description());
        values.put("thumb_url",course.getThumb_url());
        values.put("is_pro",course.getIs_pro());
        values.put("language", course.getLanguage());
        values.put("exam", course.getExam());
        values.put("product_id",course.getProduct_id());
        values.put("price",course.getPrice());
        values.put("is_demo",course.getIs_demo());
        values.put("english_course_id", course.getEnglish_course_id());
        values.put("hindi_course_id", course.getHindi_course_id());
        values.put("english_course_price",course.getEnglish_course_price());
        values.put("hindi_course_price",course.getHindi_course_price());

        // Matches on course_id rather than the local id, so a course already stored is overwritten
        // in place and no duplicate row is created.
        int up = this.db.update("online_courses",
                values,
                "course_id=?",
                new String[]{""+course.getCourse_id()});

        if(up == 0){
            // Reached only when no row had this course_id; the local id column is not set, so
            // SQLite assigns a new one.
            this.db.insertWithOnConflict("online_courses", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Delete keys not in {objs}
     * @param objs
     * @param table
     * @param col
     */
    public void remove_stale_entries(Object[] objs, String table, String col){
        if(!this.db.isOpen()){
            openDB();
        }

        // With an empty list the method returns before building SQL, so no rows are deleted; a
        // "not in ()" clause is never produced.
        if(objs.length==0)
            return;
        StringBuilder b = new StringBuilder();
        b.append("(");
        for(int i = 0; i < objs.length; i++){
            b.append(String.valueOf(objs[i]));
            if(i<objs.length-1){
                b.append(",");
            }
        }
        // Values are joined directly into the statement, e.g. objs {3, 7}, table t, col c gives
        // "DELETE from t where c not in (3,7)".
        String q = "DELETE from " + table + " where " + col + " not in " +
                b.append(")");
        this.db.execSQL(q);
    }

    /**
     * Unlike remove_stale_entries, this limits the delete to one course section and binds each
     * kept id as a parameter.
     */
    public void remove_stale_videos(Object[] objs, String table, String col, int c_sec_id){
        if(!this.db.isOpen()){
            openDB();
        }
        if(objs.length==0)
            return;
        Object[] args = new Object[objs.length + 2];
        StringBuilder b = new StringBuilder("(");
        for(int i = 0; i < objs.length; i++){
            b.append(i == 0 ? "?" : ",?");
            args[i] = objs[i];
        }
        args[objs.length] = c_sec_id;
        args[objs.length + 1] = "Folder"; // the section's own folder row is no stale video
        // For objs {4, 9} and c_sec_id 12 the statement ends "not in (?,?) and course_section_id=?
        // and content_type<>?" with args {4, 9, 12, "Folder"}, so the placeholder order must match
        // the args array.
        this.db.execSQL("DELETE from " + table + " where " + col + " not in " + b.append(")") + " and course_section_id=? and content_type<>?", args);
    }

    /*
        Add preferences
     */

    public void add_pref(String k, String v){
        if(!this.db.isOpen()){
            openDB();
        }
        ContentValues values = new ContentValues();
        values.put("val_k",k);
        values.put("val_v",v);

        // Updating by key first keeps one row per val_k; an insert happens only when no row had
        // that key.
        int rc = this.db.update("prefs", values, "val_k=?", new String[]{""+k});
        if(rc==0){
            this.db.insertWithOnConflict("prefs",null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public String get_pref(String k){
        if(!this.db.isOpen()){
            openDB();
        }
        String query = "select * from prefs where val_k=?";
        Cursor c = this.db.rawQuery(query, new String[]{k});
        String val = null;

        // If several rows share the key, the last one read wins; with no match the method returns
        // null.
        if (c.moveToFirst()) {
            do {
                val = c.getString(c.getColumnIndex("val_v"));
            } while (c.moveToNext());
        }
        c.close();
        return val;
    }

    /**
     * Return an array of all online courses listed AND matching the filters.
     * Pass NULL for a particular filter if you dont want to filter
     * based on that field
     */
    public ArrayList<OnlineCourse> getCourses(int is_pro, String lang, String exam){
        if(!this.db.isOpen()){
            openDB();
        }
        String q = "select * from online_courses where is_pro="+is_pro;
        if(is_pro==0)
            q = "select * from online_courses where is_demo=1";
        ArrayList<String> args = new ArrayList<>();
        if(lang!=null) {
            // Language and exam are bound as parameters, so each non-null filter adds both a
            // clause and one entry to args in the same order.
            q += " and language=?";
            args.add(lang);
        }
        if(exam!=null) {
            q += " and exam=?";
            args.add(exam);
        }

        ArrayList<OnlineCourse> courses = new ArrayList<>();
        // An empty args array is passed when both filters are null, which matches a query with no
        // placeholders.
        Cursor c = this.db.rawQuery(q, args.toArray(new String[0]));

        if (c.moveToFirst()) {
            do {
                OnlineCourse course = new OnlineCourse();
                course.setId(c.getInt(c.getColumnIndex("id")));
                course.setCourse_id(c.getInt(c.getColumnIndex("course_id")));
                course.setCourse_title(c.getString(c.getColumnIndex("course_title")));
                course.setCourse_description(c.getString(c.getColumnIndex("course_description")));
                course.setThumb_url(c.getString(c.getColumnIndex("thumb_url")));
                course.setIs_pro(c.getInt(c.getColumnIndex("is_pro")));
                course.setProduct_id(c.getInt(c.getColumnIndex("product_id")));
                course.setPrice(c.getString(c.getColumnIndex("price")));
                course.setIs_demo(c.getInt(c.getColumnIndex("is_demo")));
                course.setHindi_course_id(c.getInt(c.getColumnIndex("hindi_course_id")));
                course.setEnglish_course_id(c.getInt(c.getColumnIndex("english_course_id")));
                course.setEnglish_course_price(c.getString(c.getColumnIndex("english_course_price")));
                course.setHindi_course_price(c.getString(c.getColumnIndex("hindi_course_price")));
                courses.add(course);
            } while (c.moveToNext());
        }

        c.close();
        return courses;
    }

    /**
     * Create value in video_contents table
     * @param video_content
     */
    public long create_video_content(VideoContent video_content){
        if(!db.isOpen()){
            openDB();
        }
        ContentValues values = new ContentValues();
        values.put("video_content_id", video_content.getVideo_content_id());
        values.put("video_title",video_content.getVideo_title());
        values.put("video_description", video_content.getVideo_description());
        values.put("thumb_url",video_content.getThumb_url());
        values.put("video_url",video_content.getVideo_url());
        values.put("video_duration",video_content.getVideo_duration());
        values.put("parent_id", video_content.getParent_id());
        values.put("video_size", video_content.getVideo_size());
        values.put("readable_size", video_content.getReadable_size());
        values.put("order_no", video_content.getOrder_no());
        values.put("is_pro", video_content.getIs_pro());
        values.put("course_id", video_content.getCourse_id());
        values.put("content_type", video_content.getContent_type());
        values.put("course_section_id", video_content.getCourse_section_id());
        // Parsing both times in one format and subtracting cancels the time-zone offset;
        // "00:02:30" gives 150000 ms, stored as 150 seconds.
        try {
            DateFormat df = new SimpleDateFormat("HH:mm:ss");
            Date d = df.parse("00:00:00");
            Date d1 = df.parse(video_content.getVideo_duration());
            values.put("total_duration",(d1.getTime()-d.getTime())/1000);
        }catch (Exception e){
            // A null or badly formatted video_duration lands here and stores 0 instead of failing
            // the whole write.
            values.put("total_duration", 0);
        }

        // A row is the same item only when all four ids match, so one video_content_id can appear
        // under different parents, sections or courses.
        int up = this.db.update("video_contents",
                values,
                "video_content_id=? and parent_id=? and course_section_id=? and course_id=?",
                new String[]{""+video_content.getVideo_content_id(),
                        ""+video_content.getParent_id(), ""+video_content.getCourse_section_id(),""+video_content.getCourse_id()});

        if(up==0){
            // Fresh rows start unwatched and not downloaded; the update branch leaves these
            // columns out, so existing progress and download state survive a refresh.
            values.put("watched",0);
            values.put("watched_duration",0);
            values.put("downloaded_path","");
            values.put("watched_duration",0);
            values.put("is_downloaded",0);

            // Returns the new row id from insertWithOnConflict, or -1 if the insert failed.
            return this.db.insertWithOnConflict("video_contents", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }else{
           // After an update, the id returned is that of the first row sharing this parent_id and
           // course_id, or 0 when the cursor is empty.
           String q = "select id from video_contents where parent_id="+video_content.getParent_id()+
                " and course_id="+video_content.getCourse_id();
            Cursor c = this.db.rawQuery(q, null);
            long ret = 0;

            if (c.moveToFirst()) {
                ret = c.getInt(0);
            }
            c.close();
            return ret;
        }
    }

    /**
     * Returns the id of the first video_contents row in the given section and course, or 0 when
     * none exists.
     */
    public long getId(int section_id, int course_id){
        if(!this.db.isOpen()){
            openDB();
        }
        String q = "select id from video_contents where course_section_id="+section_id+
                " and course_id="+course_id;
        Cursor c = this.db.rawQuery(q, null);
        long ret = 0;

        if (c.moveToFirst()) {
            ret = c.getInt(0);
        }
        c.close();
        return ret;
    }

    /**
     * Return a list of all video contents belonging to a parent within a course
     * @param parent_id
     * @param course_id
     */
    public ArrayList<VideoContent> getVideoContents(int parent_id, int course_id){
        if(!this.db.isOpen()){
            openDB();
        }
        ArrayList<VideoContent> videos = new ArrayList<>();
        // Rows come back sorted by order_no, and pos records each item's 0-based index in that
        // order.
        String query = "select * from video_contents where course_id=" + course_id+
                " and parent_id=" +parent_id + " order by order_no asc";
        Cursor c = this.db.rawQuery(query, null);
        int pos = 0;

        if (c.moveToFirst()) {
            do {
                VideoContent content = new VideoContent();
                content.setId(c.getInt(c.getColumnIndex("id")));
                content.setParent_id(c.getInt(c.getColumnIndex("parent_id")));
                content.setVideo_title(c.getString(c.getColumnIndex("video_title")));
                content.setVideo_description(c.getString(c.getColumnIndex("video_description")));
                content.setDownloaded_path(c.getString(c.getColumnIndex("downloaded_path")));
                content.setTotal_duration(c.getInt(c.getColumnIndex("total_duration")));
                content.setVideo_content_id(c.getInt(c.getColumnIndex("video_content_id")));
                content.setThumb_url(c.getString(c.getColumnIndex("thumb_url")));
                content.setVideo_url(c.getString(c.getColumnIndex("video_url")));
                content.setCourse_section_id(c.getInt(c.getColumnIndex("course_section_id")));
                content.setVideo_duration(c.getString(c.getColumnIndex("video_duration")));
                content.setWatched(c.getInt(c.getColumnIndex("watched")));
                content.setWatched_duration(c.getInt(c.getColumnIndex("watched_duration")));
                content.setVideo_size(c.getInt(c.getColumnIndex("video_size")));
                content.setReadable_size(c.getString(c.getColumnIndex("readable_size")));
                content.setIs_downloaded(c.getInt(c.getColumnIndex("is_downloaded")));
                content.setOrder_no(c.getInt(c.getColumnIndex("order_no")));
                content.setContent_type(c.getString(c.getColumnIndex("content_type")));
                content.setCourse_id(c.getInt(c.getColumnIndex("course_id")));
                content.setItem_position(pos);
                content.setIs_pro(c.getInt(c.getColumnIndex("is_pro")));

                String email = null;
                try{
                    // Any failure while reading the email is swallowed and leaves email null, in
                    // which case the stored download state is returned unchanged.
                    email =  MyApplication.getEmail(mContext);
                }catch (Exception e){}

                if(email!=null) {
                    // For course 5, section 2 and video 17 the file is named "5_2_17_<email>.enc",
                    // so files are kept apart per signed-in email.
                    String file_name = content.getCourse_id() + "_" + content.getCourse_section_id() + "_" +
                            content.getVideo_content_id() + "_" + email + ".enc";
                    String path = Environment.getExternalStorageDirectory().getPath() + "/CA Final Downloads/courses";
                    // drop a local copy whose size does not match the expected video size
                    if (new File(path + "/" + file_name).exists()) {
                        File file = new File(path + "/" + file_name);
                        Log.d("Dev",file.length()+" / "+content.getVideo_size());
                        // The file length is cast to int before comparing with video_size, which
                        // is also an int.
                        if((int)file.length()!=content.getVideo_size()){
                            // Only the returned object and the file are changed here; the
                            // is_downloaded and downloaded_path columns keep their stored values.
                            content.setIs_downloaded(0);
                            file.delete();
                        }else {
                            content.setIs_downloaded(1);
                            // A matching size marks the item downloaded and points it at this path
                            // even if the database row said otherwise.
                            content.setDownloaded_path(path + "/" + file_name);
                        }

                    }
                }
                pos++;
                videos.add(content);
            } while (c.moveToNext());
        }
        c.close();
        return videos;
    }

    public void file_downloaded(int course_section_id, int video_content_id, String path){
        if(!this.db.isOpen()){
            openDB();
        }
        ContentValues values = new ContentValues();
        values.put("is_downloaded", 1);
        values.put("downloaded_path", path);
        // Rows are matched on video id and section only, so every course row sharing that pair is
        // marked downloaded with the given path.
        this.db.update("video_contents", values,
                "video_content_id=? and course_section_id=?",
                new String[]{""+video_content_id, ""+course_section_id});
    }

    public void file_deleted(int course_section_id, int video_content_id, String path){
        if(!this.db.isOpen()){
            openDB();
        }
        ContentValues values = new ContentValues();
        values.put("is_downloaded", 0);
        // The path column is set to SQL NULL here, while a newly inserted row starts with an empty
        // string instead.
        values.putNull("downloaded_path");
        this.db.update("video_contents", values,
                "video_content_id=? and course_section_id=?",
                new String[]{""+video_content_id, ""+course_section_id});
    }

}
