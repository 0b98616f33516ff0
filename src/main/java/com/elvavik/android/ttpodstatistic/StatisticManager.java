/*
 * Keeps one lazily made manager whose map merges events by key, so repeated adds for one key
 * become one event with a summed value. Both static entry points hold the class lock, and the
 * commit callback takes the same lock, so the map and the policy's running flag change under one
 * monitor. After each add the policy decides whether to commit; a commit posts a copy of the
 * events and empties the map.
 */
package com.elvavik.android.ttpodstatistic;

import android.os.Parcel;

import com.lansabex.android.sdk.core.statistic.ICommitPolicy;
import com.lansabex.android.sdk.core.statistic.IStatisticCommit;
import com.lansabex.android.sdk.core.statistic.StatisticEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Counts key-value statistic events (a key and how often it happened) and sends the counts through
 * the SDK statistic commit whenever the commit policy allows. Counts of a failed commit are kept
 * for the next one.
 */
public class StatisticManager implements IStatisticCommit.StatisticCommit.IStatisticNotify {
	private static StatisticManager sInstance;

	private final HashMap<String, StatisticEvent> mEvents = new HashMap<String, StatisticEvent>();
	private final ICommitPolicy mCommitPolicy = new ICommitPolicy.CommitPolicy();
	private final IStatisticCommit mStatisticCommit = new IStatisticCommit.StatisticCommit(this);

	private StatisticManager() {
		// When the property is set, the commit url is its value followed by the collect path;
		// otherwise setUrl is never called.
		if (System.getProperty("elvavik.server") != null) {
			mStatisticCommit.setUrl(System.getProperty("elvavik.server") + "collect/app_client/index.html");
		}
	}

	/**
	 * Not synchronized itself, but only called from the synchronized static methods.
	 */
	private static StatisticManager getInstance() {
		if (sInstance == null) {
			sInstance = new StatisticManager();
		}
		return sInstance;
	}

	/**
	 * Adds one to the count of the key.
	 */
	public static synchronized void onKVStatisticEventWithADD(int key) {
		StatisticManager manager = getInstance();
		manager.addEvent(new KVStatisticEvent(String.valueOf(key), 1));
		// For example, three adds of key 7 before the policy allows a commit leave one event for
		// "7" with value 3.
		if (manager.mCommitPolicy.canCommit(0)) {
			manager.commit();
		}
	}

	/**
	 * Sends what is counted so far and drops the manager.
	 */
	public static synchronized void destroyInstance() {
		if (sInstance != null) {
			// After this, the next add builds a fresh manager with an empty map.
			sInstance.commit();
			sInstance = null;
		}
	}

	private void addEvent(KVStatisticEvent event) {
		StatisticEvent counted = mEvents.get(event.mKey);
		if (counted == null) {
			mEvents.put(event.mKey, event);
		} else {
			counted.combine(event);
		}
	}

	private void commit() {
		if (!mEvents.isEmpty()) {
			mCommitPolicy.setCommitRunning(true);
			// The list is a copy, so clearing the map right after leaves the posted events intact.
			mStatisticCommit.postStatistic(new ArrayList<StatisticEvent>(mEvents.values()));
			mEvents.clear();
		}
	}

	@Override
	public void notifyStatisticCommitState(boolean success, Iterable<StatisticEvent> statisticEvents, String uuid) {
		synchronized (StatisticManager.class) {
			mCommitPolicy.setCommitRunning(false);
			// Only KVStatisticEvents are ever posted, so the cast holds; failed counts merge with
			// those added since, e.g. 3 failed plus 2 new gives 5.
			if (!success) {
				for (StatisticEvent event : statisticEvents) {
					addEvent((KVStatisticEvent) event);
				}
			}
		}
	}

	static class KVStatisticEvent extends StatisticEvent {
		private static final String MODULE = "kv";
		private static final int VERSION = 1;

		private String mKey;
		private int mValue;

		KVStatisticEvent(String key, int value) {
			super(MODULE, key, "", VERSION);
			mKey = key;
			mValue = value;
		}

		KVStatisticEvent(Parcel parcel) {
			super(parcel);
		}

		@Override
		protected void fromParcel(Parcel in) {
			super.fromParcel(in);
			// Key and value are read after the superclass fields, in the order writeToParcel
			// writes them.
			mKey = in.readString();
			mValue = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);
			parcel.writeString(mKey);
			parcel.writeInt(mValue);
		}

		@Override
		public JSONObject toJsonObject() throws JSONException {
			return super.toJsonObject().put("value", mValue);
		}

		@Override
		public boolean isComplete() {
			return true;
		}

		@Override
		public void combine(StatisticEvent newEvent) {
			// The other event must be a KVStatisticEvent.
			mValue += ((KVStatisticEvent) newEvent).mValue;
		}
	}
}
