// Stand-in for the Facebook SDK (com.facebook): the answer to a GraphRequest.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
