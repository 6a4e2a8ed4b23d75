/*
 * Holds the user's choices for filtering past questions: correct or incorrect answers,
 * flagged-only, a date range or a date preset, and a keyword or question-number search, on top of
 * the topic filter it extends. A date preset is picked from a view id through setDateFlag, and the
 * two completion checks tell whether the answer part and the date part of the choice are filled
 * in. The getters turn null fields into false, empty text or 0, so callers need no null checks.
 */
package com.ixrario.app.performance.models;

import com.ixrario.app.R;
import com.ixrario.app.base.models.BaseTopicFilter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashSet;

import rx.subjects.PublishSubject;

public class PastQuestionsFilter extends BaseTopicFilter
{
    @SerializedName( "answeredCorrectly" )          public Boolean      answeredCorrectly;
    @SerializedName( "answeredIncorrectly" )        public Boolean      answeredIncorrectly;
    /**
     * Starts false, unlike the two answer flags, which start null.
     */
    @SerializedName( "flaggedOnly" )                public Boolean      flaggedOnly = false;
    @SerializedName( "startDate" )                  public Date         startDate;
    @SerializedName( "endDate" )                    public Date         endDate;
    @SerializedName( "dateFlag" )                   public DateFlag     dateFlag;
    @SerializedName( "searchKeyword" )         public String searchKeyword;
    @SerializedName( "searchQuestionNumber" )   public Integer searchQuestionNumber;

    /**
     * Pairs each date preset with a view id, which setDateFlag matches against.
     */
    public enum DateFlag
    {
        TODAY( R.id.today ),
        THIS_SESSION( R.id.this_session ),
        ALL_DATES( R.id.allDates ),
        SPECIFIC_DATES( R.id.specificDates );

        public final int id_2;

        DateFlag( int id_2 ) { this.id_2 = id_2; }
    }


    /**
     * Gives the parent an empty set and a new PublishSubject; only the date range comes from the
     * caller.
     */
    public PastQuestionsFilter( Date startDate, Date endDate )
    {
        super( new HashSet<>(), PublishSubject.create() );

        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Scans presets in declaration order and keeps the first with a matching id; an id that
     * matches none leaves dateFlag as it was, possibly null.
     */
    public void setDateFlag( int id )
    {
        for( DateFlag flag : DateFlag.values() )
        {
            if( flag.id_2 == id )
            {
                dateFlag = flag;
                break;
            }
        }
    }

    public Boolean getAnsweredCorrectly()
    {
        return answeredCorrectly != null && answeredCorrectly;
    }

    public Boolean getAnsweredIncorrectly()
    {
        return answeredIncorrectly != null && answeredIncorrectly;
    }

    /**
     * True only when at least one answer flag is true and flaggedOnly is not null, e.g. correct
     * null, incorrect true and flaggedOnly false gives true, while both answer flags null gives
     * false.
     */
    public boolean questionSelectionCompleted()
    {
        return ( ( answeredCorrectly != null && answeredCorrectly )
                || ( answeredIncorrectly != null && answeredIncorrectly ) )
                && ( flaggedOnly != null );
    }

    /**
     * The preset alone decides this, so set dates with a null dateFlag still count as not chosen.
     */
    public boolean datesSelectionCompleted()
    {
        return dateFlag != null;
    }

    public void setSearchKeyword( String keyword )
    {
        this.searchKeyword = keyword;
    }

    public String getSearchKeyword()
    {
        return searchKeyword == null ? "" : searchKeyword;
    }

    public void setSearchQuestionNumber( Integer questionNumber )
    {
        this.searchQuestionNumber = questionNumber;
    }

    /**
     * A null number comes back as 0, so callers cannot tell an unset search from a search for 0.
     */
    public Integer getSearchQuestionNumber()
    {
        return searchQuestionNumber == null ? 0 : searchQuestionNumber;
    }
}
