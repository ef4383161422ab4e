/*
 * Tests the quiz database helper. quiz and question insert decks, questions and their options,
 * then the helper's answer, time, status, score and reset calls are checked. Scores count only
 * questions of the given quiz whose stored answer is the correct option.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import db.DatabaseHelper;

import java.util.Arrays;

import models.Answer;
import models.Question;
import models.QuizDeck;

import org.junit.Test;

public class QuizStoreTest extends AppTestBase {

    /**
     * One helper per test instance, built on the test application's context.
     */
    private final DatabaseHelper db = new DatabaseHelper(app());

    /**
     * Inserts a locked deck with the given id and name.
     */
    private void quiz(int id, String name) {
        QuizDeck q = new QuizDeck();
        q.setTestid(id);
        q.setName(name);
        q.setIs_lock(1);
        db.insert_quiz(q);
    }

    /** A question with its options; correct is the 1-based position of the right one (0: none right). */
    private void question(int quizId, int questionId, String text, int options, int correct) {
        Question q = new Question();
        q.setQuiz_id(quizId);
        q.setQuestion_id(questionId);
        q.setQuestion(text);
        db.add_question(q);
        // Options are added in order, so get_answers lists option i at index i - 1.
        for (int i = 1; i <= options; i++) {
            Answer a = new Answer();
            a.setQues_id(questionId);
            a.setAnswer("<p>option " + i + "</p>");
            a.setIs_correct(i == correct ? 1 : 0);
            db.add_answer(a);
        }
    }

    private int status(int quizId) {
        // Reads the status column directly to check what change_status wrote. The quiz row must
        // exist, since the cursor is read without checking moveToFirst.
        Cursor c = db.getReadableDatabase().rawQuery("select status from quiz_deck where quiz_deck_id=?",
                new String[]{"" + quizId});
        c.moveToFirst();
        int status = c.getInt(0);
        c.close();
        return status;
    }

    @Test
    public void quizStore_storesQuizQuestionsAnswersScoreTimeAndResets() {
        quiz(7, "Paper-1 test");
        question(7, 70, "<p>Which standard covers leases?</p>", 3, 2);
        question(7, 71, "Which one is an asset?", 2, 1);

        assertEquals("Paper-1 test", db.getAllQuizDecks().get(0).getName());
        assertEquals(Arrays.asList(70, 71), db.get_question_ids(7));
        // HTML tags are removed from question text on read, and from option text too, as option 2
        // shows.
        assertEquals("Which standard covers leases?", db.get_question(70).getQuestion());
        assertEquals("option 2", db.get_answers(70).get(1).getAnswer());
        assertEquals(1, db.get_answers(70).get(1).getIs_correct());

        // Question 70's right option is 2 and question 71's is 1. Answering 2 to both gives a
        // score of 1 with 2 questions attempted.
        db.store_ans(70, 2);
        db.store_ans(71, 2);
        db.set_takenTime(7, 15);
        db.change_status(7, 1);
        assertEquals(2, db.get_question(70).getUser_ans());
        assertEquals(1, db.get_score(7));
        assertEquals(2, db.get_attemptedQuestion(7));
        assertEquals(15, db.get_taken_time(7));
        assertEquals(1, status(7));

        // refresh_test clears the quiz's answers and taken time back to zero.
        db.refresh_test(7);
        assertEquals(0, db.get_score(7));
        assertEquals(0, db.get_attemptedQuestion(7));
        assertEquals(0, db.get_taken_time(7));
    }

    @Test
    public void quizStore_scoreAndAttemptedCountOnlyThisQuizsAnsweredQuestions() {
        quiz(1, "Quiz one");
        quiz(2, "Quiz two");
        question(1, 10, "answered right", 4, 3);
        question(1, 11, "answered wrong", 4, 3);
        question(1, 12, "not answered", 2, 1);
        question(1, 13, "no options", 0, 0);
        question(2, 20, "other quiz, answered right", 2, 1);
        // In quiz 1, question 10 is right, 11 is wrong, 12 is unanswered, and 13 is answered but
        // has no options. That gives a score of 1 and 3 attempted (10, 11 and 13). The answer on
        // question 20 counts only for quiz 2.
        db.store_ans(10, 3);
        db.store_ans(11, 1);
        db.store_ans(13, 1);
        db.store_ans(20, 1);

        assertEquals(1, db.get_score(1));
        assertEquals(3, db.get_attemptedQuestion(1));
        assertEquals(1, db.get_score(2));
        assertEquals(1, db.get_attemptedQuestion(2));
    }
}
