/*
 * Describes a game role in three forms. RoleBean is the Gson-mapped server shape, and RoleInfo is
 * the flat form. RoleDetail is a RoleInfo with a selection flag, built from a RoleBean.
 * fromRoleBean copies the bean's fields and then derives id from the role's identifying text, so a
 * RoleDetail's id is a composite key, while the bean's id ends up in gameId.
 */
package com.telralor.game.master.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoleInfo implements Serializable {

	/**
	 * SerializedName ties each field to its JSON key, so renaming a field keeps the mapping, but
	 * changing an annotation breaks it.
	 */
	public static class RoleBean {
		@SerializedName("id")
		public String id = "";
		@SerializedName("game")
		public String game = "";
		@SerializedName("role")
		public String role = "";
		@SerializedName("zhenying")
		public String faction = "";
		@SerializedName("zhuangbei")
		public String equipment = "";
		@SerializedName("zhongzu")
		public String race = "";
		@SerializedName("zhiye")
		public String job = "";
		@SerializedName("tianfu")
		public String talent = "";
		
		@SerializedName("region")
		public String region = "";
		@SerializedName("server")
		public String server = "";
		
		@SerializedName("game_os")
		public String gameOs = "";
	}

	public static class RoleDetail extends RoleInfo {
		public Boolean selected = false;	// 是否已经选中
		// 生成区服key
		public void buildKey() {
			this.id = role + game + region + server;
		}
		
		/**
		 * The bean's id goes into gameId because buildKey then overwrites id; profession, zone and
		 * extra stay null.
		 */
		public static RoleDetail fromRoleBean(RoleBean bean) {
			RoleDetail role = new RoleDetail();
			
			role.gameId = bean.id;
			role.game = bean.game;
			role.role = bean.role;
			role.faction = bean.faction;
			role.equipment = bean.equipment;
			role.race = bean.race;
			role.job = bean.job;
			role.talent = bean.talent;
			role.region = bean.region;
			role.server = bean.server;
			role.gameOs = bean.gameOs;
			
			role.buildKey();
			return role;
		}
		
	}

	public String id;
	public String game;
	public String role;
	public String faction;
	public String equipment;
	public String race;
	public String job;
	public String talent;


	public String region;	// 游戏大区
	public String server;	// 游戏服务器
	
	public String gameOs;	// 平台
	
	public String profession;
	public String zone;
	public String extra;
	public String gameId; 
}
