/*
 * Holds a flashcard list filter: which answer states, flags, dates, topics and search word to
 * include, and whether to shuffle. FlashcardsHelper.getFilteredFlashcardsIds reads these fields to
 * build its query. The order and flag setters update their field and emit on an Rx subject so
 * observers can react. The date window defaults to the most recent session, and falls back to
 * today and tomorrow.
 */
package com.ixrario.app.flashcards.model;

import com.ixrario.app.R;
import com.ixrario.app.base.models.BaseTopicFilter;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.models.UserSessionInfo;
import com.ixrario.app.main.helpers.UserHelper;

import java.util.Date;
import java.util.HashSet;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FlashcardsFilter extends BaseTopicFilter {

    /**
     * The subjects are transient so that serializing the filter skips them. flaggedChanged starts
     * as null and is created on demand.
     */
    public transient PublishSubject<Object> orderChanged = PublishSubject.create();
    public transient PublishSubject<Object> dateFlagChanged = PublishSubject.create();
    public transient PublishSubject<Object> flaggedChanged;
    public transient PublishSubject<Integer> dateCellsVisibility = PublishSubject.create();

    public boolean showNotMarked;
    public boolean showRandom;
    public boolean showFlagged;
    public boolean showIncorrect;
    public boolean showCorrect;
    public boolean showNeverFlipped;
    public String searchWord;
    public DateFlag dateFlag;
    public Date startDate;
    public Date endDate;
    /**
     * searchWord starts empty because the query code calls equals on it.
     */
    public FlashcardsFilter() {
        super(new HashSet<>(), PublishSubject.create());
        initDateMap();
        searchWord = "";
    }

    /**
     * Creates the flag subject on the first call; onBackpressureDrop discards values that a slow
     * subscriber cannot take.
     */
    public Observable<Object> getFlagChangeChangedObservable() {
        if (flaggedChanged == null)
            flaggedChanged = PublishSubject.create();
        return flaggedChanged.asObservable().onBackpressureDrop();
    }

    /**
     * These dates are the bounds used by THIS_SESSION and SPECIFIC_DATE queries. Both are replaced
     * only when a current user has a most recent session.
     */
    private void initDateMap() {
        Date todayDate = DateFormatHelper.getTodayDate();
        Date tomorrowDate = DateFormatHelper.getTomorrowDate();
        UserInfo userInfo = UserHelper.getInstance().getCurrentUser();
        if (userInfo != null) {
            UserSessionInfo sessionInfo = userInfo.getMostRecentSession();
            if (sessionInfo != null) {
                todayDate = sessionInfo.getStartDate();
            }
            if (sessionInfo != null) {
                tomorrowDate = sessionInfo.getEndDate();
            }

        }
        startDate = todayDate;
        endDate = tomorrowDate;
        }

    public void setOrder(Boolean aBoolean) {
        showRandom = aBoolean;
        orderChanged.onNext(aBoolean);
    }

    /**
     * flaggedChanged must already exist, so getFlagChangeChangedObservable has to be called before
     * this.
     */
    public void setFlagged(Boolean aBoolean) {
        showFlagged = aBoolean;
        flaggedChanged.onNext(aBoolean);
    }

    /**
     * Finds the date flag whose view id matches. An unknown id leaves dateFlag unchanged, and no
     * subject emits in either case.
     */
    public void setDateFlag(int flagId) {
        for (DateFlag dateFlag : DateFlag.values()) {
            if (dateFlag.id == flagId) {
                this.dateFlag = dateFlag;
                return;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder=  new StringBuilder();
        for (Topic topic : topics) {
            stringBuilder.append(topic.getTitle()).append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * Each constant pairs a label read from string resources with a view id, which setDateFlag
     * matches on. The labels are loaded when the enum is first used, which needs the Application
     * instance.
     */
    public enum DateFlag{
        TODAY(Application.getInstance().getString(R.string.today), R.id.today),
        ALL_DATES(Application.getInstance().getString(R.string.all_dates), R.id.allDates),
        THIS_SESSION(Application.getInstance().getString(R.string.this_session), R.id.this_session),
        SPECIFIC_DATE(Application.getInstance().getString(R.string.specific_dates), R.id.specificDates);

        private final String flagName;
        private final int id;

        DateFlag(String name, int id) {
            this.flagName = name;
            this.id = id;
        }
    }
}
