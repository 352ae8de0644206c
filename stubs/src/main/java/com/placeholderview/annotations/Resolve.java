package com.placeholderview.annotations;

// Replacement for the vendored PlaceHolderView annotation Resolve: called after the card's views are bound.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Resolve {}
