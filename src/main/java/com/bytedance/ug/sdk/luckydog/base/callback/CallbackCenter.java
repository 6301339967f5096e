package com.bytedance.ug.sdk.luckydog.base.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small event bus. A callback receives the events that are instances of its type argument, so
 * it must be a class that names that argument, such as an anonymous new Callback<SomeEvent>().
 * A lambda or a Callback<Object> receives every event. Events are delivered synchronously on the
 * posting thread, in registration order.
 */
public class CallbackCenter {

    /**
     * Iteration runs over a snapshot, so a callback may register or unregister during postEvent
     * without affecting the current loop.
     */
    private static final CopyOnWriteArrayList<Callback<?>> sCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Registering the same callback twice has no further effect.
     */
    public static <T> void register(Callback<T> callback) {
        if (callback != null) {
            sCallbacks.addIfAbsent(callback);
        }
    }

    public static void unregister(Callback<?> callback) {
        if (callback != null) {
            sCallbacks.remove(callback);
        }
    }

    @SuppressWarnings("unchecked")
    public static void postEvent(Object event) {
        if (event == null) {
            return;
        }
        for (Callback<?> callback : sCallbacks) {
            // The type is resolved on every post. isInstance also matches subtypes, so a
            // Callback<Number> receives an Integer.
            if (getEventType(callback).isInstance(event)) {
                ((Callback<Object>) callback).onCall(event);
            }
        }
    }

    /**
     * The type argument the callback's class (or a superclass) gives to Callback, or Object when
     * it names none.
     */
    private static Class<?> getEventType(Callback<?> callback) {
        // Walks up the superclasses, so a subclass of a Callback class still finds the type
        // argument.
        for (Class<?> cls = callback.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Type type : cls.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == Callback.class) {
                    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                    if (arg instanceof ParameterizedType) {
                        // Callback<List<String>> resolves to List, so any List event matches it.
                        return (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                    // A type variable or wildcard argument falls back to Object, so that callback
                    // receives every event.
                    return Object.class;
                }
            }
        }
        return Object.class;
    }
}
