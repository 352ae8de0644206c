/*
 * Two ways a card can be supplied: a new one or a saved one.
 */
package com.cyvirix.enums;

public enum CardType {
    NEW_CARD,
    SAVED_CARD
}
