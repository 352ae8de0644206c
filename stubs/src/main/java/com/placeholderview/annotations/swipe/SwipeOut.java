package com.placeholderview.annotations.swipe;

// Replacement for the vendored PlaceHolderView annotation SwipeOut: called when the card leaves to the left.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwipeOut {}
