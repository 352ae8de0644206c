/*
 * Holds one card-and-bank record as plain public fields: string ids and statuses plus a selection
 * flag, with no logic of its own.
 */
package com.cyvirix.payment.model;

public class CardPojo {
    public String bankAccId;
    public String bankCustomerId;
    public String bankId;
    public String bankStatus;
    public String cardCustomerId;
    public String cardDigit;
    public String cardId;
    public String cardStatus;
    public String crd;
    public String id;
    public boolean isSlected;
    public String message;
    public String status;
    public String upd;
    public String userId;

    public CardPojo() {
    }
}
