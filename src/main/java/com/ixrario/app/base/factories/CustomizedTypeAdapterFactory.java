/*
 * Base for Gson factories that let subclasses edit the JSON tree of one exact class on its way in
 * or out, while Gson's normal adapter for that class still does the conversion.
 */
package com.ixrario.app.base.factories;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class CustomizedTypeAdapterFactory<C> implements TypeAdapterFactory {
    private final Class<C> customizedClass;

    public CustomizedTypeAdapterFactory(Class<C> customizedClass) {
        this.customizedClass = customizedClass;
    }

    @SuppressWarnings("unchecked") // we use a runtime check to guarantee that 'C' and 'T' are equal
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Exact raw-type match, so subclasses of customizedClass are not handled; returning null
        // lets Gson try the next factory.
        return type.getRawType() == customizedClass
                ? (TypeAdapter<T>) customizeAdapter(gson, (TypeToken<C>) type)
                : null;
    }

    private TypeAdapter<C> customizeAdapter(Gson gson, TypeToken<C> type) {
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
        // otherwise use and no recursion occurs.
        final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<C>() {
            @Override public void write(JsonWriter out, C value) throws IOException {
                // Writing goes object to tree, then hook, then stream; reading mirrors this, so
                // the hooks see and may change the whole tree.
                JsonElement tree = delegate.toJsonTree(value);
                beforeWrite(value, tree);
                elementAdapter.write(out, tree);
            }
            @Override public C read(JsonReader in) throws IOException {
                JsonElement tree = elementAdapter.read(in);
                afterRead(tree);
                return delegate.fromJsonTree(tree);
            }
        };
    }

    /**
     * Override this to muck with {@code deserialized} before it parsed into the application type.
     */
    protected void afterRead(JsonElement deserialized) {}

    /**
     * Override this to muck with {@code serialized} before it written.
     */
    protected void beforeWrite(C source, JsonElement toSerialize) {}
}
