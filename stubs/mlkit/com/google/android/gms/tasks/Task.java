// Stand-in for Google Play services' Task (an Android library, not on this JVM): a task that is
// already complete when it is handed out, so a success listener runs as soon as it is added.
package com.google.android.gms.tasks;

public class Task<T> {
	final T result;

	Task(T result) {
		this.result = result;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<T>(result);
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		listener.onSuccess(result);
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		// The listener is dropped; Play services calls it when the task fails.
		return this;
	}
}
