package com.selnovo.game.view.zukan;

import com.selnovo.game.controller.zukan.ZukanSyokuzaiViewController;

import jp.myem.lib.controller.ControllerBase;

/**
 * 食材図鑑ビュー: the same 3x3 pages as the monster catalogue, with the ingredients' layout and
 * controller.
 */
public final class ZukanSyokuzaiView extends ZukanMonsterView {

    @Override
    protected String getLayoutName() {
        return "zukan_syokuzai";
    }

    @Override
    protected ControllerBase createController() {
        return new ZukanSyokuzaiViewController();
    }
}
