/*
 * Narrows the WebRTC Camera2 device list to at most one front-facing camera and one other camera,
 * keeping the first of each in the base enumerator's order.
 */
package com.zendanex.sdk.camera;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Camera2Enumerator;

public class LimitedCamera2Enumerator extends Camera2Enumerator{
	
	public LimitedCamera2Enumerator(Context context) {
		super(context);
	}
	@Override
	public String[] getDeviceNames() {
		String[] cameraIds = super.getDeviceNames();
		// A null list or one with two or fewer ids passes through unchanged. For example, ids
		// [0,1,2,3] where only 1 is front-facing yield [0,1], and the loop stops at 1.
		if (cameraIds != null && cameraIds.length > 2) {
			List<String> cameraIdList = new ArrayList<>();
			boolean addedFront = false;
			boolean addedBack = false;
			for (int i = 0; i < cameraIds.length; i++) {
				String cameraId = cameraIds[i];
				if (isFrontFacing(cameraId)) {
					if (!addedFront) {
						cameraIdList.add(cameraId);
						addedFront = true;
					}
				} else {
					if (!addedBack) {
						cameraIdList.add(cameraId);
						addedBack = true;
					}
				}

				if (addedBack && addedFront) {
					break;
				}
			}

			return  cameraIdList.toArray(new String[cameraIdList.size()]);
		}
		else {
			return cameraIds;

		}
		
	}
}
