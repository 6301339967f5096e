package com.bytedance.ug.sdk.luckydog.api.window;

/**
 * Queue priority and kind of a dialog request. A larger priority value is shown first.
 */
public class DialogProperty {

    public enum Priority {
        Lowest(1),
        Low(2),
        Default(3),
        High(4),
        Highest(5);

        public final int value;

        Priority(int value) {
            this.value = value;
        }
    }

    public enum Type {
        UNKNOWN,
        DIALOG_FLEXIBLE
    }

    /**
     * A larger value is shown first; for example, High (4) comes before Default (3).
     */
    public final Priority priority;
    public final Type type;

    /**
     * Neither argument is checked; toString prints a null one as null.
     */
    public DialogProperty(Priority priority, Type type) {
        this.priority = priority;
        this.type = type;
    }

    /**
     * Maps a server priority value to the name of its Priority. An unknown value, including a
     * missing one (0), gives Default.
     */
    public static String getPriorityNameByValue(int value) {
        for (Priority p : Priority.values()) {
            if (p.value == value) {
                return p.name();
            }
        }
        return Priority.Default.name();
    }

    @Override
    public String toString() {
        return "DialogProperty{priority=" + priority + ", type=" + type + '}';
    }
}
