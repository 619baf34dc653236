// Part of the Firebase Storage replacement: the Task of one putFile call. Every Task method is
// handed to an inner TaskCompletionSource's task; listeners and continuations get this task.
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    /** The result of a finished upload. */
    public class TaskSnapshot {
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

    private OnCompleteListener<TaskSnapshot> toThis(OnCompleteListener<TaskSnapshot> listener) {
        return task -> listener.onComplete(this);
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
    public Task<TaskSnapshot> addOnCompleteListener(@NonNull OnCompleteListener<TaskSnapshot> listener) {
        inner.addOnCompleteListener(toThis(listener));
        return this;
    }

    @NonNull @Override
    public Task<TaskSnapshot> addOnCompleteListener(@NonNull Executor executor, @NonNull OnCompleteListener<TaskSnapshot> listener) {
        inner.addOnCompleteListener(executor, toThis(listener));
        return this;
    }

    @NonNull @Override
    public Task<TaskSnapshot> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<TaskSnapshot> listener) {
        inner.addOnCompleteListener(activity, toThis(listener));
        return this;
    }

    @NonNull @Override
    public Task<TaskSnapshot> addOnCanceledListener(@NonNull OnCanceledListener listener) {
        inner.addOnCanceledListener(listener);
        return this;
    }

    @NonNull @Override
    public Task<TaskSnapshot> addOnCanceledListener(@NonNull Executor executor, @NonNull OnCanceledListener listener) {
        inner.addOnCanceledListener(executor, listener);
        return this;
    }

    @NonNull @Override
    public Task<TaskSnapshot> addOnCanceledListener(@NonNull Activity activity, @NonNull OnCanceledListener listener) {
        inner.addOnCanceledListener(activity, listener);
        return this;
    }

    @NonNull @Override
    public <R> Task<R> continueWith(@NonNull Continuation<TaskSnapshot, R> continuation) {
        return inner.continueWith(toThis(continuation));
    }

    @NonNull @Override
    public <R> Task<R> continueWith(@NonNull Executor executor, @NonNull Continuation<TaskSnapshot, R> continuation) {
        return inner.continueWith(executor, toThis(continuation));
    }

    @NonNull @Override
    public <R> Task<R> continueWithTask(@NonNull Continuation<TaskSnapshot, Task<R>> continuation) {
        return inner.continueWithTask(toThis(continuation));
    }

    @NonNull @Override
    public <R> Task<R> continueWithTask(@NonNull Executor executor, @NonNull Continuation<TaskSnapshot, Task<R>> continuation) {
        return inner.continueWithTask(executor, toThis(continuation));
    }

    @NonNull @Override
    public <R> Task<R> onSuccessTask(@NonNull SuccessContinuation<TaskSnapshot, R> continuation) {
        return inner.onSuccessTask(continuation);
    }

    @NonNull @Override
    public <R> Task<R> onSuccessTask(@NonNull Executor executor, @NonNull SuccessContinuation<TaskSnapshot, R> continuation) {
        return inner.onSuccessTask(executor, continuation);
    }
}
