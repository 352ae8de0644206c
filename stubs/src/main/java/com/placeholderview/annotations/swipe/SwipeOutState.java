package com.placeholderview.annotations.swipe;

// Replacement for the vendored PlaceHolderView annotation SwipeOutState: called when a drag enters the left swipe zone.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwipeOutState {}
