/*
 * Builds server endpoint URLs as string fields of small classes, nested to mirror the path. Every
 * URL is computed in a field initializer when its class is constructed. The initializer reads the
 * base URL from EnvHelper through a fresh IxraRioApi, sometimes by way of a parent class such as
 * Performance, Questions or Referrals. Callers create an instance and read its URL field.
 */
package com.ixrario.app.common.network;

import com.ixrario.app.main.helpers.EnvHelper;

public class IxraRioApi {
    /**
     * Returns a new instance of this class.
     */
    public static IxraRioApi getInstance() {
        return new IxraRioApi();
    }

    /**
     * Read when each instance is built; a URL string already built keeps the base URL it read
     * then.
     */
    public String baseUrl = EnvHelper.getInstance().getBaseUrl();

    public static class Performance {
        public static Performance getInstance() {
            return new Performance();
        }

        /**
         * Qualified because an unqualified getInstance() here binds to Performance.getInstance(),
         * whose new object would run this initializer again and recurse until the stack overflows.
         */
        public String URL = IxraRioApi.getInstance().baseUrl + "/performance";

        public static class UserGeneralPerformance {
            /**
             * Each Performance endpoint creates its own Performance, so this gives base +
             * "/performance/UserGeneralPerformance".
             */
            public String URL = Performance.getInstance().URL + "/UserGeneralPerformance";
        }

        public static class PerformanceForQuestion {
            public String URL = Performance.getInstance().URL + "/StudentQuestionPerformance";
        }

        public static class TimingsForQuestion {
            public String URL = Performance.getInstance().URL + "/TimingsForQuestion";
        }

        public static class OverallAverage {
            public String URL = Performance.getInstance().URL + "/OverallAverage";
        }

        public static class StateBenchmarks {
            public String URL = Performance.getInstance().URL + "/StateBenchmarks";
        }

        public static class NationalBenchmarks {
            public String URL = Performance.getInstance().URL + "/NationalBenchmarks";
        }

        public static class Referrals {
            /**
             * This is Performance.Referrals, separate from the top-level Referrals: it gives base
             * + "/performance/GetUserReferrals_New", not a "/referral" path.
             */
            public String URL = Performance.getInstance().URL + "/GetUserReferrals_New";
        }
    }

    public static class Questions {
        public static Questions getInstance() {
            return new Questions();
        }

        public String URL = IxraRioApi.getInstance().baseUrl + "/question";

        public static class AnswerStatistic{
            /**
             * Gives base + "/question/statistics".
             */
            public String URL = Questions.getInstance().URL + "/statistics";
        }
    }

    public static class NCBEList {
        /**
         * NCBEList declares no getInstance, so this binds to IxraRioApi.getInstance(); the other
         * flat endpoint classes rely on the same lookup.
         */
        public String URL = getInstance().baseUrl + "/ncbelist";
    }

    public static class RetakerList {
        /**
         * Built from a new NCBEList, giving base + "/ncbelist/getRetakerExams".
         */
        public String URL = new NCBEList().URL + "/getRetakerExams";
    }

    public static class Answers {
        public String URL = getInstance().baseUrl + "/answer";
    }

    public static class FlashCards {
        public String URL = getInstance().baseUrl + "/flashCard";
    }

    public static class FlashcardAnswer {
        public String URL = getInstance().baseUrl + "/flashcardAnswer";
    }

    public static class FlashcardAnswersNote {
        public String URL =  getInstance().baseUrl + "/flashcardAnswersNote";
    }

    public static class LegalTopics {
        public String URL = getInstance().baseUrl + "/legalTopic";
    }

    public static class LegalSubject {
        public String URL = getInstance().baseUrl + "/legalSubject";
    }

    public static class FlashcardSubject {
        /**
         * The path sits under "/legalSubject" but is written out from the base URL instead of
         * coming from LegalSubject.
         */
        public String URL = getInstance().baseUrl + "/legalSubject/FlashcardLegalSubjects";
    }

    public static class FlashcardSubjectAchievements {
        /**
         * The Achievements endpoints share the "/Achievements" prefix, but each writes the full
         * path itself.
         */
        public String URL = getInstance().baseUrl + "/Achievements/ReviewFlashcard";
    }

    public static class TimingPerformanceAchievements {
        public String URL = getInstance().baseUrl + "/Achievements/ReviewTimingPerformancePage";
    }

    public static class SubjectPerformanceAchievements {
        public String URL = getInstance().baseUrl + "/Achievements/ReviewSubjectPerformancePage";
    }

    public static class VideoPlayerAchievements {
        public String URL = getInstance().baseUrl + "/Achievements/WatchVideo";
    }

    public static class VideoSubject {
        /**
         * The URL ends with an empty query parameter, so the caller's value must be appended
         * directly to this string.
         */
        public String URL = getInstance().baseUrl + "/videoSubject?getRetakerVideoSubjects=";
    }


    public static class UserOptions {
        public String URL = getInstance().baseUrl + "/userOption";
    }

    /**
     * This has the same simple name as the models UserInfo interface, so write it as
     * IxraRioApi.UserInfo where both are imported.
     */
    public static class UserInfo {
        public String URL = getInstance().baseUrl + "/user";
    }

    public static class UserExams {
        public String URL = getInstance().baseUrl + "/userexam";
    }

    public static class Assignments {
        public String URL = getInstance().baseUrl + "/studentAssignment";
    }

    public static class VideoLectures {
        public String URL = getInstance().baseUrl + "/video";
    }

    public static class Sync {
        public String URL = getInstance().baseUrl + "/Sync";
    }

    public static class SessionLog {
        public String URL = getInstance().baseUrl + "/SessionLog";
    }

    public static class BarExamDate {
        public String URL = getInstance().baseUrl + "/barExamDate";
    }

    public static class Country {
        public String URL = getInstance().baseUrl + "/country";
    }

    public static class Region {
        public String URL = getInstance().baseUrl + "/region";
    }

    public static class LawSchool {
        public String URL = getInstance().baseUrl + "/lawSchool";
    }

    public static class Referrals {
        public static Referrals getInstance() {
            return new Referrals();
        }

        /**
         * Qualified for the same reason as Performance: an unqualified call would bind to
         * Referrals.getInstance() and recurse.
         */
        public String URL = IxraRioApi.getInstance().baseUrl + "/referral";

        public static class Add {
            /**
             * Here Referrals resolves to the enclosing IxraRioApi.Referrals, which gives base +
             * "/referral/add".
             */
            public String URL = Referrals.getInstance().URL + "/add";
        }

        public static class Resend {
            /**
             * Gives base + "/referral/resend".
             */
            public String URL = Referrals.getInstance().URL + "/resend";
        }
    }

    public static class ReferralsPayment {
        /**
         * Despite the name, this path does not extend Referrals: it gives base +
         * "/referralsPayment".
         */
        public String URL = getInstance().baseUrl + "/referralsPayment";
    }
}
