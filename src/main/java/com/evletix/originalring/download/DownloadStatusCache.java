/*
 * Keeps one process-wide cache of download and install state: download entries by id, installed
 * apps by package name, and for each status code a list of ids read from RingDbHelper. Every
 * collection lives in a static field and is filled lazily the first time an accessor touches it,
 * guarded by its own loaded flag, and the add methods skip ids already present. getInstance must
 * run before any static method, since only the constructor sets the context and creates the
 * collections. updateItemStatus combines the lists to give a SoftItem one status code.
 */
package com.evletix.originalring.download;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.model.SoftItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DownloadStatusCache {

	/**
	 * Assigns static fields, so they are set once by the first getInstance; a static call made
	 * before that would find null collections and no context.
	 */
	private DownloadStatusCache(Context context) {
		// 从本地加载
		appContext = context;

		status2Ids = new Vector<String>();
		status2Loaded = false;

		status3Ids = new Vector<String>();
		status3Loaded = false;

		status5Ids = new Vector<String>();
		status5Loaded = false;

		fixedIds = new Vector<String>();

		status7Ids = new Vector<String>();
		status7Loaded = false;

		status4Ids = new Vector<String>();
		status4Loaded = false;

		status1Ids = new Vector<String>();
		status1Loaded = false;

		status6Ids = new Vector<String>();
		status6Loaded = false;

		installedItemsByPackage = new HashMap<String, SoftItem>();
		installListLoaded = false;

		softItemsByName = new HashMap<String, SoftItem>();
		softItemsLoaded = false;

		downItemsById = new HashMap<String, DownloadItem>();
		downItemsLoaded = false;

	}

	private static boolean downItemsLoaded = false;
	public static Map<String, DownloadItem> downItemsById;

	public synchronized static void loadDownItems() {
		if (!downItemsLoaded) {
			RingDbHelper dbHelper = RingDbHelper.getInstance(appContext);
			if (dbHelper != null) {
				// The flag is set only when a helper exists, so a missing helper leaves the load
				// to be tried again on the next access; an empty or null list still counts as
				// loaded. With duplicate download ids the later row replaces the earlier one.
				downItemsLoaded = true;
				List<DownloadItem> downList = dbHelper.getDownItems();
				if (downList != null && !downList.isEmpty()) {
					String downId;
					for (DownloadItem item : downList) {
						downId = item.getDownId();
						downItemsById.put(downId, item);
					}
				}
			}
		}
	}

	/**
	 * Changes only the in-memory map and does not trigger the lazy load.
	 */
	public void removeDownItem(String id) {
		if (downItemsById.containsKey(id)) {
			downItemsById.remove(id);
		}
	}

	public static void addDownItem(DownloadItem item) {
		// Loading first keeps a later lazy load from replacing this item with the database row
		// that has the same id.
		loadDownItems();
		String downId = item.getDownId();
		downItemsById.put(downId, item);
	}

	/**
	 * Returns the live map, so changes made by the caller change the cache itself.
	 */
	public Map<String, DownloadItem> getDownItems() {
		loadDownItems();
		return downItemsById;
	}

	public DownloadItem getDownItem(String downId) {
		loadDownItems();
		return downItemsById.get(downId);
	}

	private static boolean status6Loaded = false;
	private static Vector<String> status6Ids;

	/**
	 * 从数据库中加载状态为6 的softId，加载到status6Ids列表中
	 */
	public static void loadStatus6Ids() {
		if (!status6Loaded) {
			// Setting the flag before the query matters: each id goes through addStatus6Id, which
			// calls this loader again, and the set flag makes that inner call return at once
			// instead of looping.
			status6Loaded = true;

			// 从数据库中加载状态为6 的softId
			String[] softIds = RingDbHelper.getInstance(appContext)
					.getIdsByStatus("6");
			if (softIds != null) {
				for (String softId : softIds) {
					addStatus6Id(softId); // 加到status6Ids列表中
				}
			}
		}
	}

	/**
	 * 应用状态为6的应用id添加到 status6Ids 列表
	 */
	public static void addStatus6Id(String softId) {
		// Loading before the check means a new id is compared against the database ids too, so
		// each id appears at most once.
		loadStatus6Ids();
		// 如果status6Ids列表中不包含该softId，则添加。
		if (!status6Ids.contains(softId)) {
			status6Ids.addElement(softId);
		}
	}

	/**
	 * 从status6Ids列表中删去该softId
	 */
	public void removeStatus6Id(String softId) {
		loadStatus6Ids();
		// Because adds skip duplicates, removing the first match removes the id entirely.
		if (status6Ids.indexOf(softId) != -1) {
			status6Ids.remove(softId);
		}
	}

	public static Map<String, SoftItem> installedItemsByPackage;
	private static boolean installListLoaded; // 已安装应用列表是否加载过
	/**
	 * 标记需要获取安装列表，并加载已安装应用
	 */
	public synchronized static void loadInstallList() {
		if (!installListLoaded) {
			// commit writes the flag synchronously before the installed apps are loaded.
			PreferenceManager.getDefaultSharedPreferences(appContext)
					.edit().putBoolean("needget_installlist", true).commit();

			// 加载列表
			RingUtils.loadInstalledApps();

			// The flag is set only after the load returns, unlike the status loaders, which set
			// theirs first.
			installListLoaded = true;
		}
	}

	/**
	 * 按包名添加已安装应用，已存在时不覆盖
	 */
	public static void addInstalledItem(String packageName, SoftItem item) {
		loadInstallList();
		// The first item stored for a package is kept; later ones with the same package name are
		// ignored.
		if (!installedItemsByPackage.containsKey(packageName)) {
			installedItemsByPackage.put(packageName, item);
		}
	}

	public static synchronized boolean isInstalled(String packageName) {
		loadInstallList();
		// A package counts as installed only when its mapped item is non-null.
		return installedItemsByPackage.get(packageName) != null;
	}

	public SoftItem removeInstalledItem(String packageName) {
		if (installedItemsByPackage == null) {
			return null;
		}
		// Does not load first; returns the removed item, or null when the package is absent.
		return (installedItemsByPackage.containsKey(packageName)) ? installedItemsByPackage
				.remove(packageName) : null;
	}

	private static boolean softItemsLoaded = false;

	public static Map<String, SoftItem> softItemsByName;

	private static boolean status5Loaded = false;
	private static Vector<String> status5Ids; // 状态为5的应用id列表
	private static Vector<String> fixedIds;

	/**
	 * 从数据库中加载状态为5、10、15 的softId，加载到status5Ids列表中
	 */
	public static void loadStatus5Ids() {
		// Three database codes feed one list: an id stored with status "5", "10" or "15" makes
		// isStatus5Id true, so updateItemStatus reports each of them as "5".
		if (!status5Loaded) {
			// Set before the queries because addStatus5Id calls back into this method, and the set
			// flag ends that call at once.
			status5Loaded = true;

			// 从数据库中加载状态为5、10、15 的softId
			RingDbHelper dbHelper = RingDbHelper
					.getInstance(appContext);
			String[] softIds = dbHelper.getIdsByStatus("5");

			String[] softIds1 = dbHelper.getIdsByStatus("10");

			String[] softIds2 = dbHelper.getIdsByStatus("15");

			if (softIds != null) {
				for (String softId : softIds) {
					addStatus5Id(softId); // 加到status5Ids列表中
				}
			}
			if (softIds1 != null) {
				for (String softId1 : softIds1) {
					addStatus5Id(softId1);
				}
			}
			if (softIds2 != null) {
				for (String softId2 : softIds2) {
					addStatus5Id(softId2);
				}
			}
		}
	}

	/**
	 * 应用状态为5的应用id添加到 status5Ids 列表
	 */
	public static void addStatus5Id(String softId) {
		loadStatus5Ids();
		// 如果status5Ids列表中不包含该softId，则添加。
		if (!status5Ids.contains(softId)) {
			status5Ids.addElement(softId);
		}
	}

	/**
	 * 从status5Ids 中删去softid
	 */
	public void removeStatus5Id(String softId) {
		loadStatus5Ids();
		if (status5Ids.indexOf(softId) != -1) {
			status5Ids.remove(softId);
		}
	}

	/**
	 * 判断该应用id是否属于状态为5的组
	 * 
	 * @return
	 */
	public boolean isStatus5Id(String id) {
		loadStatus5Ids();
		return status5Ids.contains(id);
	}

	public boolean isFixedId(String id) {
		return fixedIds.contains(id);
	}

	private static boolean status4Loaded = false;
	private static Vector<String> status4Ids; // 应用状态为4的应用id列表

	/**
	 * 从数据库中加载状态为4 的softId，加载到status4Ids列表中
	 */
	public static void loadStatus4Ids() {
		if (!status4Loaded) {
			// Set before the query so the call back from addStatus4Id returns immediately.
			status4Loaded = true;

			// 从数据库中加载状态为4 的softId
			RingDbHelper dbHelper = RingDbHelper
					.getInstance(appContext);
			String[] softIds = dbHelper.getIdsByStatus("4");

			if (softIds != null) {
				for (String softId : softIds) {
					addStatus4Id(softId); // 加到status4Ids列表中
				}
			}
		}
	}

	/**
	 * 应用状态为4的应用id添加到 status4Ids 列表
	 */
	public static void addStatus4Id(String softId) {
		loadStatus4Ids();
		// 如果status4Ids列表中不包含该softId，则添加。
		if (!status4Ids.contains(softId)) {
			status4Ids.addElement(softId);
		}
	}

	/**
	 * 从status4Ids列表中删去该softId
	 */
	public void removeStatus4Id(String softId) {
		loadStatus4Ids();
		if (status4Ids.indexOf(softId) != -1) {
			status4Ids.remove(softId);
		}
	}

	/**
	 * 判断该应用id是否属于状态为4的组
	 * 
	 * @return
	 */
	public boolean isStatus4Id(String id) {
		loadStatus4Ids();
		return status4Ids.contains(id);
	}

	private static boolean status7Loaded = false;

	private static Vector<String> status7Ids;

	public static void loadStatus7Ids() {
		if (!status7Loaded) {
			// Set first so that addStatus7Id, which reloads through this method, does not query
			// again.
			status7Loaded = true;

			// 从数据库中加载状态为7 的softId
			RingDbHelper dbHelper = RingDbHelper
					.getInstance(appContext);
			String[] softIds = dbHelper.getIdsByStatus("7");

			if (softIds != null) {
				for (String softId : softIds) {
					addStatus7Id(softId); // 加到status7Ids列表中
				}
			}
		}
	}

	/**
	 * 应用状态为7的应用id添加到 status7Ids 列表
	 */
	public static void addStatus7Id(String softId) {
		loadStatus7Ids();
		// 如果status7Ids列表中不包含该softId，则添加。
		if (!status7Ids.contains(softId)) {
			status7Ids.addElement(softId);
		}
	}

	/**
	 * 从status7Ids列表中删去该softId
	 */
	public void removeStatus7Id(String softId) {
		loadStatus7Ids();
		if (status7Ids.indexOf(softId) != -1) {
			status7Ids.remove(softId);
		}
	}

	/**
	 * 判断该应用id是否属于状态为7 的组
	 * 
	 * @return
	 */
	public static boolean isStatus7Id(String id) {
		loadStatus7Ids();
		return status7Ids.contains(id);
	}

	private static boolean status1Loaded = false;

	private static Vector<String> status1Ids;

	/**
	 * 从数据库中加载状态为1 的softId，加载到status1Ids列表中
	 */
	public static void loadStatus1Ids() {
		if (!status1Loaded) {
			// Set first for the same reason: addStatus1Id calls this loader before adding.
			status1Loaded = true;

			// 从数据库中加载状态为1 的softId
			RingDbHelper dbHelper = RingDbHelper
					.getInstance(appContext);
			String[] softIds = dbHelper.getIdsByStatus("1");

			if (softIds != null) {
				for (String softId : softIds) {
					addStatus1Id(softId); // 加到status1Ids列表中
				}
			}
		}
	}

	/**
	 * 应用状态为1的应用id添加到 status1Ids 列表
	 */
	public static void addStatus1Id(String softId) {
		loadStatus1Ids();
		// 如果status1Ids列表中不包含该softId，则添加。
		if (!status1Ids.contains(softId)) {
			status1Ids.addElement(softId);
		}
	}

	/**
	 * 从status1Ids列表中删去该softId
	 */
	public void removeStatus1Id(String softId) {
		loadStatus1Ids();
		if (status1Ids.indexOf(softId) != -1) {
			status1Ids.remove(softId);
		}
	}

	/**
	 * 判断该应用id是否属于状态为1 的组
	 * 
	 * @return
	 */
	public static boolean isStatus1Id(String id) {
		loadStatus1Ids();
		return status1Ids.contains(id);
	}

	/**
	 * Holds the context passed to the first getInstance; every database and preference access in
	 * this class uses it.
	 */
	private static Context appContext;

	private static boolean status3Loaded = false; // 标志是否从数据库中初始化过数据
	private static Vector<String> status3Ids; // 应用状态为3的应用id列表

	/**
	 * 从数据库中加载状态为3 的softId，加载到status3Ids列表中
	 */
	public static void loadStatus3Ids() {
		if (!status3Loaded) {
			// Set before the query so the nested call from addStatus3Id returns at once.
			status3Loaded = true;

			// 从数据库中加载状态为3 的softId
			RingDbHelper dbHelper = RingDbHelper
					.getInstance(appContext);
			String[] softIds = dbHelper.getIdsByStatus("3");
			Logger.debug("ZmStoreCache:initDownLoadIngList.........close()");

			if (softIds != null) {
				for (String softId : softIds) {
					addStatus3Id(softId); // 加到status3Ids列表中
				}
			}
		}
	}

	/**
	 * 应用状态为3的应用id添加到 status3Ids 列表
	 */
	public static void addStatus3Id(String softId) {
		loadStatus3Ids();
		// 如果status3Ids列表中不包含该softId，则添加。
		if (!status3Ids.contains(softId)) {
			status3Ids.addElement(softId);
		}
	}

	/**
	 * 将该softId从status3Ids列表中删除
	 */
	public void removeStatus3Id(String softId) {
		loadStatus3Ids();
		if (status3Ids.indexOf(softId) != -1) {
			status3Ids.remove(softId);
		}
	}

	/**
	 * 判断该应用id是否属于状态为3的组
	 * 
	 * @return
	 */
	public static boolean isStatus3Id(String id) {
		loadStatus3Ids();
		return status3Ids.contains(id);
	}

	private static boolean status2Loaded = false; // 标志是否从数据库中初始化过数据
	public static Vector<String> status2Ids; // 应用状态为2的应用id列表

	/**
	 * 从数据库中加载状态为2 的softId，加载到status2Ids列表中
	 */
	public static void loadStatus2Ids() {
		if (!status2Loaded) {
			// Set before the query so the nested call from addStatus2Id returns at once.
			status2Loaded = true;

			// 从数据库中加载状态为2 的softId
			RingDbHelper dbHelper = RingDbHelper
					.getInstance(appContext);
			String[] softIds = dbHelper.getIdsByStatus("2");

			if (softIds != null) {
				for (String softId : softIds) {
					addStatus2Id(softId); // 加到status2Ids列表中
				}
			}
		}
	}

	/**
	 * 应用状态为2的应用id添加到 status2Ids 列表
	 */
	public static void addStatus2Id(String softId) {
		loadStatus2Ids();
		// 如果status2Ids列表中不包含该softId，则添加。
		if (!status2Ids.contains(softId)) {
			status2Ids.addElement(softId);
		}
	}

	/**
	 * 从 Status2Ids列表中删除该应用id
	 */
	public void removeStatus2Id(String softId) {
		loadStatus2Ids();
		if (status2Ids.indexOf(softId) != -1) {
			status2Ids.remove(softId);
		}
	}

	/**
	 * 判断该softId是否属于状态为2的组
	 * 
	 * @return
	 */
	public static boolean isStatus2Id(String id) {
		loadStatus2Ids();
		return status2Ids.contains(id);
	}

	private static DownloadStatusCache instance;

	/**
	 * The first caller's context is kept; later calls with another context get the same instance
	 * and do not change it.
	 */
	public static synchronized DownloadStatusCache getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadStatusCache(context);
		}
		return instance;
	}

	/**
	 * 更新应用状态
	 * 
	 * @param item
	 */
	public void updateItemStatus(SoftItem item) {
		// The checks run in a fixed priority and the first match wins. For example, an id in both
		// the 5 and 2 groups gets "5", and an installed package outranks the 7, 1, 2 and 3 groups
		// but not 5 or 4. Each check loads its group on first use, and the install check may write
		// the preference flag.
		String softId = item.getSoftID();

		// 获取该应用的包名
		String packageName = item.getPackageName();
		if (isStatus5Id(softId)) {
			item.setItemStatus("5");
		} else if (isStatus4Id(softId)) {
			item.setItemStatus("4");
		} else if (isInstalled(packageName)) {
			/*
			 * 包名在已安装应用列表中，状态设为 6
			 */
			item.setItemStatus("6");
		} else if (isStatus7Id(softId)) {
			/*
			 * 状态为7 的组对应状态 1
			 */
			item.setItemStatus("1");
		} else if (isStatus1Id(softId)) {
			/*
			 * 状态为1 的组对应状态 7
			 */
			item.setItemStatus("7");
		} else if (isStatus2Id(softId)) {
			item.setItemStatus("2");
		} else if (isStatus3Id(softId)) {
			item.setItemStatus("3");
		} else {
			/*
			 * 以上状态都没有匹配到，状态设为 0
			 */
			item.setItemStatus("0");
		}
	}

}
