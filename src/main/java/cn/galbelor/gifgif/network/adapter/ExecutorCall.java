/*
 * Wraps a Retrofit Call so that unsuccessful responses and failures are also reported to a shared
 * ResponseCallback, besides the normal result. Reports are posted to the given executor, not run
 * on the calling thread, and are skipped when the callback is null. execute and enqueue pass
 * results through unchanged, and the other methods forward to the wrapped call. clone wraps a
 * fresh clone of the delegate, so a repeated call keeps reporting.
 */
package cn.galbelor.gifgif.network.adapter;

import okhttp3.Request;

import java.io.IOException;
import java.util.concurrent.Executor;

import cn.galbelor.gifgif.network.ResponseCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExecutorCall<T> implements Call<T> {


    private final Call<T> delegate;
    private final Executor executor;
    private final ResponseCallback callback;


    public ExecutorCall(Call<T> delegate, Executor executor,
                        ResponseCallback callback) {
        this.delegate = delegate;
        this.executor = executor;
        this.callback = callback;
    }


    /**
     * The executor must be non-null whenever a callback is set, because it is used only in that
     * case.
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

    private void notifyResponse(final Response response) {
        if (callback != null)
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Hands the callback the raw OkHttp response, so listeners see the status and
                    // headers rather than the converted body.
                    callback.onResponse(response.raw());
                }
            });
    }

    @Override
    public Response<T> execute() throws IOException {
        try {
            Response<T> result = delegate.execute();
            if (!result.isSuccessful()) {
                notifyResponse(result);
            }
            return result;
        } catch (Throwable throwable) {
            notifyError(throwable);
            throw throwable;
        }
    }

    @Override
    public void enqueue(final Callback<T> cb) {
        delegate.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // The caller's callback runs first; the global report for a non-2xx response, for
                // example a 404, is queued after it.
                if(cb != null) {
                    cb.onResponse(call, response);
                }
                if (!response.isSuccessful()) {
                    notifyResponse(response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if(cb != null) {
                    cb.onFailure(call, t);
                }
                notifyError(t);
            }
        });
    }

    @Override
    public boolean isExecuted() {
        return delegate.isExecuted();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }


    @Override
    public Call<T> clone() {
        return new ExecutorCall<T>(delegate.clone(), executor, callback);
    }

    @Override
    public Request request() {
        return delegate.request();
    }
}
