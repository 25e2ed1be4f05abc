package com.zalmedor.io.ui.main;

import com.zalmedor.io.data.DataManager;
import com.zalmedor.io.injection.ConfigPersistent;
import com.zalmedor.io.ui.base.BasePresenter;

import javax.inject.Inject;

/**
 * Presenter of MainActivity; attachView/detachView are the inherited ones.
 */
@ConfigPersistent
public class MainPresenter extends BasePresenter<MainMvpView> {

    private final DataManager mDataManager;

    @Inject
    public MainPresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }
}
