// Stand-in for Firebase Firestore (not served by the registry; the cloud database is a server):
// documents are kept in memory and each is logged under tag "Firestore" with its collection.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final Map<String, List<Object>> collections = new HashMap<>();

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        synchronized (collections) {
            List<Object> documents = collections.get(collectionPath);
            if (documents == null) {
                documents = new ArrayList<>();
                collections.put(collectionPath, documents);
            }
            return new CollectionReference(collectionPath, documents);
        }
    }
}
