package cn.galbelor.gifgif.network.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import cn.galbelor.gifgif.network.ResponseCallback;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import rx.Scheduler;

/**
 * 包装RxJava 的CallAdapter, 使请求失败时也会通知全局的ResponseCallback
 */
public class RxCallAdapterFactory extends CallAdapter.Factory {


    private final RxJavaCallAdapterFactory rxFactory;
    private final ResponseCallback callback;

    public static RxCallAdapterFactory create(Scheduler scheduler, ResponseCallback callback) {
        return new RxCallAdapterFactory(scheduler, callback);
    }

    private RxCallAdapterFactory(Scheduler scheduler, ResponseCallback callback) {
        // A null scheduler falls back to the no-argument RxJavaCallAdapterFactory.create(); otherwise the scheduler is passed
        // on.
        if (scheduler == null) {
            rxFactory = RxJavaCallAdapterFactory.create();
        } else {
            rxFactory = RxJavaCallAdapterFactory.createWithScheduler(scheduler);
        }
        this.callback = callback;

    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {

        CallAdapter<?> o = rxFactory.get(returnType, annotations, retrofit);
        // A return type the delegate does not handle is left to the later factories.
        if (o == null) {
            return null;
        }

        /* 回调在retrofit 的callback executor 上执行 */
        Executor executor = retrofit.callbackExecutor();
        // Every adapter returned here wraps the delegate's, so each call also reports to callback.
        return new ExecutorCallAdapter(o, executor, callback);
    }

}
