/*
 * Supplies game-area entries and supported-version announcements. Each list is parsed from JSON
 * and cached behind a SoftReference, so it is parsed again after the garbage collector clears it.
 * Area entries come from the app cache and fall back to two built-in entries, while versions come
 * from an asset file. findByArea chains find and findByVersion, so an area code leads to its
 * announcement after it is overlaid with that entry's config.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.CoreUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.model.Announcement;
import qsbk.app.werewolf.model.HomeGameItem;

public class GameConfigManager {
	private static GameConfigManager mInstance;
	private SoftReference<List<HomeGameItem>> mCacheItems;
	private SoftReference<List<Announcement>> mCacheVersions;

	private GameConfigManager() {
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public synchronized static GameConfigManager getInstance() {
		if (mInstance == null) {
			mInstance = new GameConfigManager();
		}
		return mInstance;
	}

	public List<HomeGameItem> getGameItems() {
		List<HomeGameItem> gameItems = mCacheItems != null ? mCacheItems.get() : null;
		if (gameItems == null) {
			String json = AppController.getInstance().getACache().getAsString("game_area_config");
			if (!TextUtils.isEmpty(json)) {
				gameItems = CoreUtils.fromJson(json, new TypeToken<List<HomeGameItem>>() {
				});
			}
			if(gameItems != null) {
				mCacheItems = new SoftReference<>(gameItems);
			}
		}
		if (gameItems == null) {
			gameItems = new ArrayList<HomeGameItem>();
		}
		// Defaults are appended in place, so when the parsed list was empty it is the cached
		// object, and later calls return the defaults straight from the cache.
		if (gameItems.size() == 0) { // 默认返回
			gameItems.addAll(getDefaultGameItems());
		}
		return gameItems;
	}

	/**
	 * Builds a new list on each call. The version ids a and c match what find assigns to the N and
	 * S areas.
	 */
	public List<HomeGameItem> getDefaultGameItems() {
		List<HomeGameItem> homeGameItems = new ArrayList<HomeGameItem>();

		HomeGameItem normalGameItem = new HomeGameItem();
		normalGameItem.pos = 0;
		normalGameItem.open = 1;
		normalGameItem.picUrl = "";
		normalGameItem.code = "N";
		normalGameItem.name = GameUtils.getAreaName(normalGameItem.code);
		normalGameItem.desc = "娱乐第一  比赛第二";
		normalGameItem.version = "a";
		homeGameItems.add(normalGameItem);

		HomeGameItem rankGameItem = new HomeGameItem();
		rankGameItem.pos = 1;
		rankGameItem.open = 1;
		rankGameItem.picUrl = "";
		rankGameItem.code = "S";
		rankGameItem.name = GameUtils.getAreaName(rankGameItem.code);
		rankGameItem.desc = "警长来袭  疯狂烧脑";
		rankGameItem.version = "c";
		homeGameItems.add(rankGameItem);

		return homeGameItems;
	}

	@SuppressWarnings("unchecked")
	public List<Announcement> getSupportedVersions() {
		List<Announcement> versions = mCacheVersions != null ? mCacheVersions.get() : null;
		if(versions == null) {
			String json = FileUtils.getStringFromAssetsFile("game_version.json");
			// An empty read triggers a GC request and exactly one retry.
			if (TextUtils.isEmpty(json)) {
				Runtime.getRuntime().gc();
				json = FileUtils.getStringFromAssetsFile("game_version.json");
			}

			versions = CoreUtils.fromJson(json, new TypeToken<List<Announcement>>() {
			});
			// A null or empty result is not cached, so the asset is read again on the next call.
			if(versions != null && versions.size() > 0) {
				mCacheVersions = new SoftReference<>(versions);
			}
		}
		return versions == null ? new ArrayList<Announcement>() : versions;
	}

	/**
	 * area must be non-null. Codes are compared ignoring case, and the first matching entry wins.
	 */
	public HomeGameItem find(String area) {
		HomeGameItem targetItem = null;
		List<HomeGameItem> gameItems = getGameItems();
		for (HomeGameItem homeGameItem : gameItems) {
			if (area.equalsIgnoreCase(homeGameItem.code)) {
				targetItem = homeGameItem;
				break;
			}
		}

		// The version is written into the returned entry, which may be the cached object, so the
		// filled id persists. The area predicates compare case-sensitively, so a lowercase area
		// such as n finds its entry but gets no version.
		if(targetItem != null && TextUtils.isEmpty(targetItem.version)) {
			if(GameUtils.isHappyArea(area)) {
				targetItem.version = "a";
			}else if(GameUtils.isStandardArea(area)) {
				targetItem.version = "c";
			}else if(GameUtils.isRankingArea(area)) {
				targetItem.version = "d";
			}
		}
		
		return targetItem;
	}

	public Announcement findByArea(String area) {
		Announcement version = null;
		if(!TextUtils.isEmpty(area)) {
			HomeGameItem item = find(area);
			String versionId = item != null ? item.version : null;
			version = findByVersion(versionId);
		}
		return version;
	}

	public Announcement findByVersion(String versionId) {
		Announcement targetVersion = null;
		if(!TextUtils.isEmpty(versionId)) {
			List<Announcement> gameVersions = getSupportedVersions();
			for (Announcement item : gameVersions) {
				if (versionId.equalsIgnoreCase(item.id)) {
					targetVersion = item;
					break;
				}
			}
		}

		// A match is returned after updateFromConfig changes it in place. A null or empty id, or
		// no match, gives null.
		return targetVersion != null ? updateFromConfig(targetVersion) : targetVersion;
	}

	/**
	 * Changes the cached Announcement in place, using the first config item whose version equals
	 * its id. The content is split at the first newline: "A\nB\nC" gives content "A" and desc
	 * "B\nC". Content without a newline is ignored.
	 */
	private Announcement updateFromConfig(Announcement gameVersion) {
		List<HomeGameItem> items = getGameItems();
		for(HomeGameItem item : items) {
			if(!TextUtils.equals(item.version, gameVersion.id)) {
				continue;
			}

			// A blank config title or help keeps the announcement's current value.
			gameVersion.title = !TextUtils.isEmpty(item.title) ? item.title : gameVersion.title;
			gameVersion.url = !TextUtils.isEmpty(item.help) ? item.help : gameVersion.url;
			if(!TextUtils.isEmpty(item.content)) {
				String[] split = item.content.split("\n", 2);
				if(split.length == 2) {
					gameVersion.content = split[0].trim();
					gameVersion.desc = split[1].trim();
				}
			}

			break;
		}

		return gameVersion;
	}
}
