// Stand-in for Unity's com.unity3d.player.UnityPlayer (from Unity's classes.jar). Only
// UnitySendMessage, which hands a message to a method of a game object in the Unity scene. With no
// Unity scene here, each message is recorded in order so that a test (or the example) can read it.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** One message sent to Unity. */
    public static class Message {
        public final String gameObject;
        public final String methodName;
        public final String message;

        Message(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + methodName + "(" + message + ")";
        }
    }

    private static final List<Message> sentMessages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new Message(gameObject, methodName, message));
    }

    /** The messages sent so far, oldest first (for tests). */
    public static List<Message> getSentMessages() {
        return sentMessages;
    }

    /** Forgets the messages sent so far (for tests). */
    public static void clearSentMessages() {
        sentMessages.clear();
    }
}
