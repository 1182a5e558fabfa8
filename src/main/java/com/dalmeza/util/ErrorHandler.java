package com.dalmeza.util;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Builds the onError consumers of subscriptions. Each added consumer gets the error; an error
 * that is null or has no message is replaced by one carrying the default message.
 */
public class ErrorHandler {

    /**
     * Ignores every error.
     */
    public static final Consumer<Throwable> EMPTY = error -> {};

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String defaultMessage;
        private final List<Consumer<Throwable>> consumers = new ArrayList<>();

        public Builder defaultMessage(String defaultMessage) {
            this.defaultMessage = defaultMessage;
            return this;
        }

        public Builder add(Consumer<Throwable> consumer) {
            consumers.add(consumer);
            return this;
        }

        public Consumer<Throwable> build() {
            final String message = defaultMessage;
            final List<Consumer<Throwable>> handlers = new ArrayList<>(consumers);
            return error -> {
                Throwable e = error;
                if (message != null && (e == null || e.getMessage() == null || e.getMessage().isEmpty())) {
                    e = new Throwable(message, error);
                }
                for (Consumer<Throwable> handler : handlers) {
                    handler.accept(e);
                }
            };
        }
    }
}
