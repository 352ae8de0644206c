// Stand-in for the Firebase Realtime Database's Query: listens to one node of the in-process tree.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Children are always reported in key order here, so this is the same node. */
    public Query orderByKey() {
        return new Query(database, path);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /** Reports each existing child as added, then every later add, change and removal. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
        return listener;
    }

    /** Stops reporting to a listener added at this node. */
    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(path, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(path, listener);
    }
}
