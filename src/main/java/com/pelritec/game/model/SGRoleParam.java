/*
 * Serializable bundle of a role's id, name, level, type, description and extra string, plus one of
 * two callback kinds. The two shorter filled constructors set a SGRoleOptCallBackInf and leave
 * roleId and type null; the seven-argument one sets a SGReportDataBackInf and leaves callBack
 * null. The setters can fill in or replace any field later.
 */
package com.pelritec.game.model;

import com.pelritec.game.interf.SGReportDataBackInf;
import com.pelritec.game.interf.SGRoleOptCallBackInf;

import java.io.Serializable;

public class SGRoleParam implements Serializable {

	private String roleId;
	private String roleName;
	private String level;
	private String type;
	private String desc;
	private String extendStr;
	/**
	 * Both callbacks are ordinary fields, so serializing an instance that holds a non-null
	 * callback which is not Serializable throws NotSerializableException.
	 */
	private SGRoleOptCallBackInf callBack;
	private SGReportDataBackInf reportDataBack;
	
	public SGRoleParam() {
	}
	
	/**
	 * level stays null here; use the next constructor or setLevel when a level is needed.
	 */
	public SGRoleParam(String roleName, String desc, String extendStr, SGRoleOptCallBackInf callBack) {
		this.roleName = roleName;
		this.desc = desc;
		this.extendStr = extendStr;
		this.callBack = callBack;
	}
	
	public SGRoleParam(String roleName, String level, String desc, String extendStr, SGRoleOptCallBackInf callBack) {
		this.roleName = roleName;
		this.level = level;
		this.desc = desc;
		this.extendStr = extendStr;
		this.callBack = callBack;
	}
	
	/**
	 * The argument order is level before type and desc before extendStr, which differs from the
	 * order in reportOptData, so check positions when passing its values through.
	 */
	public SGRoleParam(String roleId, String roleName, String level, String type, String desc, String extendStr, SGReportDataBackInf reportDataBack) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.level = level;
		this.type = type;
		this.desc = desc;
		this.extendStr = extendStr;
		this.reportDataBack = reportDataBack;
	}

	public SGRoleOptCallBackInf getCallBack() {
		return callBack;
	}

	public String getDesc() {
		return desc;
	}

	public String getExtendStr() {
		return extendStr;
	}

	public String getLevel() {
		return level;
	}

	public SGReportDataBackInf getReportDataBack() {
		return reportDataBack;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getType() {
		return type;
	}

	public void setCallBack(SGRoleOptCallBackInf callBack) {
		this.callBack = callBack;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setExtendStr(String extendStr) {
		this.extendStr = extendStr;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setReportDataBack(SGReportDataBackInf reportDataBack) {
		this.reportDataBack = reportDataBack;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setType(String type) {
		this.type = type;
	}

}
