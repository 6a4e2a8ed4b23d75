package com.ixrario.app.assignments;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrario.app.TestSupport;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import standin.StandIns;

/** Assignments and their answers on the backend stand-in, as a school and other devices leave them. */
final class Assignments {

    private Assignments() {
    }

    /**
     * Adds an assignment in the wire shape of GET /studentAssignment; start and end are offsets
     * from now in milliseconds, mode 1 is exam mode.
     */
    static JsonObject add(String email, long id, String name, int mode, long timeLimitMs, boolean locked,
                          long start, long end, long... questions) {
        long now = System.currentTimeMillis();
        JsonObject inner = new JsonObject();
        inner.addProperty("name", name);
        inner.addProperty("deanID", 7);
        inner.addProperty("dateCreated", TestSupport.iso(new Date(now - 40 * TestSupport.DAY)));
        inner.addProperty("type", 1);
        inner.addProperty("mode", mode);
        inner.addProperty("startDate", TestSupport.iso(new Date(now + start)));
        inner.addProperty("timeLimit", timeLimitMs);
        inner.addProperty("isLocked", locked);
        JsonArray numbers = new JsonArray();
        for (long q : questions) numbers.add(q);
        inner.add("questions", numbers);
        JsonObject assignment = new JsonObject();
        assignment.addProperty("assignmentId", id);
        assignment.addProperty("endDate", TestSupport.iso(new Date(now + end)));
        assignment.addProperty("completed", false);
        assignment.add("assignment", inner);
        synchronized (StandIns.backend()) {
            StandIns.backend().list(email, "assignments").add(assignment);
        }
        return assignment;
    }

    /** Stores an answer to an assignment question on the backend stand-in, as another device would. */
    static JsonObject answer(String email, long assignmentId, long question, String letter, boolean correct) {
        JsonObject answer = new JsonObject();
        answer.addProperty("syncId", UUID.randomUUID().toString());
        answer.addProperty("id", 9000 + question * 1000 + assignmentId);
        answer.addProperty("student", StandIns.backend().user(email).get("id").getAsLong());
        answer.addProperty("questionNumber", question);
        answer.addProperty("answer1", letter);
        answer.addProperty("answerTime", 30000);
        answer.addProperty("legalTopic", 101);
        answer.addProperty("legalSubject", 1);
        answer.addProperty("correct", correct ? 1 : 0);
        answer.addProperty("answerDate", TestSupport.iso(new Date()));
        answer.addProperty("flagged", false);
        answer.addProperty("isBabyBar", false);
        answer.addProperty("assignmentID", assignmentId);
        synchronized (StandIns.backend()) {
            StandIns.backend().list(email, "answers").add(answer);
        }
        return answer;
    }

    /** A copy of the assignment as stored on the backend stand-in. */
    static JsonObject stored(String email, long assignmentId) {
        synchronized (StandIns.backend()) {
            return StandIns.backend().list(email, "assignments").stream()
                    .filter(a -> a.get("assignmentId").getAsLong() == assignmentId).findFirst().orElseThrow().deepCopy();
        }
    }

    /** The user's stored answers to that assignment on the backend stand-in, as "question letter". */
    static List<String> answers(String email, long assignmentId) {
        synchronized (StandIns.backend()) {
            return StandIns.backend().list(email, "answers").stream()
                    .filter(a -> a.has("assignmentID") && a.get("assignmentID").getAsLong() == assignmentId)
                    .map(a -> a.get("questionNumber").getAsLong() + " " + a.get("answer1").getAsString())
                    .collect(Collectors.toList());
        }
    }
}
