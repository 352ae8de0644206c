/*
 * Declares the WebServiceAPI class, which has no fields or methods.
 */
package com.cyvirix.task;

public class WebServiceAPI {
}
