/*
 * Keeps the app's local SQLite store of users, challenges, exercises with their tips and steps,
 * reminders, per-challenge progress and completion counts, and maps rows to and from the entity
 * classes. Callers share one instance from getInstance. onCreate builds the tables once, and
 * loadVanillaDatabase fills the challenge and exercise catalog from bundled JSON assets through
 * the same insert methods used for later updates. String arrays such as category ids and completed
 * challenge-exercise ids are stored as one TEXT value joined with strSeparator and split back by
 * convertStringToArray. Progress and achievements can be read back as one GetProgressResponse
 * object and serialized to JSON with Gson.
 */
package com.lannera.challenges.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.SparseArray;

import com.lannera.challenges.entities.AchievementChallenge;
import com.lannera.challenges.entities.Achievment;
import com.lannera.challenges.entities.Challenge;
import com.lannera.challenges.entities.ChallengeExercise;
import com.lannera.challenges.entities.Exercise;
import com.lannera.challenges.entities.ExerciseListItem;
import com.lannera.challenges.entities.GetChallengesResponse;
import com.lannera.challenges.entities.GetExercisesResponse;
import com.lannera.challenges.entities.GetProgressResponse;
import com.lannera.challenges.entities.Progress;
import com.lannera.challenges.entities.ProgressChallenge;
import com.lannera.challenges.entities.Reminder;
import com.lannera.challenges.entities.Step;
import com.lannera.challenges.entities.Tip;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.helperclasses.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each read opens its own Cursor and closes it before returning. Catalog, progress and achievement
 * writes use conflict-replace, so storing the same ids again overwrites those rows instead of
 * failing on the primary key.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Version handed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on devices
     * that already hold the database file named by dbName.
     */
    static final int DATABASE_VERSION = 1;
    /**
     * File name of the database; with a different name the framework opens a new, empty file and
     * runs onCreate for it.
     */
    static final String dbName = "Thirty_Day_Fitness_DB_v_2";
    /**
     * Shared instance handed out by getInstance, created on the first call and reused afterwards.
     */
    private static DatabaseHelper mInstance = null;
    private static final String TAG = DatabaseHelper.class.getName();


    //users
    static final String usersTable = "users";

    /**
     * Column names of the users table; its key is the shared id column declared further down.
     */
    public static final String users_firstname = "firstname";
    public static final String users_lastname = "lastname";
    public static final String users_sex = "sex";
    public static final String users_email = "email";
    public static final String users_active = "active";
    public static final String users_rcv_newsletter = "rcv_newsletter";
    public static final String users_image_url = "image_url";
    public static final String users_bio = "bio";
    public static final String users_facebook_id = "facebook_id";
    public static final String users_twitter_screen_name = "twitter_screen_name";
    public static final String users_token = "token";

    //challenges
    static final String challengeTable = "challenge";
    //columns from challenge table
    public static final String id = "id";
    /**
     * Challenge column names; the shared id constant is the key of the users, challenge and
     * exercises tables. onCreate creates challenge columns only for title, description, image,
     * completed_image, category_ids and reminder_id.
     */
    public static final String challenges_title = "title";
    public static final String challenges_description = "description";
    public static final String challenges_image = "image";
    public static final String challenges_completed_image = "completed_image";
    public static final String challenges_category_ids = "category_ids";
    public static final String challenges_is_complete = "is_complete";
    public static final String challenges_is_active = "is_active";
    public static final String challenges_start_date = "start_date";
    public static final String challenges_duration = "duration";
    public static final String challenges_reminder_id = "reminder_id";
    public static final String challenges_category = "category";
    public static final String challenges_complete_count = "complete_count";
    public static final String challenges_exercises = "exercises";

    //exercises
    static final String exercisesTable = "exercises";

    /**
     * Exercise column names; an exercise's steps and tips are not columns here but rows of the
     * separate steps and tips tables, keyed by exercise id.
     */
    public static final String exercises_title = "title";
    public static final String exercises_image_url = "image_url";
    public static final String exercises_video_url = "video_url";
    public static final String exercises_video_duration = "video_duration";
    public static final String exercises_featured = "featured";
    public static final String exercises_category_ids = "category_ids";
    public static final String exercises_steps = "steps";
    public static final String exercises_tips = "tips";

    //images
    public static final String images_url = "url";

    //categories
    static final String categoriesTable = "categories";
    //columns
    public static final String categories_id = "id";
    public static final String categories_title = "title";
    public static final String categories_sort_order = "sort_order";



    // Reminders
    private static final String remindersTable = "reminders";
    /**
     * Reminder columns; id is AUTOINCREMENT, so addReminder gets a fresh value back from the
     * insert and writes it into the Reminder.
     */
    private static final String reminders_id = "id";
    private static final String reminders_date_time = "date_time";
    private static final String reminders_active = "active";
    private static final String reminders_title = "title";

    //tips
    private static final String tips_table = "tips";
    /**
     * Tips columns in CREATE TABLE order: owning exercise id, tip number, text. getTipsById relies
     * on this order when it reads the text at column index 2.
     */
    private static final String tips_exercise_id = "exercise_id";
    private static final String tips_tip_no = "tip";
    private static final String tips_text = "text";

    //steps
    private static final String steps_table = "steps";
    /**
     * Steps columns in CREATE TABLE order: owning exercise id, step number, text. getStepsById
     * reads index 1 and index 2 by this order.
     */
    private static final String steps_exercise_id = "exercise_id";
    private static final String steps_step_no = "step";
    private static final String steps_text = "text";

    //progress
    private static final String progress_table = "progress";
    /**
     * Progress columns. challenge_id is the primary key, so each challenge has at most one
     * progress row, which holds the current day and the joined list of completed
     * challenge-exercise ids.
     */
    private static final String progress_challenge_id = "challenge_id";
    private static final String progress_day = "day";
    private static final String progress_completed_chex_ids = "completed_chex_ids";

    //challenge exercises
    private static final String challenge_exercise_table = "challengeExercises";
    /**
     * Challenge-exercise columns. There is one row per chex_id (the primary key), tying an
     * exercise to a challenge on a given day together with its repeat count or duration.
     */
    private static final String challenge_exercise_chex_id = "chex_id";
    private static final String challenge_exercise_challenge_id = "challengeId";
    private static final String challenge_exercise_exercise_id = "exercise_id";
    private static final String challenge_exercise_day = "day";
    private static final String challenge_exercise_is_duration = "is_duration";
    private static final String challenge_exercise_repeats = "repeats";
    private static final String challenge_exercise_duration = "duration";

    //achievements
    private static final String achievementsTable = "achievements";
    /**
     * Achievement columns: the challenge id as primary key and a completion count stored as text.
     */
    private static final String achievementId = "id";
    private static final String achievement = "achievement";

    /**
     * Opens the file dbName at DATABASE_VERSION with the default cursor factory, creating it on
     * first use; getInstance is the usual way to obtain a helper.
     */
    public DatabaseHelper(Context context) {
        super(context, dbName, null, DATABASE_VERSION);

    }

    /**
     * SQLiteOpenHelper runs this once, when the database file is first created. Editing it does
     * not change databases that already exist on a device.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // users has an integer id key, which SQLite assigns on insert because setUser leaves the
        // id out.
        String cmd = "CREATE TABLE " + usersTable + " ("
                + id + " INTEGER PRIMARY KEY, "
                + users_firstname + " TEXT," + users_lastname + " TEXT," + users_sex + " TEXT," + users_email + " TEXT," + users_active + " TEXT,"
                + users_rcv_newsletter + " INTEGER," + users_image_url + " TEXT," + users_bio + " TEXT," + users_facebook_id + " TEXT," + users_twitter_screen_name + " TEXT,"
                + users_token + " TEXT"
                +")";

        db.execSQL(cmd);

        // challenge has a text id key; reminder_id is declared as a foreign key to reminders.id.
        cmd = "CREATE TABLE " + challengeTable + " ("
                + id + " TEXT PRIMARY KEY , "
                + challenges_title + " TEXT,"
                + challenges_description + " TEXT,"
                + challenges_image + " TEXT,"
                + challenges_completed_image + " TEXT,"
                + challenges_category_ids + " TEXT, "
                + challenges_reminder_id + " INTEGER, "
                + "FOREIGN KEY(" + challenges_reminder_id + ") REFERENCES reminders (" + reminders_id + ") "
                + ")";

        db.execSQL(cmd);

        cmd = "CREATE TABLE " + categoriesTable + " ("
                + categories_id + " INTEGER PRIMARY KEY, "
                + categories_title + " TEXT,"
                + categories_sort_order + " INTEGER)";
        db.execSQL(cmd);

        // exercises has an integer id key, which lets getExerciseTitles and getExerciseImageUrls
        // key their SparseArrays with getInt.
        cmd = "CREATE TABLE " + exercisesTable + " ("
                + id + " INTEGER PRIMARY KEY, "
                + exercises_title + " TEXT,"
                + exercises_image_url + " TEXT,"
                + exercises_video_url + " TEXT,"
                + exercises_video_duration + " TEXT,"
                + exercises_featured + " TEXT, "
                + exercises_category_ids + " TEXT)";

        db.execSQL(cmd);

        cmd = "CREATE TABLE " + remindersTable + " ("
                + reminders_id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + reminders_date_time + " INTEGER, "
                + reminders_active + " BOOLEAN, "
                + reminders_title + " TEXT"
                + ")";
        db.execSQL(cmd);

        // tips and steps have no primary key; insertTips and insertSteps delete an exercise's rows
        // before inserting its new ones.
        cmd = "CREATE TABLE " + tips_table + " ("
                + tips_exercise_id + " TEXT, "
                + tips_tip_no + " TEXT, "
                + tips_text + " TEXT"
                + ")";
        db.execSQL(cmd);

        cmd = "CREATE TABLE " + steps_table + " ("
                + steps_exercise_id + " TEXT, "
                + steps_step_no + " TEXT, "
                + steps_text + " TEXT"
                + ")";
        db.execSQL(cmd);

        // One progress row per challenge, enforced by the challenge_id primary key;
        // insertProgressChallenge relies on it to replace the row.
        cmd = "CREATE TABLE " + progress_table + " ("
                + progress_challenge_id + " TEXT PRIMARY KEY, "
                + progress_day + " TEXT, "
                + progress_completed_chex_ids + " TEXT"
                + ")";

        db.execSQL(cmd);

        // day is INTEGER, so getExercisesByDay can match it against a day bound as text, and
        // getChallengeExercises can sort by it numerically.
        cmd = "CREATE TABLE " + challenge_exercise_table + " ("
                + challenge_exercise_chex_id + " TEXT PRIMARY KEY, "
                + challenge_exercise_challenge_id + " TEXT, "
                + challenge_exercise_exercise_id + " TEXT, "
                + challenge_exercise_day + " INTEGER, "
                + challenge_exercise_is_duration + " TEXT, "
                + challenge_exercise_repeats + " TEXT, "
                + challenge_exercise_duration + " TEXT"
                + ")";
        db.execSQL(cmd);

        // One achievement row per challenge id; addOrUpdateAcievement raises its count in place.
        cmd = "CREATE TABLE " + achievementsTable + " ("
                + achievementId + " TEXT PRIMARY KEY, "
                + achievement + " TEXT"
                + ")";
        db.execSQL(cmd);

    }

    /**
     * Called when DATABASE_VERSION exceeds the version stored in the file. The body makes no
     * changes, so an existing database keeps the tables onCreate made.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the helper on the first call and returns that same object on later calls, so all
     * callers share a single SQLiteOpenHelper and its open connection.
     */
    public static DatabaseHelper getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Fills the catalog from two bundled assets. Challenges go first, and storing them also stores
     * each challenge's exercise list; the exercises then go in with their tips and steps. Every
     * row is written with conflict-replace, so calling this again rewrites the same rows rather
     * than adding copies. Progress, achievements, reminders and the user are not touched.
     */
    public void loadVanillaDatabase(Context context) {

        //Load the challenges
        String vanillaChallenges = JsonUtils.loadJSONFromAsset(context, "vanilla_challenges.json");
        Gson gson = new Gson();
        // Gson maps the asset text into GetChallengesResponse, and its challenges array is then
        // written by insertOrUpdateChallenges.
        GetChallengesResponse  challengesResponse = gson.fromJson(vanillaChallenges, GetChallengesResponse.class);
        Challenge[] challenges = challengesResponse.getChallenges();
        insertOrUpdateChallenges(challenges);
        //load the exercises
        String vanillaExercises = JsonUtils.loadJSONFromAsset(context, "vanilla_exercises.json");
        GetExercisesResponse exercisesResponse = gson.fromJson(vanillaExercises, GetExercisesResponse.class);
        Exercise[] exercises = exercisesResponse.getExercises();
        insertOrUpdateExercises(exercises);

    }

    /**
     * Inserts or replaces each exercise in array order. Each call is its own write, not one shared
     * transaction.
     */
    public void insertOrUpdateExercises(Exercise[] exercises) {

        for (int i = 0; i < exercises.length; i++) {
            insertExercise(exercises[i]);
        }
    }

    /**
     * Inserts or replaces each challenge in array order; each one also stores its challenge
     * exercises in a transaction of their own.
     */
    public void insertOrUpdateChallenges(Challenge[] challenges) {

        for (int i = 0; i < challenges.length; i++) {
            insertChallenge(challenges[i]);
        }

    }

    /**
     * Raises the stored completion count for a challenge by one. With no row yet, the count starts
     * at "1". With a row holding "2", the value is parsed, incremented and written back as "3".
     * insertAchievement then replaces the row, because achievementId is the primary key.
     */
    public void addOrUpdateAcievement(String challengeId) {

        AchievementChallenge achievementChallenge = new AchievementChallenge();
        achievementChallenge.setId(challengeId);
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // In SQLite, "==" is the same equality test as "=".
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + achievementsTable + " WHERE " + achievementId + " ==?", new String[]{challengeId});
        if (!cursor.moveToFirst()) {
            achievementChallenge.setAchievement("1");
        } else {
            // The count is stored as text; Integer.parseInt throws NumberFormatException if the
            // stored value is not a decimal integer.
            String count = cursor.getString(cursor.getColumnIndex(achievement));
            achievementChallenge.setAchievement(String.valueOf(Integer.parseInt(count) + 1));
        }
        cursor.close();

        insertAchievement(achievementChallenge);

    }

    /**
     * Stores each given achievement with conflict-replace. A count from the array overwrites any
     * local count for the same challenge id rather than being added to it.
     */
    public void insertAchievements(AchievementChallenge[] achievementChallenges) {
        for (int i = 0; i < achievementChallenges.length; i++) {
            insertAchievement(achievementChallenges[i]);
        }
    }

    /**
     * Writes id and count exactly as given; no arithmetic happens here, so the count passed in
     * must already be final.
     */
    public void insertAchievement(AchievementChallenge achievementChallenge) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(achievementId, achievementChallenge.getId());
        contentValues.put(achievement, achievementChallenge.getAchievement());
        // insert data in Table
        sqLiteDatabase.insertWithOnConflict(achievementsTable, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Returns the day number from the progress row of a challenge, or 0 when the challenge has no
     * progress row. For example, a stored "4" gives 4.
     */
    public int getLatestDay(String challengeId) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + progress_day + " FROM " + progress_table + " WHERE " + progress_challenge_id + " =?", new String[]{challengeId});
        try {
            if (cursor.moveToFirst()) {
                String day = cursor.getString(cursor.getColumnIndex(progress_day));
                return Integer.parseInt(day);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }


    /**
     * Every progress row counts as an active challenge. The list is ordered by challenge_id as
     * text, so "10" sorts before "9". An empty table gives an empty list.
     */
    public ArrayList<ProgressChallenge> getActiveChallenges() {
        ArrayList<ProgressChallenge> list = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM progress ORDER BY challenge_id";
        Cursor cursor = db.rawQuery(sql, null);


        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ProgressChallenge challenge = new ProgressChallenge();
                challenge.setId(cursor.getString(cursor.getColumnIndex(progress_challenge_id)));
                challenge.setDay((cursor.getString(cursor.getColumnIndex(progress_day))));
                // The completed ids are split from the stored joined text; a NULL or empty column
                // gives an empty array.
                challenge.setCompleted_chex_ids(convertStringToArray(cursor.getString(cursor.getColumnIndex(progress_completed_chex_ids))));
                list.add(challenge);
                cursor.moveToNext();
            }

        }
        cursor.close();

        return list;

    }

    /**
     * Never returns null. With no matching row, the ProgressChallenge is returned as freshly
     * constructed, so callers have to check its fields, such as the id, to tell the two cases
     * apart.
     */
    public ProgressChallenge getProgressChallenge(String id) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM progress WHERE challenge_id =?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        ProgressChallenge progressChallenge = new ProgressChallenge();
        if (cursor.moveToFirst()) {
            progressChallenge.setId(cursor.getString(cursor.getColumnIndex(progress_challenge_id)));
            progressChallenge.setDay(cursor.getString(cursor.getColumnIndex(progress_day)));
            progressChallenge.setCompleted_chex_ids(convertStringToArray(cursor.getString(cursor.getColumnIndex(progress_completed_chex_ids))));
        }
        cursor.close();

        return progressChallenge;
    }

    /**
     * Serializes getProgress() with Gson; the JSON shape follows the field names of
     * GetProgressResponse, Progress and Achievment.
     */
    public String getProgressAsJsonString() {
        GetProgressResponse getProgressResponse = getProgress();
        Gson gson = new Gson();
        return gson.toJson(getProgressResponse);
    }

    /**
     * Runs two queries: all progress rows go into Progress.challenges, then all achievement rows
     * go into Achievment.challenges. Empty tables give zero-length arrays rather than null, so the
     * serialized JSON holds [] in both places.
     */
    public GetProgressResponse getProgress() {

        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM progress";
        Cursor cursor = db.rawQuery(sql, null);

        ProgressChallenge[] challengeProgressArray;

        if (cursor.moveToFirst()) {
            int i = 0;
            // The array is sized from getCount and filled in cursor order, with i as the index.
            challengeProgressArray = new ProgressChallenge[cursor.getCount()];
            while (!cursor.isAfterLast()) {
                ProgressChallenge progressChallenge = new ProgressChallenge();
                progressChallenge.setId(cursor.getString(cursor.getColumnIndex(progress_challenge_id)));
                progressChallenge.setDay((cursor.getString(cursor.getColumnIndex(progress_day))));
                progressChallenge.setCompleted_chex_ids(convertStringToArray(cursor.getString(cursor.getColumnIndex(progress_completed_chex_ids))));
                challengeProgressArray[i] = progressChallenge;
                i++;
                cursor.moveToNext();
            }

        } else {
            challengeProgressArray = new ProgressChallenge[0];
        }
        cursor.close();

        Progress progress = new Progress();
        progress.setChallenges(challengeProgressArray);

        GetProgressResponse getProgressResponse = new GetProgressResponse();
        getProgressResponse.setProgress(progress);

        //Load achieveChallenge entries
        sql = "SELECT * FROM " + achievementsTable;
        // The same db handle is reused for the second query once the first cursor is closed.
        cursor = db.rawQuery(sql, null);

        AchievementChallenge[] achievementChallenges;
        if (cursor.moveToFirst()) {
            int i = 0;
            achievementChallenges = new AchievementChallenge[cursor.getCount()];
            while (!cursor.isAfterLast()) {
                AchievementChallenge achievementChallenge = new AchievementChallenge();
                achievementChallenge.setId(cursor.getString(cursor.getColumnIndex(achievementId)));
                achievementChallenge.setAchievement(cursor.getString(cursor.getColumnIndex(achievement)));
                achievementChallenges[i] = achievementChallenge;
                i++;
                cursor.moveToNext();
            }

        } else {
            achievementChallenges = new AchievementChallenge[0];
        }
        cursor.close();
        Achievment achievmentObject = new Achievment();
        achievmentObject.setChallenges(achievementChallenges);
        getProgressResponse.setAchievements(achievmentObject);

        return getProgressResponse;

    }

    /**
     * For every challenge that has an achievement row, lists all of its challenge exercises, each
     * marked complete and titled from the exercises table. A challenge with two exercises on each
     * of 30 days gives 60 items. A challenge completed several times still appears once, because
     * achievements holds one row per challenge.
     */
    public ArrayList<ExerciseListItem> getCompletedExercises() {
        // All titles are loaded once up front and looked up per row, instead of running one query
        // per exercise.
        SparseArray<String> exerciseTitlesArray = getExerciseTitles();

        ArrayList<ExerciseListItem> completedExercises = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();


        String sql = "SELECT * FROM " + achievementsTable;
        Cursor cursor = db.rawQuery(sql, null);
        // challengeIds stays null when achievements is empty; that skips the second phase and
        // returns an empty list.
        String[]challengeIds = null;
        int i;
        if (cursor.moveToFirst()) {

            challengeIds = new String[cursor.getCount()];
            i = 0;
            while (!cursor.isAfterLast()) {
                challengeIds[i] = cursor.getString(cursor.getColumnIndex(achievementId));
                i++;
                cursor.moveToNext();
            }

        }
        cursor.close();
        if (challengeIds != null) {

            for (i = 0; i < challengeIds.length; i++) {
                sql = "SELECT * FROM " + challenge_exercise_table + " WHERE " + challenge_exercise_challenge_id + " =?";
                cursor = db.rawQuery(sql, new String[]{challengeIds[i]});
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        ExerciseListItem exerciseListItem = new ExerciseListItem();
                        exerciseListItem.setIs_complete("1");
                        exerciseListItem.setChex_id(cursor.getString(cursor.getColumnIndex(challenge_exercise_chex_id)));
                        exerciseListItem.setIs_duration(cursor.getString(cursor.getColumnIndex(challenge_exercise_is_duration)));
                        exerciseListItem.setDuration(cursor.getString(cursor.getColumnIndex(challenge_exercise_duration)));
                        exerciseListItem.setRepeats(cursor.getString(cursor.getColumnIndex(challenge_exercise_repeats)));
                        // The exercise_id column is TEXT; getInt has SQLite convert a value such
                        // as "12" to 12 for the SparseArray lookup.
                        int exerciseId = cursor.getInt(cursor.getColumnIndex(challenge_exercise_exercise_id));
                        // SparseArray.get returns null for an id that is not in exercises, so such
                        // an item gets a null title.
                        exerciseListItem.setTitle(exerciseTitlesArray.get(exerciseId));
                        completedExercises.add(exerciseListItem);
                        cursor.moveToNext();
                    }


                }
                cursor.close();

            }


        }
        return completedExercises;
    }

    /**
     * Stores each entry through insertProgressChallenge, which skips null entries.
     */
    public void insertProgress(ProgressChallenge[] progressChallenges) {
        for (int i = 0; i < progressChallenges.length; i++) {
            insertProgressChallenge(progressChallenges[i]);
        }
    }


    /**
     * Creates the progress row for the challenge id, or replaces it in full; a null argument does
     * nothing.
     */
    public void insertProgressChallenge(ProgressChallenge progressChallenge) {
        if (progressChallenge != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = progressChallengeToContentValues(progressChallenge);
            db.insertWithOnConflict(progress_table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Deleting the progress row drops the challenge from getActiveChallenges and getProgress; its
     * achievement row is kept.
     */
    public void removeProgressChallenge(String challengeId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(progress_table, progress_challenge_id + " =?", new String[]{challengeId});
    }

    /**
     * Only changes an existing row. With no row for the id, update affects zero rows and nothing
     * is created, unlike insertProgressChallenge.
     */
    public void updateProgressChallenge(ProgressChallenge progressChallenge) {
        if (progressChallenge != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = progressChallengeToContentValues(progressChallenge);
            // String.valueOf turns a null id into the text "null", which is then used as the match
            // value.
            db.update(progress_table, cv, "challenge_id=?", new String[]{String.valueOf(progressChallenge.getId())});
        }
    }

    /**
     * Maps one ProgressChallenge to the three progress columns; completed ids {"a1","b2"} become
     * "a1__,__b2". getCompleted_chex_ids must not be null, because convertArrayToString reads its
     * length.
     */
    private ContentValues progressChallengeToContentValues(ProgressChallenge challenge) {
        ContentValues cv = new ContentValues();
        cv.put(progress_challenge_id, challenge.getId());
        cv.put(progress_day, challenge.getDay());
        cv.put(progress_completed_chex_ids, DatabaseHelper.convertArrayToString(challenge.getCompleted_chex_ids()));
        return cv;
    }

    /**
     * Replaces the challenge row by id, then stores its exercises in a separate transaction.
     */
    public void insertChallenge(Challenge challenge) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(id, challenge.getId());
        cv.put(challenges_title, challenge.getTitle());
        cv.put(challenges_description, challenge.getDescription());
        cv.put(challenges_image, challenge.getImage());
        cv.put(challenges_completed_image, challenge.getCompleted_image());
        // Category ids are joined with strSeparator here; getChallengeFromCursor splits them back.
        cv.put(challenges_category_ids, DatabaseHelper.convertArrayToString(challenge.getCategory_ids()));


        db.insertWithOnConflict(challengeTable, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // Challenge-exercise rows are keyed by chex_id alone, so rows stored earlier for this
        // challenge that are absent from the new array stay in the table.
        bulkInsertChallengeExercises(challenge.getExercises(), challenge.getId());

    }

    /**
     * Writes all challenge-exercise rows in one transaction with one compiled statement, which
     * avoids a separate commit per row and makes the batch all-or-nothing. Each row is
     * insert-or-replace on chex_id and tagged with challengeId. Any exception, including a null
     * array, happens before setTransactionSuccessful, so endTransaction rolls the batch back and
     * the method returns normally after logging.
     */
    public void bulkInsertChallengeExercises(ChallengeExercise[] challengeExercises, String challengeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            // The "?" placeholders are bound to the exercise values below
            String sql = "insert or replace into " + challenge_exercise_table + " (" + challenge_exercise_chex_id
                    + "," + challenge_exercise_day + "," + challenge_exercise_exercise_id + "," + challenge_exercise_is_duration
                    + "," + challenge_exercise_repeats + "," + challenge_exercise_duration + "," + challenge_exercise_challenge_id
                    + ") values (?,?,?,?,?,?,?)";
            // Loop through all your objects and add them to the batch..

            // One statement, compiled once and closed after the loop, serves every row
            SQLiteStatement insert = db.compileStatement(sql);
            for (ChallengeExercise e : challengeExercises) {

                //bind values to "?" in sql-query above.
                //Note that the index starts at 1; a null value is bound as NULL
                DatabaseUtils.bindObjectToProgram(insert, 1, e.getChex_id());
                // day is a primitive int and goes through bindLong, while the other fields are
                // objects that may be null.
                insert.bindLong(2, e.getDay());
                DatabaseUtils.bindObjectToProgram(insert, 3, e.getExercise_id());
                DatabaseUtils.bindObjectToProgram(insert, 4, e.getIs_duration());
                DatabaseUtils.bindObjectToProgram(insert, 5, e.getRepeats());
                DatabaseUtils.bindObjectToProgram(insert, 6, e.getDuration());
                // The column list in the SQL puts challengeId last, which matches placeholder 7.
                insert.bindString(7, challengeId);

                //execute
                insert.execute();
                //clear bindings
                insert.clearBindings();


            }
            insert.close();
            // Marks the batch for commit; endTransaction in finally then commits it, or rolls it
            // back if this line was not reached.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // the transaction is rolled back and the failure is logged
            Log.e(TAG, "challenge exercises of " + challengeId + " not stored", e);
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Replaces the exercise row by id, then rewrites its tips and steps. A null tips or steps
     * array leaves that exercise's existing rows of that kind in place.
     */
    public void insertExercise(Exercise exercise) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(id, exercise.getId());
        cv.put(exercises_title, exercise.getTitle());
        cv.put(exercises_image_url, exercise.getImage_url());
        cv.put(exercises_video_url, exercise.getVideo_url());
        cv.put(exercises_video_duration, exercise.getVideo_duration());
        cv.put(exercises_featured, exercise.getFeatured());
        // Category ids are joined with strSeparator and split back by getAllExercises.
        cv.put(exercises_category_ids, DatabaseHelper.convertArrayToString(exercise.getCategory_ids()));

        // insert data in Table
        db.insertWithOnConflict(exercisesTable, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // we also have to insert the records for the tips and steps arrays

        // insert the tips records into the tips table

        insertTips(exercise.getId(), exercise.getTips());
        // insert the steps records into the steps table
        insertSteps(exercise.getId(), exercise.getSteps());

    }

    /**
     * Deletes all tip rows of the exercise, then inserts one row per tip. One ContentValues is
     * reused, and each put overwrites the same three keys, so no value carries over from the
     * previous tip.
     */
    private void insertTips(String exercise_id, Tip[] tips) {

        if (tips != null) {
            SQLiteDatabase db = getWritableDatabase();
            // The table has no key, so the exercise's old tips are removed before the new ones go in
            db.delete(tips_table, tips_exercise_id + " =?", new String[]{exercise_id});

            ContentValues cv = new ContentValues();
            List<Tip> tipList = Arrays.asList(tips);
            for (Tip tip : tipList) {
                cv.put(tips_exercise_id, exercise_id);
                cv.put(tips_tip_no, tip.getTipNo());
                cv.put(tips_text, tip.getText());
                // With no key on the table, conflict-replace has nothing to collide with and
                // behaves as a plain insert.
                db.insertWithOnConflict(tips_table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

    }

    /**
     * Follows the same delete-then-insert pattern as insertTips, for the steps table.
     */
    private void insertSteps(String exercise_id, Step[] steps) {
        if (steps != null) {
            SQLiteDatabase db = getWritableDatabase();
            // The table has no key, so the exercise's old steps are removed before the new ones go in
            db.delete(steps_table, steps_exercise_id + " =?", new String[]{exercise_id});

            ContentValues cv = new ContentValues();
            List<Step> stepList = Arrays.asList(steps);
            for (Step step : stepList) {
                cv.put(steps_exercise_id, exercise_id);
                cv.put(steps_step_no, step.getStepNo());
                cv.put(steps_text, step.getText());
                db.insertWithOnConflict(steps_table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * Reads every exercise row into an Exercise without tips or steps; those come from getTipsById
     * and getStepsById.
     */
    public ArrayList<Exercise> getAllExercises() {
        ArrayList<Exercise> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT * FROM exercises";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Exercise exercise = new Exercise();
                exercise.setId(cursor.getString(cursor.getColumnIndex(id)));
                exercise.setTitle(cursor.getString(cursor.getColumnIndex(exercises_title)));
                exercise.setImage_url(cursor.getString(cursor.getColumnIndex(exercises_image_url)));
                exercise.setVideo_url(cursor.getString(cursor.getColumnIndex(exercises_video_url)));
                // Appending "" turns a NULL video_duration into the text "null" rather than null.
                exercise.setVideo_duration(cursor.getString(cursor.getColumnIndex(exercises_video_duration)) + "");
                exercise.setFeatured(cursor.getString(cursor.getColumnIndex(exercises_featured)));
                exercise.setCategory_ids(convertStringToArray(cursor.getString(cursor.getColumnIndex(exercises_category_ids))));
                ret.add(exercise);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return ret;
    }

    /**
     * Returns the rows of one challenge on one day, each given the title and image URL of its
     * exercise from the exercises table.
     */
    public ArrayList<ExerciseListItem> getExercisesByDay(int day, String challengeId) {
        ArrayList<ExerciseListItem> list = new ArrayList<>();
        SparseArray<String> exerciseTitles = getExerciseTitles();
        SparseArray<String> exerciseImageURLs = getExerciseImageUrls();

        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + challenge_exercise_table + " WHERE " + challenge_exercise_day + " =? AND " + challenge_exercise_challenge_id + " =?";
        // day is bound as text; the INTEGER affinity of the day column makes SQLite compare it as
        // a number, so day 3 matches a stored 3.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(day), challengeId});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ExerciseListItem exerciseListItem = new ExerciseListItem();
                int exercise_id = cursor.getInt(cursor.getColumnIndex(challenge_exercise_exercise_id));
                exerciseListItem.setId(exercise_id);
                exerciseListItem.setDay(cursor.getString(cursor.getColumnIndex(challenge_exercise_day)));
                exerciseListItem.setDuration(cursor.getString(cursor.getColumnIndex(challenge_exercise_duration)));
                exerciseListItem.setRepeats(cursor.getString(cursor.getColumnIndex(challenge_exercise_repeats)));
                exerciseListItem.setIs_duration(cursor.getString(cursor.getColumnIndex(challenge_exercise_is_duration)));
                exerciseListItem.setChex_id(cursor.getString(cursor.getColumnIndex(challenge_exercise_chex_id)));

                // Both lookups use the int exercise id; an id missing from exercises gives null.
                exerciseListItem.setTitle(exerciseTitles.get(exercise_id));
                exerciseListItem.setImageUrl(exerciseImageURLs.get(exercise_id));
                list.add(exerciseListItem);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Maps exercise id to title over the whole exercises table in one query; id is the primary
     * key, so no entry overwrites another.
     */
    public SparseArray<String> getExerciseTitles() {
        SparseArray<String> list = new SparseArray<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + exercisesTable;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int exerciseId = cursor.getInt(cursor.getColumnIndex(id));
                String title = cursor.getString(cursor.getColumnIndex(exercises_title));
                list.put(exerciseId, title);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Maps each challenge id, read with getInt from the text key, to that challenge's
     * completed-image URL.
     */
    public SparseArray<String> getAcheivementBadgeUrls() {
        SparseArray<String> list = new SparseArray<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + challengeTable;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int challengeId = cursor.getInt(cursor.getColumnIndex(id));
                String completed_image_url = cursor.getString(cursor.getColumnIndex(challenges_completed_image));
                list.put(challengeId, completed_image_url);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the completed-image URL of one challenge, or "" when the id is unknown; a stored
     * NULL comes back as null.
     */
    public String getAcheivementBadgeUrl(String challengeId) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + challengeTable + " WHERE " + id + " =?";
        Cursor cursor = db.rawQuery(sql, new String[]{challengeId});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(challenges_completed_image));

            }
            return "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps exercise id to image_url in one query, the same way getExerciseTitles maps titles.
     */
    public SparseArray<String> getExerciseImageUrls() {
        SparseArray<String> list = new SparseArray<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + exercisesTable;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int exerciseId = cursor.getInt(cursor.getColumnIndex(id));
                String imageUrl = cursor.getString(cursor.getColumnIndex(exercises_image_url));
                list.put(exerciseId, imageUrl);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Returns all achievement rows as id and count pairs; an empty table gives an empty list.
     */
    public ArrayList<AchievementChallenge> getAchievements() {
        ArrayList<AchievementChallenge> achievementChallenges = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + achievementsTable;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                AchievementChallenge achievementChallenge = new AchievementChallenge();
                // id and achievementId both hold "id", so either constant names this column.
                achievementChallenge.setId(cursor.getString(cursor.getColumnIndex(id)));
                achievementChallenge.setAchievement(cursor.getString(cursor.getColumnIndex(achievement)));
                achievementChallenges.add(achievementChallenge);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return achievementChallenges;
    }

    /**
     * Returns the steps of an exercise, or null when it has none. DISTINCT drops rows that are
     * identical in all three columns. Each Step is built from column 2 (text) and then column 1
     * (step number), positions fixed by the CREATE TABLE order in onCreate.
     */
    public Step[] getStepsById(int id) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String sql = "SELECT DISTINCT " + " *  FROM " + steps_table
                + " WHERE " + steps_exercise_id + " = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(id)});
        Step[] steps=null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int i=0;
                // The array is sized from the row count, so i stays within its bounds.
                steps = new Step[cursor.getCount()];
                do {
                    steps[i] = new Step(cursor.getString(2), cursor.getString(1));

                    cursor.moveToNext();
                    i++;
                }
                while (!cursor.isAfterLast());

                cursor.close();
                return steps;
            }
            cursor.close();
        }
        return steps;
    }

    /**
     * Returns the tip texts (column 2) of an exercise, or null when it has none; tip numbers are
     * not included in the result.
     */
    public String[] getTipsById(int id) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        String sql = "SELECT DISTINCT " + " *  FROM " + tips_table
                + " WHERE " + tips_exercise_id + " = ?";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(id)});
        String[] tips=null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int i=0;
                tips = new String[cursor.getCount()];
                do {
                    tips[i] = new String(cursor.getString(2));
                    cursor.moveToNext();
                    i++;
                }
                while (!cursor.isAfterLast());

                cursor.close();
                return tips;
            }
            cursor.close();
        }
        return tips;
    }

    /**
     * Returns an Exercise filled from the row with this id, or a blank Exercise when there is
     * none. The id and category ids are not set on the result.
     */
    public Exercise getExercise(int id) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * from exercises WHERE id =?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});

        Exercise e = new Exercise();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            e.setTitle(cursor.getString(cursor.getColumnIndex(exercises_title)));
            e.setImage_url(cursor.getString(cursor.getColumnIndex(exercises_image_url)));
            e.setVideo_url(cursor.getString(cursor.getColumnIndex(exercises_video_url)));
            e.setVideo_duration(cursor.getString(cursor.getColumnIndex(exercises_video_duration)));
            e.setFeatured(cursor.getString(cursor.getColumnIndex(exercises_featured)));
        }
        cursor.close();
        return e;

    }

    /**
     * Returns true when the exercises table holds at least one row.
     */
    public boolean checkExercisesLoaded() {
        SQLiteDatabase db = getReadableDatabase();
        // One row is enough to tell
        String sql = "SELECT * from exercises LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() > 0)
                    return true;
                else
                    return false;

            } else
                return false;
        } finally {
            cursor.close();
        }

    }

    /**
     * Empties the users, reminders, progress and achievements tables; challenges, exercises,
     * categories, tips, steps and challenge exercises keep their rows. delete with a null where
     * clause removes every row.
     */
    public void clearTables() {
        SQLiteDatabase db = getReadableDatabase();
        db.delete(usersTable, null, null);
        db.delete(remindersTable, null, null);
        db.delete(progress_table, null, null);
        db.delete(achievementsTable, null, null);

    }

    /**
     * Returns null when no challenge has this id. Otherwise returns the challenge with its
     * exercises ordered by day, which are loaded by a second query.
     */
    public Challenge getChallenge(String challenge_id) {
        Challenge challenge = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + challengeTable
                + " WHERE " + id + " = ?", new String[]{String.valueOf(challenge_id)});
        if (cursor.moveToFirst()) {
            challenge = getChallengeFromCursor(cursor);
            challenge.setExercises(getChallengeExercises(challenge_id));
        }

        cursor.close();
        return challenge;
    }


    /**
     * The array is sized from getCount before the cursor moves, so zero rows give a zero-length
     * array rather than null.
     */
    private ChallengeExercise[] getChallengeExercises(String id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + challenge_exercise_table
                + " WHERE " + challenge_exercise_challenge_id + " = ? ORDER BY " + challenge_exercise_day,
                new String[]{String.valueOf(id)});

        ChallengeExercise[] challengeExercises = new ChallengeExercise[cursor.getCount()];
        if (cursor.moveToFirst()) {
            int i=0;

            while (!cursor.isAfterLast()) {
                ChallengeExercise challengeExercise = new ChallengeExercise();
                challengeExercise.setChex_id(cursor.getString(cursor.getColumnIndex(challenge_exercise_chex_id)));
                // day is read as an int, matching the INTEGER column.
                challengeExercise.setDay(cursor.getInt(cursor.getColumnIndex(challenge_exercise_day)));
                challengeExercise.setDuration(cursor.getString(cursor.getColumnIndex(challenge_exercise_duration)));
                challengeExercise.setExercise_id(cursor.getString(cursor.getColumnIndex(challenge_exercise_exercise_id)));
                challengeExercise.setIs_duration(cursor.getString(cursor.getColumnIndex(challenge_exercise_is_duration)));
                challengeExercise.setDuration(cursor.getString(cursor.getColumnIndex(challenge_exercise_duration)));
                challengeExercise.setRepeats(cursor.getString(cursor.getColumnIndex(challenge_exercise_repeats)));
                challengeExercises[i]=challengeExercise;
                i++;
                cursor.moveToNext();

            }

        }
        cursor.close();

        return challengeExercises;
    }

    /**
     * Reads only the current row. The caller positions the cursor and closes it, and exercises are
     * not set here.
     */
    private Challenge getChallengeFromCursor(Cursor cursor) {
        Challenge challenge = new Challenge();
        challenge.setId(cursor.getString(cursor.getColumnIndex(id)));
        challenge.setTitle(cursor.getString(cursor.getColumnIndex(challenges_title)));
        challenge.setDescription(cursor.getString(cursor.getColumnIndex(challenges_description)));
        challenge.setImage(cursor.getString(cursor.getColumnIndex(challenges_image)));
        challenge.setCompleted_image(cursor.getString(cursor.getColumnIndex(challenges_completed_image)));
        challenge.setCategory_ids(convertStringToArray(cursor.getString(cursor.getColumnIndex(challenges_category_ids))));
        return challenge;
    }

    /**
     * Rebuilds a Reminder from the current row. date_time holds epoch milliseconds from
     * Date.getTime, so 0 gives the epoch start. active was stored from a boolean, which
     * ContentValues writes as 1 or 0, and any value above 0 reads back as true.
     */
    private Reminder getReminderFromCursor(Cursor cursor) {
        Reminder reminder = new Reminder();
        reminder.setId(cursor.getLong(cursor.getColumnIndex(reminders_id)));
        Date d = new Date();
        d.setTime(cursor.getLong(cursor.getColumnIndex(reminders_date_time)));
        reminder.setDateTime(d);
        reminder.setActive(cursor.getInt(cursor.getColumnIndex(reminders_active)) > 0);
        reminder.setTitle(cursor.getString(cursor.getColumnIndex(reminders_title)));
        return reminder;
    }


    /**
     * Returns null when no row has this id. The long id is written into the SQL text directly
     * instead of being bound.
     */
    public Reminder getReminder(long id) {
        Reminder reminder = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + remindersTable
                + " WHERE " + reminders_id + " = " + id, null);
        if (cursor.moveToFirst()) {
            reminder = getReminderFromCursor(cursor);
        }

        cursor.close();
        return reminder;
    }

    /**
     * Inserts a new row and writes the assigned id back into the passed Reminder.
     * SQLiteDatabase.insert returns -1 on failure, and that value is then stored as the id.
     * getDateTime must not be null.
     */
    public void addReminder(Reminder reminder) {

        ContentValues cv = new ContentValues();
        cv.put(reminders_date_time, reminder.getDateTime().getTime());
        cv.put(reminders_active, reminder.isActive());
        cv.put(reminders_title, reminder.getTitle());
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        long reminderId = sqLiteDatabase.insert(remindersTable, null, cv);
        reminder.setId(reminderId);

    }

    /**
     * Rewrites the active flag, time and title of the row matching reminder.getId(); the id itself
     * does not change.
     */
    public void updateReminder(Reminder reminder) {
        ContentValues cv = new ContentValues();
        cv.put(reminders_active, reminder.isActive());
        cv.put(reminders_date_time, reminder.getDateTime().getTime());
        cv.put(reminders_title, reminder.getTitle());
        SQLiteDatabase db = getWritableDatabase();
        db.update(remindersTable, cv, reminders_id + "=" + reminder.getId(), null);
    }

    /**
     * Deletes by id only; the other fields of the passed reminder play no part.
     */
    public void removeReminder(Reminder reminder) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(remindersTable, reminders_id + " = " + reminder.getId(), null);
    }

    /**
     * On an empty table moveToFirst fails but isAfterLast is already true, so the loop does not
     * run and an empty list comes back.
     */
    public List<Reminder> getReminders() {
        List<Reminder> list = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + remindersTable;
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Reminder reminder = getReminderFromCursor(cursor);
            list.add(reminder);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<Reminder> getActiveReminders() {
        List<Reminder> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // active is stored as 1 for true, so "= 1" selects the enabled reminders.
        String sql = "SELECT * FROM " + remindersTable + "  WHERE " + reminders_active + " = 1";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Reminder reminder = getReminderFromCursor(cursor);
            list.add(reminder);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns every challenge row without its exercises; getChallenge is the method that adds
     * them.
     */
    public ArrayList<Challenge> getChallenges() {

        ArrayList<Challenge> list = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT * FROM " + challengeTable, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Challenge challenge = getChallengeFromCursor(cursor);
            list.add(challenge);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Parses a JSON array text and maps each element to an Exercise with Gson. The list is created
     * before parsing, so a JSONException, which is printed, yields an empty or partial list rather
     * than null.
     */
    public List<Exercise> getExerciseList(String exercisesJson) {
        List<Exercise> list = null;
        try {
            list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(exercisesJson);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                Gson gson = new Gson();
                // getString(i) gives the element's JSON text, which Gson then parses into an
                // Exercise.
                Exercise exercise = gson.fromJson(jsonArray.getString(i), Exercise.class);
                list.add(exercise);
            }

        } catch (JSONException e) {

            e.printStackTrace();

        }
        return list;
    }

    /**
     * Returns the first row of users as a User, or null when the table is empty. The id column is
     * not copied into the User.
     */
    public User getUser() {
        User user = new User();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from users", null);
        int numRows = cursor.getCount();
        if (numRows < 1) {
            cursor.close();

            return null;
        } else {
            cursor.moveToFirst();
            user.setFirstname(cursor.getString(cursor.getColumnIndex(users_firstname)));
            user.setLastname(cursor.getString(cursor.getColumnIndex(users_lastname)));
            user.setSex(cursor.getString(cursor.getColumnIndex(users_sex)));
            user.setEmail(cursor.getString(cursor.getColumnIndex(users_email)));
            user.setActive(cursor.getString(cursor.getColumnIndex(users_active)));
            user.setRcv_newsletter(cursor.getString(cursor.getColumnIndex(users_rcv_newsletter)));
            user.setImage_url(cursor.getString(cursor.getColumnIndex(users_image_url)));
            user.setBio(cursor.getString(cursor.getColumnIndex(users_bio)));
            user.setFacebook_id(cursor.getString(cursor.getColumnIndex(users_facebook_id)));
            user.setTwitter_screen_name(cursor.getString(cursor.getColumnIndex(users_twitter_screen_name)));
            user.setToken(cursor.getString(cursor.getColumnIndex(users_token)));

            cursor.close();
            return user;
        }
    }

    /**
     * Runs a plain insert without an id, so SQLite picks the next rowid. Calling it twice leaves
     * two rows, and getUser reads only the first one returned.
     */
    public void setUser(User user) {
        ContentValues cv = new ContentValues();
        cv.put(users_firstname, user.getFirstname());
        cv.put(users_lastname, user.getLastname());
        cv.put(users_sex, user.getSex());
        cv.put(users_email, user.getEmail());
        cv.put(users_active, user.getActive());
        cv.put(users_rcv_newsletter, user.getRcv_newsletter());
        cv.put(users_image_url, user.getImage_url());
        cv.put(users_bio, user.getBio());
        cv.put(users_facebook_id, user.getFacebook_id());
        cv.put(users_twitter_screen_name, user.getTwitter_screen_name());
        cv.put(users_token, user.getToken());


        // insert data in Table
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(usersTable, null, cv);

    }

    /**
     * Rewrites every column of the rows whose token equals the user's token. Because the token is
     * also the match key, this cannot move a row to a new token, and a user whose token is not
     * stored changes no rows.
     */
    public void updateUser(User user) {
        ContentValues cv = new ContentValues();
        cv.put(users_firstname, user.getFirstname());
        cv.put(users_lastname, user.getLastname());
        cv.put(users_sex, user.getSex());
        cv.put(users_email, user.getEmail());
        cv.put(users_active, user.getActive());
        cv.put(users_rcv_newsletter, user.getRcv_newsletter());
        cv.put(users_image_url, user.getImage_url());
        cv.put(users_bio, user.getBio());
        cv.put(users_facebook_id, user.getFacebook_id());
        cv.put(users_twitter_screen_name, user.getTwitter_screen_name());
        cv.put(users_token, user.getToken());

        // Which row to update, based on the token

        SQLiteDatabase db = getWritableDatabase();
        db.update(usersTable, cv, users_token + "=?", new String[]{String.valueOf(user.getToken())});

    }

    /**
     * The anonymous TypeToken subclass keeps the generic type ArrayList<Exercise>, which Gson
     * needs in order to build Exercise elements. An empty input string makes Gson return null.
     */
    public List<Exercise> getExercisesFromString(String jsonResponse) {

        Gson gson = new Gson();

        Type type = new TypeToken<ArrayList<Exercise>>() {
        }.getType();

        return gson.fromJson(jsonResponse, type);

    }

    /**
     * Works in the reverse direction: Gson serializes the list to a JSON array string.
     */
    public String setExercisesFromList(List<Exercise> list) {

        Gson gson = new Gson();
        return gson.toJson(list);

    }

    /**
     * Separator that joins array elements into one TEXT column; an element that itself contains it
     * comes back as two elements when read.
     */
    public static String strSeparator = "__,__";

    /**
     * Turns {"3","7","12"} into "3__,__7__,__12". An empty array gives "", and a one-element array
     * gives that element alone. A null element becomes "null" through string concatenation, and a
     * null array throws NullPointerException at array.length.
     */
    public static String convertArrayToString(String[] array) {
        String str = "";
        for (int i = 0; i < array.length; i++) {
            str = str + array[i];
            // Do not append the separator at the end of last element
            if (i < array.length - 1) {
                str = str + strSeparator;
            }
        }
        return str;
    }

    /**
     * Copies the array into a mutable list and drops each "" and null, keeping the order of the
     * rest; {"a","","b",null} becomes {"a","b"}.
     */
    public static String[] removeEmpty(String[] arrayWithEmptyValues) {

        List<String> list = new ArrayList<String>(Arrays.asList(arrayWithEmptyValues));
        // removeAll removes every occurrence of both values, not only the first.
        list.removeAll(Arrays.asList("", null));
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;

    }

    /**
     * Reverses convertArrayToString. split takes a regular expression, but "__,__" holds no
     * special characters, so it matches literally: "3__,__7" gives {"3","7"}. A null input, or ""
     * which split turns into {""}, both end as an empty array after removeEmpty.
     */
    public static String[] convertStringToArray(String str) {

        String[] arr = new String[0];
        if (str != null) {
            arr = str.split(strSeparator);

        }

        // check arr for empty values
        return removeEmpty(arr);
    }



}
