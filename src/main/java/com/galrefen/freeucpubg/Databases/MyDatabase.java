/*
 * Opens the question bank, a prepackaged SQLite file named Questions.db that SQLiteAssetHelper
 * supplies from the app's assets. It then loads every question with its answers into QuestionItem
 * objects. Use getInstance so that one helper serves the whole app.
 */
package com.galrefen.freeucpubg.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrefen.freeucpubg.Items.QuestionItem;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class MyDatabase extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "Questions.db";
    private static final int DATABASE_VERSION = 1;

    private static MyDatabase INSTANCE;


    private MyDatabase(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }


    /**
     * Creates the helper from the first Context it is given. Later calls return that same helper
     * and ignore their argument.
     */
    public static synchronized MyDatabase getInstance(Context context){
        if(INSTANCE == null){
            INSTANCE = new MyDatabase(context);
        }
        return INSTANCE;
    }



    /**
     * Returns one QuestionItem per row of the question table, in the order the query returns them.
     * An empty table gives an empty list.
     */
    public ArrayList<QuestionItem> getQuestions(){
        ArrayList<QuestionItem> questions = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM question ; ";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            do {
                int questionId;
                String name;
                QuestionItem questionItem = new QuestionItem();
                ArrayList<String> answers = new ArrayList<>();
                // Column 0 is used only to find the answers. It is not stored on the item.
                questionId = cursor.getInt(0);
                name = cursor.getString(1);
                // Runs one query on the answers table for each question.
                Cursor cursor1 = db.rawQuery("SELECT * FROM answers WHERE question_id = " + questionId + " ;",null);
                if(cursor1.moveToFirst()){
                    do {
                        // Each matching answers row adds columns 1 to 3 in order. One row gives
                        // three answers, two rows give six, and a question with no rows gets an
                        // empty answer list.
                        answers.add(cursor1.getString(1));
                        answers.add(cursor1.getString(2));
                        answers.add(cursor1.getString(3));
                    }while (cursor1.moveToNext());
                }
                cursor1.close();
                questionItem.setAnswers(answers);
                questionItem.setQuestion_name(name);
                questions.add(questionItem);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return questions;
    }

}
