/*
 * Keeps a local SQLite store of flash-card decks with their cards, and of quizzes with their
 * questions and answer options. A quiz answer is stored per question in user_ans as the 1-based
 * position of the chosen option, and 0 means unanswered. get_score, get_attemptedQuestion and
 * refresh_test all read or reset that column, and get_score matches it against option order by
 * ascending answer id. insertDeck, insertCard and update_total use a database handle the caller
 * opens and closes, while the other methods fetch the helper's writable database themselves and
 * some close it afterwards.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import models.Answer;
import models.FlashCard;
import models.FlashDeck;
import models.Question;
import models.QuizDeck;

/**
 * SQLiteOpenHelper runs onCreate the first time the database named by DATABASE_NAME is opened, and
 * runs onUpgrade whenever the version constant grows.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
    // Database Version
    private static final int DATABASE_VERSION = 8;

    // Database Name
    public static final String DATABASE_NAME = "flash_cards";


    // Table create statement
    public static final String CREATE_CARDS_TABLE = "create table flash_cards (" +
            "card_id integer primary key autoincrement," +
            " deck_id integer, " +
            "known integer default 0, " +
            "title TEXT, description TEXT," +
            "deck_name VARCHAR(255)" +
            ")";

    /**
     * number_of_cards is written by insertDeck and update_total. downloaded_date fills itself from
     * the insertion time, because no method sets it.
     */
    public static final String CREATE_DECK_TABLE = "create table flash_decs (" +
            "deck_id integer primary key autoincrement," +
            " number_of_cards integer, name TEXT, downloaded_date DATETIME DEFAULT CURRENT_TIMESTAMP)";

    /**
     * quiz_deck_id has no autoincrement, so insert_quiz supplies it from the model's test id.
     * status starts at 0 and changes only through change_status, while taken_time and score stay
     * NULL until set_takenTime and set_score write them.
     */
    public static final String CREATE_QUIZ_DECK_TABLE = "create table quiz_deck (quiz_deck_id integer primary key , name TEXT ,taken_time integer,score integer,is_lock integer,status integer default 0)";

    /**
     * question_id is also supplied by add_question rather than generated. user_ans holds the
     * chosen option's 1-based position, with 0 meaning not answered.
     */
    public static final String CREATE_QUESTION_TABLE = "create table questions(" +
            "quiz_id integer , " +
            "question_id integer primary key, " +
            "question TEXT, " +
            "question_type VARCHAR(255)," +
            "user_ans integer )";
    /**
     * Each row is one option of a question. add_answer leaves id to SQLite, so options added later
     * get larger ids, and get_score numbers options by ascending id.
     */
    public static final String CREATE_QUESTION_ANSWER = "create table answers( " +
            "id integer primary key ," +
            "question_id integer ," +
            "option TEXT , " +
            "is_correct integer)";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the file has no schema yet. onUpgrade also calls it to recreate the five
        // tables after dropping them.
        sqLiteDatabase.execSQL(CREATE_DECK_TABLE);
        sqLiteDatabase.execSQL(CREATE_CARDS_TABLE);
        sqLiteDatabase.execSQL(CREATE_QUIZ_DECK_TABLE);
        sqLiteDatabase.execSQL(CREATE_QUESTION_TABLE);
        sqLiteDatabase.execSQL(CREATE_QUESTION_ANSWER);
    }

    /**
     * Every version change drops all five tables and recreates them empty, so raising
     * DATABASE_VERSION loses all decks, cards, quizzes and recorded answers.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // on upgrade drop older tables

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS flash_decs");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS flash_cards");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS quiz_deck");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS questions");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS answers");

        // create new tables
        onCreate(sqLiteDatabase);
    }

    // Inserting FLashDeck
    public long insertDeck(FlashDeck deck, SQLiteDatabase db){

        // Uses the caller's db and leaves it open, so several inserts can share one handle.
        // Returns the new deck_id from insert, or -1 if the row could not be written.
        ContentValues values = new ContentValues();
        values.put("name",deck.getName());
        // The deck's card count comes from the model's getNumber_of_decks value.
        values.put("number_of_cards",deck.getNumber_of_decks());

        long deck_id = db.insert("flash_decs",null,values);
        return deck_id;
    }
    // Insert card method
    public long insertCard(FlashCard card,SQLiteDatabase db){

        // known is not put, so new cards start at the column default 0. deck_name is not set
        // either. As in insertDeck, the caller owns db.
        ContentValues values = new ContentValues();
        values.put("deck_id", card.getDeck_id());
        values.put("title", card.getTitle());
        values.put("description", card.getDescription());

        // insert row
        long card_id = db.insert("flash_cards", null, values);
        // The returned value is the autoincrement card_id, or -1 on failure.
        return card_id;
    }
    /**
     * The question_id comes from the model, so adding an id that already exists breaks the primary
     * key and insert returns -1 instead of replacing the row. The writable database is closed
     * afterwards, and the helper reopens it on the next getWritableDatabase call.
     */
    public long add_question(Question question){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("question_type", question.getQn_type());
        values.put("question", question.getQuestion());
        values.put("quiz_id", question.getQuiz_id());
        values.put("user_ans", question.getUser_ans());
        values.put("question_id", question.getQuestion_id());


        long question_id = db.insert("questions", null, values);
        db.close();
        return question_id;

    }

    /**
     * Collects the ids of all questions in the quiz, in the order SQLite returns them. An unknown
     * quiz_id gives an empty list. The cursor is closed, but the database is left open.
     */
    public ArrayList<Integer> get_question_ids(int quiz_id){
        ArrayList<Integer> ques_ids = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT question_id FROM "+  "questions where quiz_id="+quiz_id;
        Cursor cur = db.rawQuery(selectQuery, null);
        if (cur.moveToFirst()) {
            do {
                int id = cur.getInt(cur.getColumnIndex("question_id"));
                ques_ids.add(id);
            } while (cur.moveToNext());
        }
        cur.close();
       return ques_ids;
    }

    public Question get_question(int question_id){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM "+  "questions where question_id="+question_id;
        Cursor cur = db.rawQuery(selectQuery, null);


        // A new Question is returned even when no row matches, with its fields left at their
        // defaults.
        Question question = new Question();

        // question_id is the primary key, so this loop runs at most once.
        if (cur.moveToFirst()) {
            do {
                question.setQuiz_id(cur.getInt(cur.getColumnIndex("quiz_id")));
                // Paragraph tags are stripped from the stored text, so "<p>2+2?</p>" becomes
                // "2+2?". Other markup is kept.
                question.setQuestion(cur.getString(cur.getColumnIndex("question")).replaceAll("<p>","").replaceAll("</p>",""));
                question.setQuestion_id(question_id);
                question.setUser_ans(cur.getInt(cur.getColumnIndex("user_ans")));

            } while (cur.moveToNext());
        }
        cur.close();
        return  question;
    }


    /**
     * Builds one Answer per stored option of the question, stripping <p> tags the same way as
     * get_question. An empty list means the question has no options.
     */
    public ArrayList<Answer> get_answers(int question_id){

        ArrayList<Answer> answers = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM "+  "answers where question_id="+question_id;
        Cursor cur = db.rawQuery(selectQuery, null);
        if (cur.moveToFirst()) {
            do {
                Answer answer = new Answer();
                    answer.setAnswer(cur.getString(cur.getColumnIndex("option")).replaceAll("<p>","").replaceAll("</p>",""));
                    answer.setQues_id(question_id);
                    answer.setIs_correct(cur.getInt(cur.getColumnIndex("is_correct")));
                    answers.add(answer);

            } while (cur.moveToNext());
        }
        cur.close();
        return answers;
    }


    /**
     * Records the chosen option position for the question, and passing 0 marks it unanswered
     * again. No row changes if the id is unknown.
     */
    public void store_ans(int ques_id,int ans){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_ans", ans);


        db.update("questions", values, "question_id = ?", new String[]{""+ques_id});

    }

    /**
     * No id is put, so SQLite assigns one above the existing ids, which keeps option order stable
     * for get_score. The database is closed afterwards, as in add_question.
     */
    public long add_answer(Answer ans){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("option", ans.getAnswer());
        values.put("is_correct", ans.getIs_correct());
        values.put("question_id", ans.getQues_id());


        long ans_id = db.insert("answers", null, values);
        db.close();
        return ans_id;
    }

    /**
     * Stores the quiz under its model test id, so inserting an id that already exists fails with
     * -1. Only name, id and the lock flag are written, leaving status at 0.
     */
    public long insert_quiz(QuizDeck quizDeck){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name",quizDeck.getName());
        values.put("quiz_deck_id", quizDeck.getTestid());
        values.put("is_lock",quizDeck.getIs_lock());

        long quiz_id = db.insert("quiz_deck", null, values);
        db.close();
        return quiz_id;

    }

    /**
     * Returns the quiz's taken_time, or 0 when no row matches. The loop would keep the last row,
     * but quiz_deck_id is the key, so there is at most one.
     */
    public int get_taken_time(int quiz_id){
        int hours = 0;

        String selectQuery = "select taken_time from quiz_deck where quiz_deck_id="+quiz_id;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                hours = c.getInt(c.getColumnIndex("taken_time"));

            } while (c.moveToNext());
        }

        c.close();

        return hours;
    }

    /**
     * Counts questions whose recorded user_ans equals the position of the option flagged
     * is_correct=1. Unanswered questions are skipped, so the score never exceeds
     * get_attemptedQuestion.
     */
    public int get_score(int quiz_id){

        int score = 0;
        String query = "select * from questions where quiz_id="+quiz_id;


        SQLiteDatabase db = this.getWritableDatabase();

        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {

                int correct_ans = 0;
                String byQuery = "select * from answers where question_id="+c.getInt(c.getColumnIndex("question_id"))+" order by id asc";
                int user_ans = c.getInt(c.getColumnIndex("user_ans"));
                // continue inside a do-while jumps to the moveToNext() condition, so the loop
                // still moves on to the next question.
                if(user_ans==0){
                    continue;
                }
                // 1-based position of the correct answer among the question's answers
                Cursor ansCur = db.rawQuery(byQuery, null);
                // Example: options with ids 5, 6, 7 and is_correct 0, 1, 0 give correct_ans 2, so
                // a stored user_ans of 2 scores a point. With no options, correct_ans stays 0,
                // which never equals the nonzero user_ans that reached this point.
                if (ansCur.moveToFirst()) {
                    do {
                        correct_ans++;
                        if(ansCur.getInt(ansCur.getColumnIndex("is_correct"))==1){
                            break;
                        }


                    } while (ansCur.moveToNext());
                }else{
                    correct_ans=0;
                }

                ansCur.close();

                if(user_ans==correct_ans){
                  score++;
                }

            } while (c.moveToNext());
        }

        c.close();

        return score;
    }

    /**
     * Counts the quiz's questions with a nonzero user_ans, meaning those answered since the last
     * refresh_test. Returns 0 for an unknown quiz.
     */
    public int get_attemptedQuestion(int quiz_id){
        String query = "SELECT * "+" FROM 'questions' where user_ans!=0 AND quiz_id="+quiz_id;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        int count = cursor.getCount();
        cursor.close();
        return  count;
    }

    /**
     * Only stores the number it is given in quiz_deck.score. get_score computes a score but does
     * not write it.
     */
    public void set_score(int quiz_id,int score){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("score", score);

        db.update("quiz_deck", values, "quiz_deck_id = ?",
                new String[]{""+quiz_id});

    }

    // Get all flash decks
    public List<FlashDeck> getAllDecks(){

        // Loads every deck with its id, name and card count, then closes the writable database.
        // downloaded_date is not read.
        List<FlashDeck> decks = new ArrayList<FlashDeck>();
        String selectQuery = "SELECT * FROM " + "flash_decs";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                FlashDeck deck = new FlashDeck();
                deck.setDeck_id(c.getInt((c.getColumnIndex("deck_id"))));
                deck.setName((c.getString(c.getColumnIndex("name"))));
                deck.setNumber_of_decks(c.getInt(c.getColumnIndex("number_of_cards")));
                decks.add(deck);
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return decks;
    }


    /**
     * Lists every quiz with its name, id, lock flag and status, then closes the database.
     * taken_time and score are not read here.
     */
    public List<QuizDeck> getAllQuizDecks(){

        List<QuizDeck> decks = new ArrayList<QuizDeck>();
        String selectQuery = "SELECT * FROM " + "quiz_deck";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                QuizDeck quiz = new QuizDeck();
                quiz.setName((c.getString(c.getColumnIndex("name"))));
                quiz.setTestid((c.getInt(c.getColumnIndex("quiz_deck_id"))));
                quiz.setIs_lock(c.getInt(c.getColumnIndex("is_lock")));
                quiz.setStatus(c.getInt(c.getColumnIndex("status")));


                decks.add(quiz);
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return decks;
    }


    /**
     * Counts the deck's cards with known=1 from the cursor size. Returns 0 for an empty or unknown
     * deck.
     */
    public int getKnown(int deck_id){
        String query = "SELECT * FROM flash_cards where deck_id="+deck_id+" and known=1";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        int count = cursor.getCount();

        cursor.close();

        return  count;
    }

    // Returns the deck's cards in random order
    public List<FlashCard> getAllCards(int deck_id){

        // Each call builds a new list in a new random order, and the database is closed when done.
        List<FlashCard> cards = new ArrayList<FlashCard>();
        String selectQuery = "SELECT * FROM flash_cards where deck_id="+deck_id + " ORDER BY RANDOM()";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                FlashCard card = new FlashCard();
                card.setId(c.getInt(c.getColumnIndex("card_id")));
                card.setDeck_id(c.getInt(c.getColumnIndex("deck_id")));
                card.setTitle((c.getString(c.getColumnIndex("title"))));
                card.setDescription((c.getString(c.getColumnIndex("description"))));
                card.setKnown(c.getInt(c.getColumnIndex("known")));
                card.setDeck_name((c.getString(c.getColumnIndex("deck_name"))));
                cards.add(card);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return cards;
    }
    /**
     * Writes only the card's known flag, matched by card_id. Returns the number of rows changed,
     * which is 0 if the card no longer exists.
     */
    public int updateCard(FlashCard card) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("known", card.getKnown());


        return db.update("flash_cards", values, "card_id = ?",
                new String[]{String.valueOf(card.getId())});
    }
    /**
     * Stores the given value as the quiz's taken_time, which get_taken_time reads back.
     */
    public void set_takenTime(int quiz_id,int hours){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("taken_time", hours);


        db.update("quiz_deck", values, "quiz_deck_id = ?",
                new String[]{""+quiz_id});

    }

    /**
     * Resets a quiz for a retake: taken_time and every question's user_ans go to 0, so
     * get_attemptedQuestion and get_score then return 0. The stored score and status columns are
     * not touched.
     */
    public void refresh_test(int quiz_id){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("taken_time", 0);


        db.update("quiz_deck", values, "quiz_deck_id = ?",
                new String[]{""+quiz_id});



        ContentValues values1 = new ContentValues();
        values1.put("user_ans", 0);


        db.update("questions", values1, "quiz_id = ?",
                new String[]{""+quiz_id});

    }
    /**
     * deck_id is matched against quiz_deck_id, and the status written here is the one
     * getAllQuizDecks reads.
     */
    public void change_status(int deck_id,int status){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("status", status);

        db.update("quiz_deck", values, "quiz_deck_id = ?",
                new String[]{""+deck_id});

    }

    /**
     * Sets a flash deck's number_of_cards through the caller's db without closing it, as
     * insertDeck and insertCard do.
     */
    public void update_total(int deck_Id,int total,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("number_of_cards",total);

        db.update("flash_decs", values, "deck_id = ?",
                new String[]{""+deck_Id});
    }
}
