/*
 * Declares one method through which a component injects a MainActivity.
 */
package ru.alrero.plnb;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity mainActivity);
}
