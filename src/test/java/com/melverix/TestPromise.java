package com.melverix;

import com.facebook.react.bridge.Promise;

/** Stands where JavaScript awaits a module's promise: keeps what it was settled with. */
class TestPromise implements Promise {
    Object value;
    Throwable error;

    @Override
    public void resolve(Object value) {
        this.value = value;
    }

    @Override
    public void reject(Throwable throwable) {
        error = throwable;
    }
}
