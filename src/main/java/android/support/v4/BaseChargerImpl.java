/*
 * Base for payment channels: subclasses must supply fixed and unfixed payment, while channel pay
 * parameters default to null.
 */
package android.support.v4;

import android.content.Context;

import com.pelritec.game.interf.SGChargerInf;

public abstract  class BaseChargerImpl implements SGChargerInf {

    @Override
    public String getChannelPayParams(PayParam p) {
        return null;
    }

    @Override
    public abstract void payFixed(Context parent, PayParam p) ;

    @Override
    public abstract void payUnFixed(Context parent, PayParam p) ;


}
