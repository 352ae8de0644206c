package com.placeholderview.annotations.swipe;

// Replacement for the vendored PlaceHolderView annotation SwipeCancelState: called when a drag is let go short of a swipe.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwipeCancelState {}
