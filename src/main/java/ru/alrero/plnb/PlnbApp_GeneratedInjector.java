/*
 * Declares one method through which a component injects a PlnbApp instance.
 */
package ru.alrero.plnb;

public interface PlnbApp_GeneratedInjector {
    void injectPlnbApp(PlnbApp plnbApp);
}
