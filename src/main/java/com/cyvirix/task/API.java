/*
 * Holds the root addresses for the backend web service and Firebase.
 */
package com.cyvirix.task;

public interface API {


    /*base url*/
    String BASE_URL = "http://backend.example/app/service/";
    String Firebase_URL = "https://your-project-id.firebaseio.com/";

}
