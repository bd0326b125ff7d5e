// Stand-in for the Facebook SDK's GameRequestContent: a game request (invite or gift) to friends.
package com.facebook.share.model;

public final class GameRequestContent {

    /**
     * Only SEND here; the SDK's ActionType also has ASKFOR and TURN.
     */
    public enum ActionType {
        SEND
    }

    private final String to;
    private final String title;
    private final String message;
    private final ActionType actionType;
    private final String objectId;

    private GameRequestContent(Builder builder) {
        this.to = builder.to;
        this.title = builder.title;
        this.message = builder.message;
        this.actionType = builder.actionType;
        this.objectId = builder.objectId;
    }

    /** Recipient ids joined by commas, or null. */
    public String getTo() {
        return to;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getObjectId() {
        return objectId;
    }

    public static class Builder {
        private String to;
        private String title;
        private String message;
        private ActionType actionType;
        private String objectId;

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
