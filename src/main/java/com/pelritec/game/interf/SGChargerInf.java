package com.pelritec.game.interf;

import android.content.Context;
import android.support.v4.O000O0o0;

/**
 * Channel payment hooks. Fixed and unfixed payments take the same parameter type.
 */
public interface SGChargerInf {
	public void payFixed(Context context, O000O0o0 payParam);

    public void payUnFixed(Context context, O000O0o0 payParam);

    /**
     * Builds the channel's payment parameters from the same object that the pay calls receive.
     */
    public String getChannelPayParams(O000O0o0 payParam);
}
