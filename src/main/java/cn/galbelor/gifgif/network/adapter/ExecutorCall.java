package cn.galbelor.gifgif.network.adapter;

import c.ab;

import java.io.IOException;
import java.util.concurrent.Executor;

import cn.galbelor.gifgif.network.ResponseCallback;

import retrofit2.b_2;
import retrofit2.d_2;
import retrofit2.l;

/**
 * Forwards every operation to delegate, and also reports unsuccessful responses and errors to
 * callback.
 */
public class ExecutorCall<T> implements b_2<T> {


    private final b_2<T> delegate;
    private final Executor executor;
    private final ResponseCallback callback;


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Same as e(): a new wrapper, not a field copy.
        return e();
    }

    public ExecutorCall(b_2<T> delegate, Executor executor,
                        ResponseCallback callback) {
        this.delegate = delegate;
        this.executor = executor;
        this.callback = callback;
    }


    /**
     * No-op when callback is null; otherwise posted to executor, so the callback runs on the
     * executor's thread.
     */
    private void notifyError(final Throwable error) {
        if (callback != null)
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
    }

    private void notifyResponse(final l response) {
        if (callback != null)
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(response.a());
                }
            });
    }

    @Override
    public l<T> a() throws IOException {
        try {
            l<T> result = delegate.a();
            // Successful responses pass through silently; only unsuccessful ones notify.
            if (!result.e()) {
                notifyResponse(result);
            }
            return result;
        } catch (Throwable throwable) {
            // Any throwable, runtime ones included, is reported and then rethrown unchanged.
            notifyError(throwable);
            throw throwable;
        }
    }

    @Override
    public void a(final d_2<T> cb) {
        delegate.a(new d_2<T>() {
            @Override
            public void a(b_2<T> call, l<T> response) {
                // cb runs before the global notification is queued; a null cb still notifies.
                if(cb != null) {
                    cb.a(call, response);
                }
                if (!response.e()) {
                    notifyResponse(response);
                }
            }

            @Override
            public void a(b_2<T> call, Throwable t) {
                if(cb != null) {
                    cb.a(call, t);
                }
                notifyError(t);
            }
        });
    }

    @Override
    public boolean b() {
        return delegate.b();
    }

    @Override
    public void c() {
        delegate.c();
    }

    @Override
    public boolean d() {
        return delegate.d();
    }


    @Override
    public b_2<T> e() {
        // The copy keeps the same executor and callback, so it notifies too.
        return new ExecutorCall<T>(delegate.e(), executor, callback);
    }

    @Override
    public ab f() {
        return delegate.f();
    }
}
