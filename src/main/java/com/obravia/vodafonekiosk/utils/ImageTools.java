/*
 * Picks the given size nearest the screen width, using DEVICE_HEIGHT when IS_LANDSCAPE and keeping
 * the earlier size on ties. For width 400 and sizes 320, 480, 640 it returns 320, and with no
 * sizes it returns -1.
 */
package com.obravia.vodafonekiosk.utils;

import com.obravia.vodafonekiosk.VodafoneKiosk;

public class ImageTools {
	public static int screenFitRes(int ... sizes) {
		int currentWidth = !VodafoneKiosk.IS_LANDSCAPE ? VodafoneKiosk.DEVICE_WIDTH : VodafoneKiosk.DEVICE_HEIGHT;
		int sizesN = sizes.length;
		int closest = -1;
		
		if(sizes.length > 0) {
			closest = sizes[0];
			int closerDif = Math.abs(closest - currentWidth);
			for(int index=1; index<sizesN; index++) {
				int auxDif = Math.abs(sizes[index] - currentWidth);
				if(auxDif < closerDif) {
					closest = sizes[index];
					closerDif = auxDif;
				}
			}
		}
		
		return closest;
	}
}
