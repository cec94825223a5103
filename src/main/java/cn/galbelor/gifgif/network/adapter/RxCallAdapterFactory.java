package cn.galbelor.gifgif.network.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import cn.galbelor.gifgif.network.ResponseCallback;

import retrofit2.a.a.e;
import retrofit2.c_2;
import retrofit2.m;

import rx.g_2;

/**
 * 包装RxJava 的CallAdapter, 使请求失败时也会通知全局的ResponseCallback
 */
public class RxCallAdapterFactory extends c_2.a_2 {


    private final e rxFactory;
    private final ResponseCallback callback;

    public static RxCallAdapterFactory create(g_2 scheduler, ResponseCallback callback) {
        return new RxCallAdapterFactory(scheduler, callback);
    }

    private RxCallAdapterFactory(g_2 scheduler, ResponseCallback callback) {
        // A null scheduler falls back to the no-argument e.a(); otherwise the scheduler is passed
        // on.
        if (scheduler == null) {
            rxFactory = e.a();
        } else {
            rxFactory = e.a(scheduler);
        }
        this.callback = callback;

    }

    @Override
    public c_2<?> a(Type returnType, Annotation[] annotations, m retrofit) {

        c_2<?> o = rxFactory.a(returnType, annotations, retrofit);

        /* 回调在retrofit 的callback executor 上执行 */
        Executor executor = retrofit.e();
        // Every adapter returned here wraps the delegate's, so each call also reports to callback.
        return new ExecutorCallAdapter(o, executor, callback);
    }

}
