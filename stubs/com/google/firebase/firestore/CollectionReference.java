// Stand-in for Firebase Firestore (not served by the registry; the cloud database is a server):
// a collection adds each document to memory and logs it under tag "Firestore".
package com.google.firebase.firestore;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class CollectionReference {
    private static final String TAG = "Firestore";
    private final String path;
    private final List<Object> documents;

    CollectionReference(String path, List<Object> documents) {
        this.path = path;
        this.documents = documents;
    }

    public Task<DocumentReference> add(Object data) {
        String id;
        synchronized (documents) {
            documents.add(data);
            id = path + "/" + documents.size();
        }
        Log.i(TAG, id + " " + data);
        return Tasks.forResult(new DocumentReference(id));
    }
}
