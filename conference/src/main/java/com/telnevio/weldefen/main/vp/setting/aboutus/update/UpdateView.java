/*
 * View contract for the update presenter; it declares nothing beyond the base view.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import com.telnevio.core.base.BaseView;

public interface UpdateView extends BaseView{
}
