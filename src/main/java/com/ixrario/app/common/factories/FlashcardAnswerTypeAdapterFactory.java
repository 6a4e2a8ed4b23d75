/*
 * Moves a flashcard answer's identifier between a flat field and a nested wrapper object in its
 * JSON. Before writing, a non-null local id is wrapped as {"uniqueIdentifier": id} under a child
 * key. After reading, the wrapper's identifier is copied into "localId", or a new one comes from
 * GreenDaoInstanceHelper when the wrapper is absent or null.
 */
package com.ixrario.app.common.factories;

import com.ixrario.app.base.factories.CustomizedTypeAdapterFactory;
import com.ixrario.app.common.daos.FlashcardAnswer;
import com.ixrario.app.common.utils.GreenDaoInstanceHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FlashcardAnswerTypeAdapterFactory extends CustomizedTypeAdapterFactory<FlashcardAnswer> {

    public FlashcardAnswerTypeAdapterFactory() {
        super(FlashcardAnswer.class);
    }

    /**
     * An answer with no local id is written unchanged, with no wrapper added.
     */
    @Override
    protected void beforeWrite(FlashcardAnswer source, JsonElement toSerialize) {
        if (source != null && source.getLocalId() != null) {
            JsonObject child = new JsonObject();
            child.addProperty("uniqueIdentifier", source.getLocalId());
            toSerialize.getAsJsonObject().add("syncFlashcardAnswer", child);
            toSerialize.getAsJsonObject().remove("uniqueIdentifier");
        }
    }

    @Override
    protected void afterRead(JsonElement deserialized) {
        if (deserialized != null && !deserialized.isJsonNull()) {
            JsonObject jsonObject = deserialized.getAsJsonObject();
            JsonElement localArrayChild = jsonObject.get("syncFlashCardAnswer");
            if (localArrayChild == null || localArrayChild.isJsonNull()) {
                // no identifier from the server, so a new local one is generated
                jsonObject.addProperty("localId", GreenDaoInstanceHelper.getUniqueIdentifier());
                jsonObject.remove("syncFlashCardAnswer");
            } else {
                jsonObject.addProperty(
                        "localId",
                        localArrayChild.getAsJsonObject().get("uniqueIdentifier").getAsString());
                jsonObject.remove("syncFlashCardAnswer");
            }
        }
    }

}
