/*
 * Serializable holder for a chat participant's ids, profile, device token and last message.
 */
package com.cyvirix.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String uid;
    public String userId;
    public String fullName;
    public String email;
    public String userImage;
    public String contact;
    public String deviceToken;
    public String lastMsg;
    public String time;

    public UserInfo() {

    }

    /**
     * The first argument goes to uid and the second to userId; deviceToken, lastMsg and time stay
     * null.
     */
    public UserInfo(String clientId, String oppenentCehatID, String fullName, String email, String userImage, String mobile) {
        this.uid = clientId;
        this.fullName = fullName;
        this.email = email;
        this.userImage = userImage;
        this.contact = mobile;
        this.userId = oppenentCehatID;
    }

}
