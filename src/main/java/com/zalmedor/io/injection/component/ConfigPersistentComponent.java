package com.zalmedor.io.injection.component;

import com.zalmedor.io.injection.ConfigPersistent;
import com.zalmedor.io.injection.module.ActivityModule;

import dagger.Component;

/**
 * A dagger component that will live during the lifecycle of an Activity orientation,
 * Uses {@link ConfigPersistent} to give the components a custom scope
 * that outlives the regular {@link com.zalmedor.io.injection.PerActivity} scope.
 */
@ConfigPersistent
@Component(dependencies = ApplicationComponent.class)
public interface ConfigPersistentComponent {

    ActivityComponent activityComponent(ActivityModule activityModule);

}
