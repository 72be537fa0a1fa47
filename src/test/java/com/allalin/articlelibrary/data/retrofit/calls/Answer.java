/*
 * Collects the outcome of a TWXRetroCallback so a test can block on it: onResponse stores the
 * status code and onFailure stores the throwable.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;

/** Records a call's answer; await runs the main looper until it comes. query reads Room off the main thread. */
class Answer<T> extends TWXRetroCallback<T> {
    /**
     * These are volatile because the callbacks may run on a thread other than the polling loop
     * that reads them.
     */
    volatile Integer code;
    volatile Throwable failure;

    @Override
    public void onResponse(int statusCode, T body) {
        code = statusCode;
    }

    @Override
    public void onFailure(Throwable t) {
        failure = t;
    }

    /**
     * Waits at most 1000 rounds of 10 ms and never asserts, so callers must check code or failure
     * themselves; the last idle runs any main-looper work posted along with the answer.
     */
    Answer<T> await() throws InterruptedException {
        for (int i = 0; i < 1000 && code == null && failure == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    static <V> V query(Function<TWXDatabase, V> query) throws Exception {
        TWXDatabase database = TWXDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        // supplyAsync runs the query on the common pool, off the main thread as Room requires; get
        // rethrows a failure wrapped in an ExecutionException.
        return CompletableFuture.supplyAsync(() -> query.apply(database)).get();
    }
}
