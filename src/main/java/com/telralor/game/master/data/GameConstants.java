/*
 * Static lookup tables for one game's character data: factions, jobs with their armor types, skill
 * names, races and professions with their specializations. Jobs and professions are found by
 * linear search over their arrays. A lookup returns null when nothing matches.
 */
package com.telralor.game.master.data;

import java.util.ArrayList;
import java.util.List;

public class GameConstants {
	public static class Skill {
		public String name;
		public String type;
		public String range;

		public Skill() {
		}

		/**
		 * name is the specialization; type is its role (tank, damage or healer); range tells melee
		 * from ranged and is empty for tank and healer entries.
		 */
		public Skill(String _name, String _type, String _range) {
			this.name = _name;
			this.type = _type;
			this.range = _range;
		}
	}

	public static class Profession {
		public String name;
		public List<Skill> skills = new ArrayList<Skill>();

		/**
		 * Skills are added in argument order and stored as given, so position in skills follows
		 * the call's order.
		 */
		public Profession(String _name, Skill _skills1, Skill _skills2,
				Skill _skills3, Skill _skills4) {
			this.name = _name;
			skills.add(_skills1);
			skills.add(_skills2);
			skills.add(_skills3);
			skills.add(_skills4);
		}

		public Profession(String _name, Skill _skills1, Skill _skills2,
				Skill _skills3) {
			this.name = _name;
			skills.add(_skills1);
			skills.add(_skills2);
			skills.add(_skills3);
		}
	}

	public static class JobInfo {
		public String code;
		public String name;
		public String armorType;

		public JobInfo(String code, String name, String armorType) {
			this.code = code;
			this.name = name;
			this.armorType = armorType;
		}
	}

	public static final int FACTION_ALLIANCE = 1; // 联盟
	public static final int FACTION_HORDE = 2; // 部落

	/**
	 * Parallel arrays: FACTION_NAMES[i] is the name for FACTION_IDS[i], which matches the
	 * FACTION_ALLIANCE and FACTION_HORDE constants.
	 */
	public static String[] FACTION_NAMES = { "联盟", "部落" };
	public static int[] FACTION_IDS = { 1, 2 };


	/**
	 * Each entry holds a short code, a display name and an armor type; getArmorTypeByJob searches
	 * this table by display name.
	 */
	public static JobInfo[] JOBS = { new JobInfo("zs", "战士", "板甲"),
			new JobInfo("dk", "死亡骑士", "板甲"),
			new JobInfo("sq", "圣骑士", "板甲"),
			new JobInfo("sm", "萨满", "锁甲"), new JobInfo("lr", "猎人", "锁甲"),
			new JobInfo("fs", "法师", "布甲"),
			new JobInfo("ss", "术士", "布甲"), new JobInfo("ms", "牧师", "布甲"),
			new JobInfo("dly", "德鲁伊", "皮甲"),
			new JobInfo("dz", "潜行者", "皮甲"), new JobInfo("ws", "武僧", "皮甲") };

	public static String[] ARMOR_TYPES = { "板甲", "锁甲", "皮甲", "布甲" };

	public static String[] CRAFT_SKILLS = { "采矿", "草药", "剥皮", "制皮", "工程",
			"锻造", "裁缝", "附魔", "铭文", "炼金", "珠宝" };

	public static String[] LIFE_SKILLS = { "钓鱼", "急救", "烹饪", "考古", "采矿", "草药",
			"剥皮", "制皮", "工程", "锻造", "裁缝", "附魔", "铭文", "炼金", "珠宝" };

	public static String[] ENEMY_RACES = { "血精灵", "兽人", "牛头人", "巨魔", "亡灵",
			"地精", "熊猫" };

	public static String[] PLAYER_RACES = { "人类", "暗夜精灵", "侏儒", "矮人", "狼人",
			"德莱尼", "熊猫" };

	/**
	 * Each profession has three specializations, except the one built with four; getProfession
	 * looks these up by display name.
	 */
	public static Profession[] PROFESSIONS = {
			new Profession("战士", new Skill("防御", "坦克", ""), new Skill("狂暴",
					"输出", "近战"), new Skill("武器", "输出", "近战")),
			new Profession("死亡骑士", new Skill("鲜血", "坦克", ""),
					new Skill("冰霜", "输出", "近战"), new Skill("邪恶", "输出",
							"近战")),

			new Profession("圣骑士", new Skill("神圣", "治疗", ""), new Skill("防护",
					"坦克", ""), new Skill("惩戒", "输出", "近战")),
			new Profession("猎人", new Skill("兽王", "输出", "远程"), new Skill("射击",
					"输出", "远程"), new Skill("生存", "输出", "远程")),

			new Profession("法师", new Skill("奥术", "输出", "远程"), new Skill("火焰",
					"输出", "远程"), new Skill("冰霜", "输出", "远程")),
			new Profession("牧师", new Skill("戒律", "治疗", ""), new Skill("神圣",
					"治疗", ""), new Skill("", "输出", "远程")),
			new Profession("术士", new Skill("毁灭", "输出", "远程"), new Skill("恶魔",
					"输出", "远程"), new Skill("痛苦", "输出", "远程")),

			new Profession("萨满", new Skill("元素", "输出", "远程"), new Skill("增强",
					"输出", "近战"), new Skill("恢复", "治疗", "")),
			new Profession("德鲁伊", new Skill("平衡", "输出", "远程"), new Skill("恢复",
					"治疗", ""), new Skill("守护", "坦克", ""), new Skill("野性",
					"输出", "近战")),

			new Profession("潜行者", new Skill("刺杀", "输出", "近战"), new Skill("战斗",
					"输出", "近战"), new Skill("敏锐", "输出", "近战")),

			new Profession("武僧", new Skill("酿酒", "坦克", ""), new Skill("踏风",
					"输出", "近战"), new Skill("织雾", "治疗", "")), };

	/**
	 * Exact, case-sensitive match on the display name; professionName must not be null, since
	 * equals is called on it. Returns null when no profession matches.
	 */
	public static Profession getProfession(String professionName) {
		int len = PROFESSIONS.length;
		for (int i = 0; i < len; i++) {
			if (professionName.equals(PROFESSIONS[i].name)) {
				return PROFESSIONS[i];
			}
		}

		return null;
	}

	/**
	 * Compares the job's display name, not its code, ignoring case; returns null when no job
	 * matches.
	 */
	public static String getArmorTypeByJob(String job) {
		int len = JOBS.length;
		for (int i = 0; i < len; i++) {
			JobInfo info = JOBS[i];
			if (info.name.equalsIgnoreCase(job)) {
				return info.armorType;
			}
		}

		return null;
	}
}
