/*
 * Converts Assignment JSON between the server's nested shape and a flat local shape. On read,
 * afterRead lifts the fields of the "assignment" object to the top level and turns the questions
 * and answers arrays into single strings. On write, beforeWrite splits those strings back into
 * arrays and rebuilds the nested object. The four private helpers carry out the string and array
 * conversions in both directions.
 */
package com.ixrario.app.common.factories;

import com.ixrario.app.base.factories.CustomizedTypeAdapterFactory;
import com.ixrario.app.common.daos.Assignment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class AssignmentTypeAdapterFactory extends CustomizedTypeAdapterFactory<Assignment> {


    public AssignmentTypeAdapterFactory() {
        super(Assignment.class);
    }

    /**
     * Mutates the element in place and leaves a null or JSON-null element untouched. Every key
     * read from "assignment" must be present, because get returns null for a missing key and the
     * chained call then throws.
     */
    @Override
    protected void afterRead(JsonElement element) {
        if (element != null && !element.isJsonNull()) {
            JsonObject jsonObject = element.getAsJsonObject();
            JsonObject assignment = jsonObject.get("assignment").getAsJsonObject();
            jsonObject.addProperty("name", assignment.get("name").getAsString());
            // the server sends "deanID", the local model uses "deanId"
            jsonObject.addProperty("deanId", assignment.get("deanID").getAsLong());
            jsonObject.addProperty("dateCreated", assignment.get("dateCreated").getAsString());
            jsonObject.addProperty("type", assignment.get("type").getAsInt());
            jsonObject.addProperty("mode", assignment.get("mode").getAsInt());
            jsonObject.addProperty("startDate", assignment.get("startDate").getAsString());

            // Both a JSON null and the literal string "null" become 0. The || short-circuits, so
            // getAsString is never called on JsonNull, where it would throw.
            if(assignment.get("timeLimit").isJsonNull() ||
            assignment.get("timeLimit").getAsString().equals("null")) {
                jsonObject.addProperty("timeLimit", (long)0);
            } else {
                jsonObject.addProperty("timeLimit", assignment.get("timeLimit").getAsLong());
            }

            jsonObject.addProperty("isLocked", assignment.get("isLocked").getAsBoolean());
            // The questions are copied to the top level before "assignment" is removed, because
            // the conversion below reads them from there.
            jsonObject.add("questions", assignment.get("questions").getAsJsonArray());
            jsonObject.remove("assignment");

            // Answers are joined with no separator, so ["A","B","C"] becomes "ABC".
            // parseAnswerArrayFromString later splits the string per character, so only
            // one-character answers come back as they were.
            String assignmentAnswersString = createAnswerStringFromArray(
                    jsonObject.get("assignmentAnswers").getAsJsonArray());
            jsonObject.remove("assignmentAnswers");
            jsonObject.addProperty("assignmentAnswers", assignmentAnswersString);

            // Question ids are joined with commas, so [12,15] becomes "12,15".
            String assignmentQuestionsString = createQuestionStringFromArray(
                    jsonObject.get("questions").getAsJsonArray());
            jsonObject.remove("questions");
            jsonObject.addProperty("questions", assignmentQuestionsString);


        }

    }

    /**
     * Works on the tree already built for source, so dateCreated and startDate are read from that
     * tree in its string form. Both must be present and non-null there, or getAsString fails.
     */
    @Override
    protected void beforeWrite(Assignment source, JsonElement toSerialize) {
        if (source != null) {
            JsonObject jsonObject = toSerialize.getAsJsonObject();
            JsonArray answers = parseAnswerArrayFromString(source.getAssignmentAnswers());
            jsonObject.remove("assignmentAnswers");
            jsonObject.add("assignmentAnswers", answers);

            // the questions are stored locally as a comma separated string
            JsonElement questionsString = jsonObject.get("questions");
            JsonArray questions = questionsString != null && !questionsString.isJsonNull()
                    ? parseQuestionArrayFromString(questionsString.getAsString())
                    : parseQuestionArrayFromString(source.getAssignmentAnswers());
            jsonObject.remove("questions");
            jsonObject.add("questions", questions);

            // The nested object takes its id from assignmentId and most values from getters on
            // source. Its questions must be the array set at the top level just above.
            JsonObject assignment = new JsonObject();
            assignment.addProperty("id", source.getAssignmentId());
            assignment.addProperty("name", source.getName());
            assignment.addProperty("deanId", source.getDeanId());
            assignment.addProperty("dateCreated", jsonObject.get("dateCreated").getAsString());
            assignment.addProperty("type", source.getType());
            assignment.addProperty("mode", source.getMode());
            assignment.addProperty("startDate", jsonObject.get("startDate").getAsString());
            assignment.addProperty("timeLimit", source.getCastedTimeLimit());
            assignment.addProperty("isLocked", source.getIsLocked());
            assignment.add("questions", jsonObject.get("questions").getAsJsonArray());

            // The lifted fields are dropped from the top level so they appear only inside
            // "assignment". endDate is removed without being copied into it.
            jsonObject.remove("name");
            jsonObject.remove("deanId");
            jsonObject.remove("dateCreated");
            jsonObject.remove("type");
            jsonObject.remove("mode");
            jsonObject.remove("startDate");
            jsonObject.remove("endDate");
            jsonObject.remove("timeLimit");
            jsonObject.remove("isLocked");
            jsonObject.remove("questions");
            jsonObject.add("assignment", assignment);
        }

    }

    /**
     * The delimiter starts empty, so no comma comes before the first id; an empty array gives an
     * empty string.
     */
    private String createQuestionStringFromArray(JsonArray array) {
        StringBuilder sb = new StringBuilder();
        String delemeter = "";
        for (int i=0; i < array.size(); ++i) {
            sb.append(delemeter).append(array.get(i).getAsString());
            delemeter = ",";
        }

        return sb.toString();
    }

    /**
     * Concatenates the string form of each element; an empty array gives an empty string.
     */
    private String createAnswerStringFromArray(JsonArray array) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i < array.size(); ++i) {
            sb.append(array.get(i).getAsString());
        }
        return sb.toString();
    }

    /**
     * Each piece becomes a string primitive, so "12,15" gives ["12","15"] rather than numbers. An
     * empty string gives a one-element array holding "", because split returns the whole input
     * when no comma is found.
     */
    private JsonArray parseQuestionArrayFromString(String val) {
        String[] strValues = val.split(",");
        JsonArray arr = new JsonArray();
        for (String value : strValues) {
            arr.add(new JsonPrimitive(value));
        }
        return arr;
    }


    /**
     * Makes one primitive per character, so "ABC" gives ["A","B","C"] and an empty string gives an
     * empty array.
     */
    private JsonArray parseAnswerArrayFromString(String val) {
        char[] strValues = val.toCharArray();
        JsonArray arr = new JsonArray();
        for (char value : strValues) {
            arr.add(new JsonPrimitive(value));
        }
        return arr;
    }

}
