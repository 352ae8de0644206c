/*
 * Message holder whose time is an Object, so it can hold the boxed long from the constructor or
 * another type.
 */
package com.cyvirix.model;

public class Chat {

    public String senderId;
    public String receiverId;
    public String message;
    public Object time;
    public String mTime;

    public Chat() { }
    public Chat(String senderId, String receiverId, String message, long time) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.message = message;
        this.time = time;
    }
}
