/*
 * Mutable holder for one game role's details, paired with a report type that says which event the
 * data belongs to. The no-argument constructor keeps the field defaults, while the full
 * constructor sets every field in one call. Getters and setters read and replace single fields
 * without checks, so null and any number are accepted.
 */
package com.telmelor.lib.bean;

/**
 * 重写角色信息类
 */
public class RoleParams {

    /**
     * These are the values for ReportId, which starts at CREATE_ROLE when not set.
     */
    public static final int  CREATE_ROLE = 1;   // 创建角色
    public static final int  ENTER_GAME = 2;    // 进入游戏
    public static final int  LEVEL_UP = 3;      // 等级提升A
	/**
	 * A plain int, so it is 0 unless a setter or the full constructor sets it.
	 */
	private int rgander;
	/**
	 Adjust报送类型
	 */
	private int ReportId = CREATE_ROLE;
	/**
	 * 角色ID
	 */
    private String roleId = "0";
    /**
     * 角色名
     */
    private String roleName ="0";
    /**
     * 角色等级
     */
    private String roleLevel ="0";
    /**
     * 角色余额
     */
    private float roleBalance = 0;
    /**
     * 角色归属服务器ID
     */
    private String serverId = "";
    /**
     * 角色归属服务器名字
     */
    private String serverName = "";
    /**
     * 角色所属帮派
     */
    private String roleUnionName = "";

    /**
     * 角色创建时间
     */
    private long roleCreateTime = 0;

    /**
     * Defaults to "0" like roleId, roleName and roleLevel, while the server and union fields
     * default to empty strings.
     */
    private String roleVipLevel = "0";

    private String extraInfo = "";

	public String getExtraInfo() {
		return extraInfo;
	}

	public int getReportId() {
		return ReportId;
	}

	public int getRgander() {
		return rgander;
	}

	public float getRoleBalance() {
		return roleBalance;
	}

	public long getRoleCreateTime() {
		return roleCreateTime;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleUnionName() {
		return roleUnionName;
	}

	public String getRoleVipLevel() {
		return roleVipLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setReportId(int reportId) {
		ReportId = reportId;
	}

	public void setRgander(int rgander) {
		this.rgander = rgander;
	}

	public void setRoleBalance(float roleBalance) {
		this.roleBalance = roleBalance;
	}

	public void setRoleCreateTime(long roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleUnionName(String roleUnionName) {
		this.roleUnionName = roleUnionName;
	}

	public void setRoleVipLevel(String roleVipLevel) {
		this.roleVipLevel = roleVipLevel;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * Prints fields in an order different from their declaration, starting with rgander and
	 * ReportId, and quotes only the String fields.
	 */
	@Override
	public String toString() {
		return "{" +
				"rgander=" + rgander +
				", ReportId=" + ReportId +
				", roleId='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", roleLevel='" + roleLevel + '\'' +
				", roleCreateTime=" + roleCreateTime +
				", roleVipLevel='" + roleVipLevel + '\'' +
				", roleUnionName='" + roleUnionName + '\'' +
				", roleBalance=" + roleBalance +
				", serverId='" + serverId + '\'' +
				", serverName='" + serverName + '\'' +
				", extraInfo='" + extraInfo + '\'' +
				'}';
	}

	/**
	 * Parameter order is not field order: the server fields come first, reportId and extraInfo
	 * come near the end, and rgander comes last. roleLevel and roleVipLevel are both Strings, as
	 * are the server and role ids, so swapped arguments still compile.
	 */
	public RoleParams(String serverId, String serverName, String roleId, String roleName, String roleLevel, float roleBalance, String roleVipLevel, String roleUnionName, long roleCreateTime, int reportId, String extraInfo, int rgander) {
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.roleBalance = roleBalance;
		this.roleVipLevel = roleVipLevel;
		this.roleUnionName = roleUnionName;
		this.roleCreateTime = roleCreateTime;
		ReportId = reportId;
		this.extraInfo = extraInfo;
		this.rgander = rgander;
	}

	/**
	 * Leaves every field at its declared default.
	 */
	public RoleParams() {
	}
}
