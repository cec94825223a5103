/*
 * Static holder for process-wide helpers. Each getter creates or looks up its object on first use
 * and returns the same one afterwards. getPrefs needs AppController.onCreate to have run first,
 * since it reads the application from AppController.getInstance. The getters are not synchronized.
 */
package cn.galbelor.gifgif.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galbelor.gifgif.account.Account;
import cn.galbelor.gifgif.share.SecondaryDataManager;
import cn.galbelor.gifgif.share.ShareManager;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.storage.StoragePathManager;
import cn.galbelor.gifgif.ui.collection.CollectionStore;

public class SharedHolder {
	private static final String PREFS_NAME = "common";
	private static final int CACHE_SIZE = 50 * 1000 * 1000;
	private static SharedPreferences prefs;
	private static StoragePathManager storageHelper;
	public static ShareManager shareManager;
	private static CollectionStore collectionStore;
	private static Account account;
	public static SecondaryDataManager secondaryManager;

	/**
	 * Opens the same "common" file that holds the device id read by
	 * AppController.getDeviceIdentifier.
	 */
	public static SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = AppController.getInstance().getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static StoragePathManager getStorageHelper() {
		if (storageHelper == null) {
			storageHelper = new StoragePathManager();
		}
		return storageHelper;
	}

	public static ShareManager getShareManager() {
		if (shareManager == null) {
			shareManager = ShareManager.getInstance();
		}
		return shareManager;
	}

	public static CollectionStore getCollectionStore() {
		if (collectionStore == null) {
			collectionStore = CollectionStore.getInstance();
		}
		return collectionStore;
	}

	public static Account getAccount() {
		if (account == null) {
			account = new Account();
		}
		return account;
	}

	public static SecondaryDataManager getSecondaryDataManager() {
		if (secondaryManager == null) {
			secondaryManager = new SecondaryDataManager();
		}
		return secondaryManager;
	}



	/**
	 * Has no getter and is never set here, so it stays null until some caller assigns it. Every
	 * reader then sees the last value written.
	 */
	public static TopicJson topic;

}
