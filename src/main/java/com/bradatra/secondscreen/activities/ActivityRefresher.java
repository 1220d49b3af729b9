/*
 * Closes itself after a short background wait and sets Cons.doReload so another screen can reload.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.os.Bundle;

import com.bradatra.secondscreen.Cons;

public class ActivityRefresher extends Activity {
	protected boolean _active = true;
	protected int _splashTime = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					while (_active && (waited < _splashTime)) {
						// Each pass sleeps 200 ms but counts 100, so two passes run, about 400 ms.
						sleep(200);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
				} finally {
					Cons.doReload = true;
					finish();
				}
			}
		};
		splashTread.start();

	}

}
