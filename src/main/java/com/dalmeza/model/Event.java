/*
 * Pairs a payload of any type with a message string, both public and mutable.
 */
package com.dalmeza.model;

public class Event<T> {
    public T data;
    public String message;

    public Event(T data, String message) {
        this.data = data;
        this.message = message;
    }
}
