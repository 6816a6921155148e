// Stand-in for the ipaynow plugin's payment result (not served): the fields PelriTecNOWPAY reads.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {

	public String respCode;

	public String errorCode;

	public String respMsg;
}
