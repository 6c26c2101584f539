/*
 * Builds display labels for filters by joining non-empty parts with "|" and appending the game
 * title looked up in the game source. Role-based labels start from the role that the role
 * manager's pickRole returns for the id.
 */
package com.telralor.game.master.filter;

import com.telralor.game.GameApp;
import com.telralor.game.master.account.RoleInfo;
import com.telralor.game.master.cache.GameConfig;

import java.util.List;

public class FilterLabels {
	public static RoleInfo.RoleDetail findServer(String roleId) {
		RoleInfo.RoleDetail roleInfo = GameApp.getRoleManager(null).pickRole(roleId, (Integer) null);

		return roleInfo;
	}

	public static String getServerLabel(String roleId) {
		RoleInfo.RoleDetail roleInfo = GameApp.getRoleManager(null).pickRole(roleId, (Integer) null);

		String label = buildLabel(roleInfo);

		return label;
	}
	
	/**
	 * Special-category games are labelled by region and platform, other games by server and
	 * region; a null role yields "".
	 */
	public static String buildLabel(RoleInfo roleInfo) {
		String label = "";
		
		if (roleInfo != null) {
			if (GameConfig.isSpecialCategory(roleInfo.game) == true) {
				label = buildServerLabel(roleInfo.game, roleInfo.gameOs, roleInfo.region);
			} else {
				label = buildRegionLabel(roleInfo.game, roleInfo.server, roleInfo.region);
			}
		}
		return label;
	}

	/**
	 * Skips null and empty entries, e.g. ["a","","b"] gives "a|b"; when nothing remains, the label
	 * is "全部".
	 */
	public static String joinLabels(List<String> labelList) {
		String label = "";
		int count = labelList.size();
		for (int i = 0; i < count; ++i) {
			String itemName = labelList.get(i);

			label = appendPart(label, itemName);
		}

		if (label.length() == 0) {
			label = "全部";	// 默认为全部
		}

		return label;
	}

	/**
	 * Adds the separator only between parts, so the first part never gets one.
	 */
	private static String appendPart(String label, String part) {
		if (part == null || part.length() == 0) {
			return label;
		}

		String sep = "";
		if (label.length() > 0) {
			sep = "|";
		}

		return label + sep + part;
	}

	/**
	 * Example: region "r", server "s" and title "T" give "r|s|T"; when region and server are both
	 * empty, the result is "全部|T".
	 */
	public static String buildRegionLabel(String game, String region, String server) {
		String gName = GameApp.getGameSource(null).getTitleByCode(game);

		String label = appendPart("", region);
		label = appendPart(label, server);
		if (label.length() == 0) {
			label = "全部";	// 默认为全部
		}

		label = appendPart(label, gName);

		return label;
	}

	/**
	 * Same shape as buildRegionLabel, with the platform in place of the server.
	 */
	public static String buildServerLabel(String game, String gameOs, String region) {
		String gName = GameApp.getGameSource(null).getTitleByCode(game);

		String label = appendPart("", region);
		label = appendPart(label, gameOs);
		if (label.length() == 0) {
			label = "全部";	// 默认为全部
		}

		label = appendPart(label, gName);

		return label;
	}	
}
