/*
 * Holds an immutable name and int type code for a posted event; receivers that need no type get 0
 * from the one-argument constructor.
 */
package com.telnotix.util.event;

/**
 * An EventBus message: a name and, where the receiver needs one, a type code.
 */
public class MessageEvent {

    private final int type;
    private final String name;

    public MessageEvent(String name) {
        this(0, name);
    }

    public MessageEvent(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
