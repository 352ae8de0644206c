package com.placeholderview.annotations.swipe;

// Replacement for the vendored PlaceHolderView annotation SwipeInState: called when a drag enters the right swipe zone.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwipeInState {}
