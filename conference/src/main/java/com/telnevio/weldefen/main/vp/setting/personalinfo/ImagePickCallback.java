/*
 * Receives the image chooser's result and passes its bitmap to dealHeadBitmap, which stops early
 * on a null bitmap, so an empty result starts no upload.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import com.telnevio.core.utils.ImageChooser;

class ImagePickCallback implements ImageChooser.ImageChooserCallback {
    final PersonalInfoPresenterImpl presenter;

    ImagePickCallback(PersonalInfoPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(ImageChooser.ImageChooseResult result) {
        presenter.dealHeadBitmap(result.getBitmap());
    }
}
