/*
 * Sets up the app's shared services once per process: an HTTP client with interceptors for the
 * API, the image disk cache, the file downloader and display helpers. It then keeps itself in a
 * static field so other code can reach the application object. getInstance returns null until
 * onCreate has run, so SharedHolder.getPrefs and other static callers depend on that order. The
 * device identifier and distribution channel are computed lazily and cached in fields for later
 * calls.
 */
package cn.galbelor.gifgif.utils;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import okhttp3.OkHttpClient;

import cn.galbelor.gifgif.network.ApiClient;
import cn.galbelor.gifgif.network.support.EmptyCallback;
import cn.galbelor.gifgif.network.support.RequestParamInterceptor;
import cn.galbelor.gifgif.api.http.interceptor.CacheInterceptor;
import cn.galbelor.gifgif.api.http.interceptor.HeaderInterceptor;
import cn.galbelor.gifgif.api.http.interceptor.RetryInterceptor;
import cn.galbelor.gifgif.image.ImageCache;
import cn.galbelor.gifgif.json.NotifyJson;
import cn.galbelor.gifgif.utils.net.ApiConfig;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public class AppController extends MultiDexApplication {
	public static final String ENCODING = "GBK";

	public NotifyJson notifyJson;
	private static AppController instance;
	private boolean initialized;
	private String channel;
	private SharedPreferences prefs;
	private String deviceId;

	private static final String PREFS_NAME = "common";
	private static final String DEVICE_ID_KEY = "updated_device_id";

	public AppController() {
		notifyJson = new NotifyJson();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before the services below are set up, so anything they reach through getInstance
		// already sees this object.
		instance = this;

		ApiClient.init("https://" + ApiConfig.getCurrentHost(),
				buildHttpClient(), new RequestParamInterceptor(),
				new EmptyCallback());
		ImageCache.initDiskCache(this);

		// File downloads use a plain URL connection without proxy and 15s timeouts
		FileDownloader.init(getApplicationContext(), new DownloadMgrInitialParams.InitCustomMaker()
				.connectionCreator(new FileDownloadUrlConnection.Creator(
						new FileDownloadUrlConnection.Configuration()
								.readTimeout(15000).connectTimeout(15000)
								.proxy(Proxy.NO_PROXY))));

		DisplayUtils.init(instance);

	}

	public static AppController getInstance() {
		return instance;
	}

	/**
	 * Interceptors run in the order they are added: headers, then cache, then retry. Connect waits
	 * up to 10 seconds; read and write wait up to 15 seconds each.
	 */
	private OkHttpClient buildHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.addInterceptor(new HeaderInterceptor());
		builder.addInterceptor(new CacheInterceptor());
		builder.addInterceptor(new RetryInterceptor());
		builder.connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(15, TimeUnit.SECONDS);
		return builder.build();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Checks the in-memory value first, then the "common" preferences file through SharedHolder,
	 * and only then asks DeviceIdProvider. An empty string counts as missing at each step. The
	 * provider's result is kept in the field only.
	 */
	public String getDeviceIdentifier() {
		if (!StringUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		deviceId = SharedHolder.getPrefs().getString(DEVICE_ID_KEY, null);
		if (!StringUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		this.deviceId = (DeviceIdProvider.getDeviceId(this));

		return deviceId;
	}

	/**
	 * Reads the channel from the app's manifest meta-data. Any exception, such as a missing
	 * meta-data bundle, is logged and falls through to "none". Because "none" is also cached, the
	 * package manager is queried at most once.
	 */
	public String getChannel() {
		if (channel != null)
			return channel;
		try {
			String value = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("UMENG_CHANNEL");
			channel = value;
		} catch (Exception e) {
			LogUtils.logError(e.toString());
		}
		if (channel == null)
			channel = "none";
		return channel;
	}

}
