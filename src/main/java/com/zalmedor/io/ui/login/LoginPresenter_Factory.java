/*
 * Supplies LoginPresenter instances for dependency injection, building a new presenter from the
 * DataManager provider on each get call. create is the static way to wrap a provider.
 */
package com.zalmedor.io.ui.login;

import com.zalmedor.io.data.DataManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
  private final Provider<DataManager> dataManagerProvider;

  public LoginPresenter_Factory(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public LoginPresenter get() {
    return new LoginPresenter(dataManagerProvider.get());
  }

  public static Factory<LoginPresenter> create(Provider<DataManager> dataManagerProvider) {
    return new LoginPresenter_Factory(dataManagerProvider);
  }
}
