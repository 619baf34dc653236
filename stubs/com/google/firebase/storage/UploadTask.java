// Part of the Firebase Storage replacement: the Task of one putFile call. Task's abstract methods
// and the continueWithTask that the app calls are handed to an inner TaskCompletionSource's task;
// continuations get this task.
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * Unlike Firebase's UploadTask, this one is already settled when putFile returns it and has no
 * pause, resume, cancel or progress listeners, so isCanceled stays false.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    /** The result of a finished upload. */
    public class TaskSnapshot {
        /**
         * The snapshot carries no data, unlike Firebase's, which reports the bytes transferred and
         * the stored object's metadata.
         */
        TaskSnapshot() {
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> inner = source.getTask();

    UploadTask() {
    }

    void succeed() {
        source.setResult(new TaskSnapshot());
    }

    void fail(Exception e) {
        source.setException(e);
    }

    private <R> Continuation<TaskSnapshot, R> toThis(Continuation<TaskSnapshot, R> continuation) {
        return task -> continuation.then(this);
    }

    @Override public boolean isComplete() { return inner.isComplete(); }
    @Override public boolean isSuccessful() { return inner.isSuccessful(); }
    @Override public boolean isCanceled() { return inner.isCanceled(); }
    @Override public TaskSnapshot getResult() { return inner.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(@NonNull Class<X> type) throws X { return inner.getResult(type); }
    @Nullable @Override public Exception getException() { return inner.getException(); }

    @NonNull @Override
    public Task<TaskSnapshot> addOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        inner.addOnSuccessListener(listener);
        return this;
    }

    @NonNull @Override
    public Task<TaskSnapshot> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        inner.addOnSuccessListener(executor, listener);
        return this;
    }

    @NonNull @Override
    public Task<TaskSnapshot> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        inner.addOnSuccessListener(activity, listener);
        return this;
    }

    @NonNull @Override
    public Task<TaskSnapshot> addOnFailureListener(@NonNull OnFailureListener listener) {
        inner.addOnFailureListener(listener);
        return this;
    }

    @NonNull @Override
    public Task<TaskSnapshot> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        inner.addOnFailureListener(executor, listener);
        return this;
    }

    @NonNull @Override
    public Task<TaskSnapshot> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        inner.addOnFailureListener(activity, listener);
        return this;
    }

    @NonNull @Override
    public <R> Task<R> continueWithTask(@NonNull Continuation<TaskSnapshot, Task<R>> continuation) {
        return inner.continueWithTask(toThis(continuation));
    }
}
