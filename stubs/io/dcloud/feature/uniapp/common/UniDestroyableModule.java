/* Stand-in for the uni-app SDK (DCloud), which no registry serves: only the members this project calls. */
package io.dcloud.feature.uniapp.common;

/** A module that the host destroys with its page. */
public abstract class UniDestroyableModule extends UniModule {

    public abstract void destroy();
}
