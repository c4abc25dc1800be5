/*
 * Stand-in for com.facebook.share.model.GameRequestContent (Facebook SDK share): a game request's
 * message.
 */
package com.facebook.share.model;

public final class GameRequestContent {

    private final String message;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
    }

    public static final class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
