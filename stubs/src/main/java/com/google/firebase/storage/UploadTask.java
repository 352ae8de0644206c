// Stand-in for Firebase Storage's UploadTask: a gms Task (backed by the real TaskCompletionSource) that completes
// with a TaskSnapshot once StorageReference.putFile has stored the bytes on the stand-in server.
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();

    UploadTask() {
    }

    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
    @Override public boolean isCanceled() { return task.isCanceled(); }
    @Override public TaskSnapshot getResult() { return task.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(@NonNull Class<X> type) throws X { return task.getResult(type); }
    @Override public Exception getException() { return task.getException(); }
    @NonNull @Override public Task<TaskSnapshot> addOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> l) { return task.addOnSuccessListener(l); }
    @NonNull @Override public Task<TaskSnapshot> addOnSuccessListener(@NonNull Executor e, @NonNull OnSuccessListener<? super TaskSnapshot> l) { return task.addOnSuccessListener(e, l); }
    @NonNull @Override public Task<TaskSnapshot> addOnSuccessListener(@NonNull Activity a, @NonNull OnSuccessListener<? super TaskSnapshot> l) { return task.addOnSuccessListener(a, l); }
    @NonNull @Override public Task<TaskSnapshot> addOnFailureListener(@NonNull OnFailureListener l) { return task.addOnFailureListener(l); }
    @NonNull @Override public Task<TaskSnapshot> addOnFailureListener(@NonNull Executor e, @NonNull OnFailureListener l) { return task.addOnFailureListener(e, l); }
    @NonNull @Override public Task<TaskSnapshot> addOnFailureListener(@NonNull Activity a, @NonNull OnFailureListener l) { return task.addOnFailureListener(a, l); }
    @NonNull @Override public Task<TaskSnapshot> addOnCompleteListener(@NonNull OnCompleteListener<TaskSnapshot> l) { return task.addOnCompleteListener(l); }
    @NonNull @Override public Task<TaskSnapshot> addOnCompleteListener(@NonNull Executor e, @NonNull OnCompleteListener<TaskSnapshot> l) { return task.addOnCompleteListener(e, l); }
    @NonNull @Override public Task<TaskSnapshot> addOnCompleteListener(@NonNull Activity a, @NonNull OnCompleteListener<TaskSnapshot> l) { return task.addOnCompleteListener(a, l); }
}
