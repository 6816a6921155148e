/*
 * Callback for an option chosen in a menu: an item click that carries a data Bundle, or an account
 * click.
 */
package com.pelritec.game.interf;

import android.os.Bundle;

public abstract interface OnOptionListener {

	public abstract void onItemClick(Bundle data);

	public abstract void onAccountClick();
}
