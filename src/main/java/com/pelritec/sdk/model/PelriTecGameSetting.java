/*
 * Holds a game's integration settings as mutable fields with no checks: each setter stores its
 * argument as given, each getter returns the stored value, and the class implements Serializable.
 */
package com.pelritec.sdk.model;

import java.io.Serializable;

public class PelriTecGameSetting
implements Serializable
{
	/**游戏ID**/
	private String gameId;
	/**渠道号**/
	private String partner;
	/**渠道子号**/
	private String channel;
	/**签名**/
	private String signKey;
	/**DEBUG**/
	private boolean debug;
	/**横竖**/
	private int orientation = 2;
	private String advertiseId; /*广告主ID*/
	private String advertiseChildId; /*广告主子ID*/
	/**
	 * Starts true and stays true unless setSupportLogout(false) is called.
	 */
	private boolean supportLogout = true; /*用于标记游戏是否支持切换账号*/
	
	public String getAdvertiseId()
	{
		return advertiseId;
	}
	
	/**
	 * The accessor pair keeps the underscore spelling getAdvertise_Child_Id and
	 * setAdvertise_Child_Id, while the field itself is advertiseChildId; callers must use these
	 * names.
	 */
	public String getAdvertise_Child_Id()
	{
		return advertiseChildId;
	}
	
	public String getChannel()
	{
		return channel;
	}
	
	public String getGameId()
	{
		return gameId;
	}
	
	public int getOrientation()
	{
		// Returns 2 until setOrientation is called.
		return orientation;
	}
	
	public String getPartner()
	{
		return partner;
	}
	
	public String getSignKey()
	{
		return signKey;
	}
	
	public boolean isDebug()
	{
		// Starts false, the boolean default.
		return debug;
	}
	
	public boolean isSupportLogout()
	{
		return supportLogout;
	}

	public void setAdvertiseId(String advertiseId)
	{
		this.advertiseId = advertiseId;
	}
	
	public void setAdvertise_Child_Id(String advertiseChildId)
	{
		this.advertiseChildId = advertiseChildId;
	}
	
	public void setChannel(String channel)
	{
		this.channel = channel;
	}
	
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}	
	
	public void setGameId(String gameId)
	{
		this.gameId = gameId;
	}	
	
	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}
	
	public void setPartner(String partner)
	{
		this.partner = partner;
	}
	
	public void setSignKey(String signKey)
	{
		this.signKey = signKey;
	}
	
	public void setSupportLogout(boolean supportLogout)
	{
		this.supportLogout = supportLogout;
	}
}
