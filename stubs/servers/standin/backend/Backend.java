// Stand-in: replaces the app's own REST backend (base URLs https://localhost:9443/{dev|master|prod}/api),
// written from the app's callers. Use: new Backend() is the HttpHandler for the three /{env}/api
// contexts; tests reach the data through user(email), list(email, kind), lastEnv(path) and reset().
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.StandIns;
import standin.Tokens;

/**
 * In-memory backend. The catalogue and the users load from the JSON file named by the system
 * property {@code standin.data} (default {@code stubs/servers/data.json}); seed answers without an
 * answerDate are dated at load time. Everything the app sends is kept per user in lists and every
 * reply is computed from them. No user in the file has a current session, flashcards or videos,
 * and none has assignments: only test code grants them, through {@link #user} and {@link #list}.
 */
public class Backend implements HttpHandler {
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Catalogue paths and the data file keys they serve. */
    private static final Map<String, String> CATALOGUE = Map.of("/legalSubject", "subjects",
            "/legalTopic", "topics", "/legalSubject/FlashcardLegalSubjects", "flashcardSubjects",
            "/ncbelist", "ncbeExams", "/ncbelist/getRetakerExams", "retakerExams", "/video", "videoLectures",
            "/country", "countries", "/region", "regions", "/lawSchool", "lawSchools", "/barExamDate", "barExamDates");
    /** User options only the server sets: an option PUT never changes them. */
    private static final Set<String> SERVER_OPTIONS =
            Set.of("userID", "modifiedDate", "customizedTimer", "hasVideos", "isFlashCards");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final String loaded = format(System.currentTimeMillis());
    private JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Map<String, List<JsonObject>>> lists = new HashMap<>();
    private final Map<String, String> envs = new HashMap<>();
    private long nextId = 1000;

    public Backend() throws IOException {
        reset();
    }

    /** Back to the data file's state: its catalogue and users, with nothing stored (a new test). */
    public synchronized void reset() throws IOException {
        users.clear();
        lists.clear();
        envs.clear();
        data = JsonParser.parseString(Files.readString(Paths.get(
                System.getProperty("standin.data", "stubs/servers/data.json")))).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(str(user.getAsJsonObject(), "emailAddress"), user.getAsJsonObject());
        }
        for (JsonElement element : data.getAsJsonArray("answers")) {
            JsonObject answer = element.getAsJsonObject();
            if (!answer.has("answerDate")) answer.addProperty("answerDate", loaded);
            answer.addProperty("id", nextId++);
            String email = users.values().stream().filter(u -> num(u, "id") == num(answer, "student"))
                    .findFirst().map(u -> str(u, "emailAddress")).orElseThrow();
            list(email, "answers").add(answer);
        }
    }

    /** True when the data file has a user with this email. */
    public synchronized boolean hasUser(String email) {
        return users.containsKey(email);
    }

    /**
     * The live user record (UserDto JSON, as GET /user sends it), e.g. to add a session to
     * {@code userBarSessions}, set {@code userOption.isFlashCards} to 1, or set
     * {@code userOption.hasVideos} and {@code videos}. The assignment counts are computed.
     */
    public synchronized JsonObject user(String email) {
        return users.get(email);
    }

    /**
     * The live list of one kind of a user's data: answers, exams, assignments (wire shape of GET
     * /studentAssignment; assignmentAnswers and correctTotal are computed from the answers),
     * flashcardAnswers, notes, sessionLogs, referrals or achievements.
     */
    public synchronized List<JsonObject> list(String email, String kind) {
        return lists.computeIfAbsent(email, e -> new HashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The env ("dev", "master" or "prod") of the last request to a path such as "/user", or null. */
    public synchronized String lastEnv(String path) {
        return envs.get(path);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String context = ex.getHttpContext().getPath();
        String path = ex.getRequestURI().getPath().substring(context.length());
        envs.put(path, context.substring(1, context.indexOf('/', 1)));
        int status = 200;
        JsonElement reply;
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String email = auth == null ? null : Tokens.emailFor(auth.substring(auth.indexOf(' ') + 1));
            if (email == null || !users.containsKey(email)) throw new Failure(401, "unauthorized");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = route(ex.getRequestMethod() + " " + path, email, StandIns.form(ex.getRequestURI().getRawQuery()),
                    body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body));
        } catch (RuntimeException e) {
            status = e instanceof Failure ? ((Failure) e).status : 500;
            reply = new JsonObject();
            reply.getAsJsonObject().addProperty("message", e.getMessage());
        }
        StandIns.send(ex, status, "application/json; charset=utf-8", gson.toJson(reply));
    }

    private JsonElement route(String route, String email, Map<String, String> q, JsonElement body) {
        switch (route) {
            case "GET /user": {
                JsonObject user = users.get(email).deepCopy();
                List<JsonObject> assignments = list(email, "assignments");
                user.addProperty("assignmentsCount", assignments.size());
                user.addProperty("activeAssignmentsCount", assignments.stream().filter(a -> !bool(a, "completed")
                        && time(a, "endDate") > System.currentTimeMillis()).count());
                return array(List.of(user));
            }
            case "PUT /userOption": {
                JsonObject options = users.get(email).getAsJsonObject("userOption");
                body.getAsJsonObject().entrySet().stream().filter(e -> !SERVER_OPTIONS.contains(e.getKey()))
                        .forEach(e -> options.add(e.getKey(), e.getValue()));
                options.addProperty("modifiedDate", format(System.currentTimeMillis()));
                return options;
            }
            case "POST /SessionLog":
                body.getAsJsonArray().forEach(e -> list(email, "sessionLogs").add(e.getAsJsonObject()));
                return new JsonObject();
            case "POST /Sync":
                return sync(email, body.getAsJsonObject());
            case "GET /answer":
                return array(q.containsKey("assignmentId")
                        ? assignmentAnswers(email, Long.parseLong(q.get("assignmentId"))) : list(email, "answers"));
            case "POST /answer": {
                JsonObject answer = body.getAsJsonObject();
                JsonElement assignmentId = answer.remove("assignmentId");
                if (assignmentId != null) answer.add("assignmentID", assignmentId);
                return saveAnswer(email, answer);
            }
            case "PUT /answer":
                return update(find(list(email, "answers"), body, "id"), body, "syncId", "student");
            case "GET /question":
                return digest("questions", q.get("since"));
            case "GET /flashCard":
                return digest("flashcards", q.get("since"));
            case "GET /question/statistics": {
                List<JsonObject> answers = questionAnswers(q);
                JsonArray stats = new JsonArray();
                for (int i = 0; i < 4; i++) {
                    String letter = String.valueOf("ABCD".charAt(i));
                    long count = answers.stream().filter(a -> letter.equals(str(a, "answer1"))).count();
                    JsonObject stat = new JsonObject();
                    stat.addProperty("answerTypeId", i + 1);
                    stat.addProperty("answerTypeName", letter);
                    stat.addProperty("numAnswered", count);
                    stat.addProperty("percentOfTotal", answers.isEmpty() ? 0f : (float) count / answers.size() * 100);
                    stats.add(stat);
                }
                return stats;
            }
            case "GET /performance/StudentQuestionPerformance": {
                List<JsonObject> answers = questionAnswers(q);
                long region = num(users.get(email), "region");
                JsonObject reply = new JsonObject();
                reply.addProperty("questionId", Long.parseLong(q.get("questionId")));
                reply.addProperty("studentAccuracy", accuracy(filter(answers, a -> num(a, "student") == userId(email))));
                reply.addProperty("regionalAccuracy", accuracy(filter(answers, a -> users.values().stream()
                        .anyMatch(u -> num(u, "id") == num(a, "student") && num(u, "region") == region))));
                reply.addProperty("nationalAccuracy", accuracy(answers));
                return reply;
            }
            case "GET /performance/TimingsForQuestion": {
                List<JsonObject> answers = questionAnswers(q);
                List<JsonObject> mine = filter(answers, a -> num(a, "student") == userId(email));
                JsonObject reply = new JsonObject();
                reply.addProperty("myTime", averageTime(mine));
                reply.addProperty("averageTime", averageTime(answers));
                reply.addProperty("studentOptimalTime", averageTime(filter(mine, this::correct)));
                reply.addProperty("averageOptimalTime", averageTime(filter(answers, this::correct)));
                return reply;
            }
            case "GET /performance/UserGeneralPerformance":
                return generalPerformance(email);
            case "GET /performance/OverallAverage": {
                long from = q.containsKey("startDate") ? parse(q.get("startDate")) : Long.MIN_VALUE;
                long to = q.containsKey("endDate") ? parse(q.get("endDate")) : Long.MAX_VALUE;
                JsonObject reply = new JsonObject();
                average(reply, "totalQuestions", "average", filter(allAnswers(), a -> within(a, from, to)));
                return reply;
            }
            case "GET /performance/StateBenchmarks":
                return benchmarks(s -> str(s, "barExamState").equals(q.get("regionId"))
                        && str(s, "barSessionID").equals(q.get("barExamDateId")));
            case "GET /performance/NationalBenchmarks":
                return benchmarks(s -> str(s, "barSessionID").equals(q.get("barExamDateId")));
            case "GET /performance/GetUserReferrals_New":
                return array(list(email, "referrals").stream().map(r -> {
                    JsonObject view = r.deepCopy();
                    JsonObject referred = users.get(str(r, "referredEmail"));
                    view.addProperty("codeUsed", referred != null);
                    view.addProperty("paid", referred != null);
                    if (referred != null) {
                        view.addProperty("referredName", str(referred, "firstName") + " " + str(referred, "lastName"));
                    }
                    return view;
                }).collect(Collectors.toList()));
            case "POST /referral/add":
                for (String address : str(body.getAsJsonObject(), "emailList").split(",")) {
                    String referred = address.trim();
                    if (referred.isEmpty() || list(email, "referrals").stream()
                            .anyMatch(r -> referred.equals(str(r, "referredEmail")))) continue;
                    JsonObject referral = new JsonObject();
                    referral.addProperty("id", nextId++);
                    referral.addProperty("referredEmail", referred);
                    referral.addProperty("referralCode", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
                    referral.addProperty("dateCreated", format(System.currentTimeMillis()));
                    referral.add("messageBody", body.getAsJsonObject().get("messageBody"));
                    list(email, "referrals").add(referral);
                }
                return new JsonPrimitive("Referral sent");
            case "POST /referral/resend":
                find(list(email, "referrals"), body, "referralCode")
                        .add("messageBody", body.getAsJsonObject().get("messageBody"));
                return new JsonPrimitive("Referral sent again");
            case "GET /referralsPayment":
                return array(list(email, "referrals").stream().filter(r -> users.containsKey(str(r, "referredEmail")))
                        .map(r -> {
                            JsonObject payment = new JsonObject();
                            payment.add("id", r.get("id"));
                            payment.addProperty("userId", userId(email));
                            payment.add("datePaid", r.get("dateCreated"));
                            payment.add("amountPaid", data.get("referralAmount"));
                            return payment;
                        }).collect(Collectors.toList()));
            case "GET /flashcardAnswer":
                return array(list(email, "flashcardAnswers"));
            case "POST /flashcardAnswer": {
                JsonObject answer = body.getAsJsonObject();
                answer.remove("userId");
                answer.addProperty("userID", userId(email));
                answer.addProperty("id", nextId++);
                list(email, "flashcardAnswers").add(answer);
                return answer;
            }
            case "PUT /flashcardAnswer":
                return update(find(list(email, "flashcardAnswers"), body, "id"), body, "userId", "id");
            case "GET /flashcardAnswersNote":
                return array(list(email, "notes"));
            case "POST /flashcardAnswersNote": {
                JsonObject note = body.getAsJsonObject();
                note.remove("userID");
                list(email, "notes").removeIf(n -> str(n, "flashCardNum").equals(str(note, "flashCardNum")));
                list(email, "notes").add(note);
                return note;
            }
            case "POST /Achievements/ReviewFlashcard":
            case "POST /Achievements/ReviewTimingPerformancePage":
            case "POST /Achievements/ReviewSubjectPerformancePage":
                return new JsonObject();
            case "GET /userexam":
                return array(list(email, "exams"));
            case "DELETE /userexam": {
                String id = str(body.getAsJsonObject(), "id");
                if (id != null) {
                    list(email, "exams").removeIf(e -> id.equals(str(e, "id")));
                    list(email, "answers").removeIf(a -> id.equals(str(a, "testID")));
                }
                return new JsonObject();
            }
            case "GET /studentAssignment":
                return q.containsKey("assignmentId")
                        ? assignmentView(email, assignment(email, Long.parseLong(q.get("assignmentId"))))
                        : array(list(email, "assignments").stream().map(a -> assignmentView(email, a))
                                .collect(Collectors.toList()));
            case "PUT /studentAssignment":
                return putAssignment(email, body.getAsJsonObject());
            case "GET /videoSubject": {
                boolean retaker = Boolean.parseBoolean(q.get("getRetakerVideoSubjects"));
                JsonArray subjects = new JsonArray();
                data.getAsJsonArray("videoSubjects").forEach(s -> {
                    if (retaker || !bool(s.getAsJsonObject(), "retaker")) subjects.add(s);
                });
                return subjects;
            }
            case "POST /Achievements/WatchVideo":
                list(email, "achievements").add(body.getAsJsonObject());
                return new JsonObject();
            default:
                if (route.startsWith("GET ") && CATALOGUE.containsKey(route.substring(4))) {
                    return data.get(CATALOGUE.get(route.substring(4)));
                }
                throw new Failure(404, "not_found");
        }
    }

    /** POST /Sync: upserts the exam and the answers by syncId and updates the assignment. */
    private JsonObject sync(String email, JsonObject body) {
        JsonObject reply = new JsonObject();
        JsonObject test = body.has("test") ? body.getAsJsonObject("test") : null;
        if (test != null) {
            JsonObject old = null;
            for (String other : users.keySet()) {
                for (JsonObject exam : list(other, "exams")) {
                    if (!str(exam, "syncId").equals(str(test, "syncId"))) continue;
                    if (!other.equals(email)) throw new Failure(400, "sync_test_unique_identifier_is_already_used");
                    old = exam;
                }
            }
            if (old != null && time(test, "modifiedDate") < time(old, "modifiedDate")) {
                throw new Failure(400, "old_modified_date");
            }
            test.addProperty("student", userId(email));
            test.addProperty("id", old != null ? num(old, "id") : nextId++);
            list(email, "exams").remove(old);
            list(email, "exams").add(test);
            reply.add("test", test);
        }
        JsonArray answers = new JsonArray();
        if (body.has("answers")) {
            for (JsonElement element : body.getAsJsonArray("answers")) {
                if (test != null) element.getAsJsonObject().add("testID", test.get("id"));
                answers.add(saveAnswer(email, element.getAsJsonObject()));
            }
        }
        if (body.has("studentAssignment")) {
            JsonObject sent = body.getAsJsonObject("studentAssignment");
            JsonObject assignment = assignment(email, num(sent, "assignmentId"));
            assignment.add("completed", sent.get("completed"));
            assignment.add("timeTaken", sent.get("timeTaken"));
            reply.add("studentAssignment", sent);
        }
        reply.add("answers", answers);
        return reply;
    }

    /**
     * PUT /studentAssignment: checks the answer string against the stored answers, with the app's
     * named errors, then stores the new answer and the progress.
     */
    private JsonObject putAssignment(String email, JsonObject body) {
        JsonObject assignment = assignment(email, num(body, "assignmentId"));
        if (bool(assignment, "completed")) throw new Failure(400, "student_assignment_is_already_completed");
        List<JsonObject> stored = assignmentAnswers(email, num(assignment, "assignmentId"));
        JsonArray sent = body.getAsJsonArray("answers");
        for (JsonElement answer : sent) {
            if (stored.stream().anyMatch(a -> str(a, "questionNumber").equals(str(answer.getAsJsonObject(), "questionNumber"))
                    && !str(a, "syncId").equals(str(answer.getAsJsonObject(), "syncId")))) {
                throw new Failure(400, "you_can_not_change_answers");
            }
        }
        StringBuilder letters = new StringBuilder();
        body.getAsJsonArray("assignmentAnswers").forEach(e -> letters.append(e.getAsString()));
        if (letters.length() != stored.size() + sent.size()) {
            throw new Failure(400, "assignmentAnswers_and_asnwers_are_not_equals");
        }
        if (!letters.toString().startsWith(answerString(email, assignment))) {
            throw new Failure(400, "invalid_assignmentAnswers");
        }
        JsonArray saved = new JsonArray();
        sent.forEach(a -> saved.add(saveAnswer(email, a.getAsJsonObject())));
        for (String key : new String[]{"lastQuestion", "timeTaken", "completed"}) {
            if (body.has(key)) assignment.add(key, body.get(key));
        }
        body.add("answers", saved);
        return body;
    }

    /** Stores an answer under its syncId (new or replacing the user's own) and gives it a server id. */
    private JsonObject saveAnswer(String email, JsonObject answer) {
        JsonObject old = null;
        for (String other : users.keySet()) {
            for (JsonObject stored : list(other, "answers")) {
                if (!str(stored, "syncId").equals(str(answer, "syncId"))) continue;
                if (!other.equals(email)) throw new Failure(400, "sync_answer_unique_identifier_is_already_used");
                old = stored;
            }
        }
        answer.remove("question");
        answer.addProperty("student", userId(email));
        answer.addProperty("id", old != null ? num(old, "id") : nextId++);
        list(email, "answers").remove(old);
        list(email, "answers").add(answer);
        return answer;
    }

    /** The wire form of a stored assignment with its answer letters and correct total computed. */
    private JsonObject assignmentView(String email, JsonObject assignment) {
        JsonObject view = assignment.deepCopy();
        JsonArray letters = new JsonArray();
        answerString(email, assignment).chars().forEach(c -> letters.add(String.valueOf((char) c)));
        view.add("assignmentAnswers", letters);
        view.addProperty("correctTotal", assignmentAnswers(email, num(assignment, "assignmentId")).stream()
                .filter(this::correct).count());
        view.addProperty("studentId", userId(email));
        if (!view.has("completed")) view.addProperty("completed", false);
        // A column with a default: served as a number, 0 where nothing was stored.
        if (!view.has("timeTaken") || view.get("timeTaken").isJsonNull()) view.addProperty("timeTaken", 0);
        return view;
    }

    /** One letter per assignment question in order ('x' where unanswered), without trailing 'x's. */
    private String answerString(String email, JsonObject assignment) {
        List<JsonObject> answers = assignmentAnswers(email, num(assignment, "assignmentId"));
        StringBuilder letters = new StringBuilder();
        for (JsonElement question : assignment.getAsJsonObject("assignment").getAsJsonArray("questions")) {
            letters.append(answers.stream().filter(a -> str(a, "questionNumber").equals(question.getAsString()))
                    .map(a -> str(a, "answer1").substring(0, 1)).findFirst().orElse("x"));
        }
        return letters.toString().replaceAll("x+$", "");
    }

    private JsonObject assignment(String email, long id) {
        return list(email, "assignments").stream().filter(a -> num(a, "assignmentId") == id).findFirst()
                .orElseThrow(() -> new Failure(404, "assignment_not_found"));
    }

    private List<JsonObject> assignmentAnswers(String email, long assignmentId) {
        return filter(list(email, "answers"), a -> a.has("assignmentID") && num(a, "assignmentID") == assignmentId);
    }

    /**
     * The user's performance over the range of their default dates, counted as the app counts it
     * locally: free answers, and exam or assignment answers once the exam or assignment is
     * completed. No range gives an empty object, as the app's own value then is.
     */
    private JsonObject generalPerformance(String email) {
        JsonObject user = users.get(email);
        JsonObject options = user.getAsJsonObject("userOption");
        List<JsonObject> sessions = new ArrayList<>();
        user.getAsJsonArray("userBarSessions").forEach(s -> sessions.add(s.getAsJsonObject()));
        sessions.sort((a, b) -> Long.compare(time(a, "startDate"), time(b, "startDate")));
        long now = System.currentTimeMillis();
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long tomorrow = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long[] range;
        switch (options.has("defaultDatesId") ? str(options, "defaultDatesId") : "4") {
            case "1":
                range = sessions.stream().filter(s -> time(s, "startDate") <= now && now <= time(s, "endDate"))
                        .findFirst().map(s -> new long[]{time(s, "startDate"), time(s, "endDate")}).orElse(null);
                break;
            case "2":
                range = options.has("chartStartDate") && options.has("chartEndDate")
                        ? new long[]{time(options, "chartStartDate"), time(options, "chartEndDate")} : null;
                break;
            case "3":
                range = new long[]{today, tomorrow};
                break;
            default:
                range = sessions.isEmpty() ? null : new long[]{time(sessions.get(0), "startDate"),
                        time(sessions.get(sessions.size() - 1), "endDate")};
        }
        JsonObject reply = new JsonObject();
        if (range != null) {
            List<JsonObject> counted = filter(list(email, "answers"), a -> counted(email, a));
            average(reply, "totalQuestions", "average", filter(counted, a -> within(a, range[0], range[1])));
            average(reply, "dailyTotalQuestions", "dailyAverage", filter(counted, a -> within(a, today, tomorrow)));
        }
        return reply;
    }

    private boolean counted(String email, JsonObject answer) {
        boolean test = answer.has("testID");
        if (answer.has("assignmentID")) {
            return !test && list(email, "assignments").stream()
                    .anyMatch(a -> num(a, "assignmentId") == num(answer, "assignmentID") && bool(a, "completed"));
        }
        return !test || list(email, "exams").stream()
                .anyMatch(e -> num(e, "id") == num(answer, "testID") && bool(e, "completed"));
    }

    /** Correct and total answers per topic of the users with a session the filter accepts. */
    private JsonArray benchmarks(Predicate<JsonObject> session) {
        Map<Long, long[]> topics = new TreeMap<>();
        for (JsonObject user : users.values()) {
            boolean matches = false;
            for (JsonElement s : user.getAsJsonArray("userBarSessions")) matches |= session.test(s.getAsJsonObject());
            if (!matches) continue;
            for (JsonObject answer : list(str(user, "emailAddress"), "answers")) {
                long[] counts = topics.computeIfAbsent(num(answer, "legalTopic"), t -> new long[2]);
                counts[0] += correct(answer) ? 1 : 0;
                counts[1]++;
            }
        }
        JsonArray reply = new JsonArray();
        topics.forEach((topic, counts) -> {
            JsonObject benchmark = new JsonObject();
            benchmark.addProperty("correct", counts[0]);
            benchmark.addProperty("topicId", topic);
            benchmark.addProperty("total", counts[1]);
            reply.add(benchmark);
        });
        return reply;
    }

    /** {"data": [...], "lastChangedDate": ...} in this key order; nothing has changed since the load. */
    private JsonObject digest(String key, String since) {
        JsonObject reply = new JsonObject();
        boolean all = since == null || since.isEmpty() || parse(since) < parse(loaded);
        reply.add("data", all ? data.get(key) : new JsonArray());
        reply.addProperty("lastChangedDate", loaded);
        return reply;
    }

    /** All users' answers to the question of the query, for its baby-bar flag. */
    private List<JsonObject> questionAnswers(Map<String, String> q) {
        boolean babyBar = Boolean.parseBoolean(q.get("isBabyBar"));
        return filter(allAnswers(), a -> str(a, "questionNumber").equals(q.get("questionId"))
                && bool(a, "isBabyBar") == babyBar);
    }

    private List<JsonObject> allAnswers() {
        List<JsonObject> all = new ArrayList<>();
        users.keySet().forEach(email -> all.addAll(list(email, "answers")));
        return all;
    }

    private void average(JsonObject reply, String totalKey, String averageKey, List<JsonObject> answers) {
        reply.addProperty(totalKey, answers.size());
        reply.addProperty(averageKey, answers.isEmpty() ? 0f
                : (float) answers.stream().filter(this::correct).count() / answers.size() * 100);
    }

    private Float accuracy(List<JsonObject> answers) {
        return answers.isEmpty() ? null : (float) filter(answers, this::correct).size() / answers.size() * 100;
    }

    /** Mean answerTime as "HH:mm:ss.SSS", or null without answers. */
    private String averageTime(List<JsonObject> answers) {
        if (answers.isEmpty()) return null;
        long ms = (long) answers.stream().mapToLong(a -> num(a, "answerTime")).average().orElse(0);
        return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private boolean correct(JsonObject answer) {
        return answer.has("correct") && num(answer, "correct") == 1;
    }

    private boolean within(JsonObject answer, long from, long to) {
        long date = time(answer, "answerDate");
        return answer.has("answerDate") && from <= date && date <= to;
    }

    private long userId(String email) {
        return num(users.get(email), "id");
    }

    /** The object in the list with the body's value of the key; 404 when none has it. */
    private static JsonObject find(List<JsonObject> list, JsonElement body, String key) {
        String value = str(body.getAsJsonObject(), key);
        return list.stream().filter(o -> value != null && value.equals(str(o, key))).findFirst()
                .orElseThrow(() -> new Failure(404, "not_found"));
    }

    /** Copies the body's keys onto the stored object, except the given ones. */
    private static JsonObject update(JsonObject stored, JsonElement body, String... keep) {
        Set<String> kept = Set.of(keep);
        body.getAsJsonObject().entrySet().stream().filter(e -> !kept.contains(e.getKey()))
                .forEach(e -> stored.add(e.getKey(), e.getValue()));
        return stored;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        return o.get(key).getAsLong();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** A date field in epoch milliseconds; 0 when absent. */
    private static long time(JsonObject o, String key) {
        String value = str(o, key);
        return value == null ? 0 : parse(value);
    }

    /** Parses the wire date (ISO-8601, with or without millis) or epoch milliseconds. */
    private static long parse(String date) {
        return date.matches("\\d+") ? Long.parseLong(date) : Instant.parse(date).toEpochMilli();
    }

    private static String format(long epochMillis) {
        return DATE.format(Instant.ofEpochMilli(epochMillis));
    }

    /** An error reply {"message": ...} with its HTTP status. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
