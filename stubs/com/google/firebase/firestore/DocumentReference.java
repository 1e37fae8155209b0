// Stand-in for Firebase Firestore (not served by the registry; the cloud database is a server):
// the reference of a document that was added.
package com.google.firebase.firestore;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
