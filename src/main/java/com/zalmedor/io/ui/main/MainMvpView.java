/*
 * Callbacks a presenter uses to show a list of ribots, an empty list or an error, or to exit the
 * app.
 */
package com.zalmedor.io.ui.main;

import com.zalmedor.io.data.model.Ribot;
import com.zalmedor.io.ui.base.MvpView;

import java.util.List;

public interface MainMvpView extends MvpView {

    void showRibots(List<Ribot> ribots);

    void showRibotsEmpty();

    void showError();

    void doExitApp();
}
