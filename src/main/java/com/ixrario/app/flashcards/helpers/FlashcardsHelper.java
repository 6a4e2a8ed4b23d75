/*
 * Keeps the local flashcard table in step with the server and answers filtered queries over it.
 * Server loads run on the base helper's dispatch queue. Each load enqueues a GetFlashcardsRequest,
 * writes the result through the DAO in one transaction, publishes it on loadingData, and saves the
 * server's last-change date to shared preferences for the next digest request.
 * getFilteredFlashcardsIds turns a FlashcardsFilter into raw SQL over the flashcard, answer and
 * answer-note tables and returns the matching card ids. getTopics and getSubjects list the
 * distinct topic and subject ids that are stored.
 */
package com.ixrario.app.flashcards.helpers;

import android.database.Cursor;

import com.ixrario.app.common.SharedPrefsHelper;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Flashcard;
import com.ixrario.app.common.daos.FlashcardDao;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.DigestBaseDataHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.flashcards.model.FlashcardsFilter;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.main.requests.GetFlashcardsRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.Property;

public class FlashcardsHelper extends DigestBaseDataHelper<Flashcard, Long>{
    private static final String TAG = "FlashcardsHelper";
    /**
     * Creates the helper on the first call and returns that same instance afterwards.
     */
    public static FlashcardsHelper getInstance() {
        return instance == null ? (instance = new FlashcardsHelper()) : instance;
    };
    private static FlashcardsHelper instance;
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Passes DbHelper's flashcard DAO to the base helper, built from the Application instance.
     */
    private FlashcardsHelper() {
        super(DbHelper.
                getInstance(Application.getInstance()).
                flashcardDao);
    }

    @Override
    public void getDataFromServer() {
        // isLoading is raised on the dispatch queue before the request is enqueued, so it stays
        // set while the request is in flight.
        getDispatchQueue().postRunnable(() -> {
           isLoading = true;
            Utils.addRequest(new GetFlashcardsRequest(data -> {
                // The success callback goes back onto the dispatch queue, so the database write,
                // the isLoading reset and the emission run in that order on the same queue that
                // started the load.
                getDispatchQueue().postRunnable(() -> {
                    FLog.d(TAG, "response questions success ");
                    // insertOrReplaceInTx writes the whole batch in one transaction and replaces
                    // rows whose key already exists, so repeated loads do not duplicate cards.
                    dao.insertOrReplaceInTx(data.data);
                    isLoading = false;
                    loadingData.onNext(data.data.toArray(new Flashcard[data.data.size()]));
                    // The date is saved only after a successful response, so a failed load keeps
                    // the previous date for the next digest request.
                    SharedPrefsHelper.getInstance().saveFlashcardLastUpdatedDate(data.lastChangedDate);
                });
            }, error -> {
                FLog.e(TAG, "occurred error : " + error.getMessage());
                isLoading = false;
                // On failure subscribers still get an empty array and can stop waiting; nothing is
                // written and the saved date stays as it was.
                loadingData.onNext(new Flashcard[0]);
            }));
        });
    }

    @Override
    protected void getDigestFromServer() {
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;
            // Same flow as getDataFromServer, except that the request also receives the
            // last-change date saved by an earlier successful load.
            Utils.addRequest(new GetFlashcardsRequest(data -> {
                getDispatchQueue().postRunnable(() -> {
                    FLog.d(TAG, "response questions success ");
                    dao.insertOrReplaceInTx(data.data);

                    isLoading = false;
                    loadingData.onNext(data.data.toArray(new Flashcard[data.data.size()]));
                    SharedPrefsHelper.getInstance().saveFlashcardLastUpdatedDate(data.lastChangedDate);

                });
            }, error -> {
                FLog.e(TAG, "occurred error : " + error.getMessage());
                isLoading = false;
                loadingData.onNext(new Flashcard[0]);
            }, SharedPrefsHelper.getInstance().getFlashcardLastUpdatedDate()));
        });
    }
    /**
     * Builds the query in three parts: the joins, the WHERE conditions, and the ordering. It then
     * returns the matching card ids. Topic ids and dates are written into the SQL text, while the
     * search word is passed through placeholders.
     */
    public List<Long> getFilteredFlashcardsIds(FlashcardsFilter filter) {
        Date date;
        UserInfo userInfo = UserHelper.getInstance().getCurrentUser();
        if (userInfo != null)
            date = userInfo.getFlashcardsStart();
        else
            date = null;
        // Without a current user or a start date the cutoff is 0, so every answer with a positive
        // date counts.
        Long flashcardStartDateWithTime = (  date == null) ? 0:  date.getTime();

        // DISTINCT is needed because the LEFT JOIN yields one row per answer; a card with three
        // answers after the cutoff would otherwise appear three times. Cards with no answers stay
        // in, with their fa columns NULL.
        StringBuilder join = new StringBuilder("SELECT DISTINCT(f._id) as ID FROM FLASHCARD"
                + " AS f LEFT JOIN " + "(SELECT * FROM FLASHCARD_ANSWER WHERE ANSWER_DATE > " + flashcardStartDateWithTime + ") AS fa ON f._id=fa.FLASH_CARD_NUM"
        );
        // Flag filtering replaces the join with one that also joins the answer-note table as fan,
        // limited by the same cutoff.
        if (filter.showFlagged) {
            join = new StringBuilder("SELECT DISTINCT(f._id) as ID FROM FLASHCARD"
                            + " AS f LEFT JOIN " + "(SELECT * FROM FLASHCARD_ANSWER WHERE ANSWER_DATE > " + flashcardStartDateWithTime + ") AS fa ON f._id=fa.FLASH_CARD_NUM"
                            + " LEFT JOIN "
                            + "(SELECT * FROM FLASHCARD_ANSWERS_NOTE WHERE ANSWER_DATE > " + flashcardStartDateWithTime + ") AS fan ON f._id=fan.FLASH_CARD_NUM"
            );
        }
        StringBuilder conditions = new StringBuilder(" WHERE ");
        conditions.append("LEGAL_TOPIC IN( ");
        String con = "";
        // Builds a comma list of topic ids; topics 3 and 7 give LEGAL_TOPIC IN( 3, 7).
        for (Topic topic : filter.topics) {
            conditions.append(con);
            conditions.append(topic.getId());
            con = ", ";
        }
        conditions.append(")");

        // The chosen answer states are OR'ed inside one bracketed group, with correct as 1,
        // incorrect as 2 and not marked as 0. Choosing correct and not marked gives AND
        // (fa.ANSWERS = 1 OR fa.ANSWERS = 0). The separator is reset to empty so the first chosen
        // term has no leading OR.
        if(filter.showCorrect || filter.showIncorrect || filter.showNotMarked) {
            con = " AND ";
            conditions.append(con);
            conditions.append("(");
            con = "";
        if (filter.showCorrect) {
                conditions.append(con);
                conditions.append("fa.ANSWERS = 1");
                con = " OR ";
            }
            if (filter.showIncorrect) {
                conditions.append(con);
                conditions.append("fa.ANSWERS = 2");
                con = " OR ";
            }
            if (filter.showNotMarked) {
                conditions.append(con);
                conditions.append("fa.ANSWERS = 0");
            }
            conditions.append(")");
        }

        // TODAY, SPECIFIC_DATE and THIS_SESSION add date bounds; ALL_DATES adds nothing here.
        if (filter.dateFlag != null) {
            if (filter.dateFlag.equals(FlashcardsFilter.DateFlag.TODAY)) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // Calendar.set keeps the milliseconds from getInstance, so they are set for each
                // bound. The window runs from local midnight to 23:59:59.999, and both ends are
                // exclusive.
                cal.set(year, month, day, 0, 0, 0);
                cal.set(Calendar.MILLISECOND, 0);

                conditions.append(" AND ");
                conditions.append(" fa.ANSWER_DATE > ");
                conditions.append(cal.getTimeInMillis());
                conditions.append(" ");
                // With flag filtering, the same bound also applies to the note's date.
                if (filter.showFlagged) {
                    conditions.append(" AND ");
                    conditions.append(" fan.ANSWER_DATE > ");
                    conditions.append(cal.getTimeInMillis());
                    conditions.append(" ");
                }
                cal.set(year, month, day, 23, 59, 59);
                cal.set(Calendar.MILLISECOND, 999);

                conditions.append(" AND ");
                conditions.append(" fa.ANSWER_DATE < ");
                conditions.append(cal.getTimeInMillis());
                conditions.append(" ");
                if (filter.showFlagged) {
                    conditions.append(" AND ");
                    conditions.append(" fan.ANSWER_DATE < ");
                    conditions.append(cal.getTimeInMillis());
                    conditions.append(" ");
                }
            }
            else if (filter.dateFlag.equals(FlashcardsFilter.DateFlag.SPECIFIC_DATE)
                    || filter.dateFlag.equals(FlashcardsFilter.DateFlag.THIS_SESSION)) {
                // Both bounds come from the filter and are exclusive, so startDate and endDate
                // must be non-null for these flags.
                conditions.append(" AND ");
                conditions.append(" fa.ANSWER_DATE > ");
                conditions.append(filter.startDate.getTime());
                conditions.append(" ");

                conditions.append(" AND ");
                conditions.append(" fa.ANSWER_DATE < ");
                conditions.append(filter.endDate.getTime());
                conditions.append(" ");
                if (filter.showFlagged) {
                    conditions.append(" AND ");
                    conditions.append(" fan.ANSWER_DATE > ");
                    conditions.append(filter.startDate.getTime());
                    conditions.append(" ");
                    conditions.append(" AND ");
                    conditions.append(" fan.ANSWER_DATE < ");
                    conditions.append(filter.endDate.getTime());
                    conditions.append(" ");
                }
            }
        }
        // When flag filtering is on, only notes with FLAG equal to 1 are kept.
        if (filter.showFlagged) {
            conditions.append(" AND ");
            conditions.append("fan.FLAG = 1");
        }
        // fa.LOCAL_ID is NULL only on the rows the LEFT JOIN produces for cards that have no
        // answer after the cutoff.
        if (filter.showNeverFlipped) {
            conditions.append(" AND ");
            conditions.append("fa.LOCAL_ID ISNULL");
        }
        // the search word is bound as a query argument
        List<String> args = new ArrayList<>();
        // searchWord must be non-null; an empty word adds no condition.
        if (!filter.searchWord.equals("")) {
            conditions.append(" AND ");
            conditions.append(" (f.FRONT LIKE ? ");
            // The pattern is added once for each placeholder, in order, so FRONT and BACK each get
            // one; a search for tort becomes %tort% for both.
            args.add("%" + filter.searchWord + "%");
            conditions.append(" OR ");
            conditions.append(" f.BACK LIKE ?) ");
            args.add("%" + filter.searchWord + "%");
        }

        // random() reshuffles the result on every call, while ordering by id gives the same order
        // each time.
        if (!filter.showRandom) {
            conditions.append(" ORDER BY f._id");
        }
        else
            conditions.append(" ORDER BY random()");

        List<Long> flashcards = new ArrayList<>();
        join.append(conditions);
        FLog.d(TAG, join.toString());
        Cursor cursor = dao.getDatabase().rawQuery(join.toString(), args.toArray(new String[0]));
        // Ids are read through the ID alias set in the SELECT, and the cursor is closed before the
        // list is returned.
        if (cursor.getCount() > 0){
            int idColumnIndex = cursor.getColumnIndex("ID");
            while (cursor.moveToNext()){
                flashcards.add(cursor.getLong(idColumnIndex));
            }
        }
        cursor.close();
        return flashcards;
    }

    /**
     * GROUP BY on the LegalTopic column returns each distinct topic id once. The column name comes
     * from the greenDAO property, so it follows the DAO's mapping.
     */
    public List<Long> getTopics() {
        List<Long> topicIds = new ArrayList<>();
        Property topicId = FlashcardDao.Properties.LegalTopic;
        String request = "SELECT " + topicId.columnName + " FROM FLASHCARD"
                + " GROUP BY " + topicId.columnName;
        Cursor cursor = dao.getDatabase().rawQuery(request, null);
        if (cursor.getCount() > 0){
            int topicIdColumn = cursor.getColumnIndex(topicId.columnName);
            while (cursor.moveToNext()){
                topicIds.add(cursor.getLong(topicIdColumn));
            }
        }
        cursor.close();
        return topicIds;
    }
    /**
     * Same grouping as getTopics, run on the LegalSubject column; topicIds here holds subject ids.
     */
    public List<Long> getSubjects() {
        List<Long> topicIds = new ArrayList<>();
        Property topicId = FlashcardDao.Properties.LegalSubject;
        String request = "SELECT " + topicId.columnName + " FROM FLASHCARD"
                + " GROUP BY " + topicId.columnName;
        Cursor cursor = dao.getDatabase().rawQuery(request, null);
        if (cursor.getCount() > 0){
            int topicIdColumn = cursor.getColumnIndex(topicId.columnName);
            while (cursor.moveToNext()){
                topicIds.add(cursor.getLong(topicIdColumn));
            }
        }
        cursor.close();
        return topicIds;
    }
    /**
     * Deletes every stored flashcard row.
     */
    public void clearCards() {
        dao.deleteAll();
    }

    /**
     * Clears all stored flashcards on logout, the same as clearCards.
     */
    public void onLogout() {
        dao.deleteAll();
    }
}
